/*
 * Converts Integer fields to INTEGER SqlValues and parses stored text back with Integer.valueOf.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class IntegerConverter implements TypeConverter<Integer> {
	@Override
	public Integer toType(String value) {
		Integer result = null;
		try {
			// Out-of-range text such as "3000000000", non-numeric text and null all fail parsing
			// and yield null.
			result = Integer.valueOf(value);
		} catch (NumberFormatException ex) {
			// Corrupted value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Integer value) {
		return new SqlValue(SqlType.INTEGER, value);
	}
}
