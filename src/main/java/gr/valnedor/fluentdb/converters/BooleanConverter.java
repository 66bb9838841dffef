/*
 * Converts Boolean fields to BOOLEAN SqlValues and parses stored integer text back.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class BooleanConverter implements TypeConverter<Boolean> {
	@Override
	public Boolean toType(String value) {
		Boolean result = null;
		try {
			// "1" gives true and any other integer, such as "0", gives false; non-integer text or
			// null leaves null.
			result = (Integer.valueOf(value) == 1) ? true : false;
		} catch (NumberFormatException ex) {
			// Corrupted value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Boolean value) {
		return new SqlValue(SqlType.BOOLEAN, value);
	}
}
