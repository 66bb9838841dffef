/*
 * Passes strings through unchanged in both directions, tagging writes with the TEXT SqlType so
 * they are stored as text.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class StringConverter implements TypeConverter<String> {
	@Override
	public SqlValue fromType(String value) {
		return new SqlValue(SqlType.TEXT, value);
	}

	@Override
	public String toType(String value) {
		return value;
	}
}
