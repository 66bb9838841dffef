/*
 * Converts Float fields to FLOAT SqlValues and parses stored text back with Float.valueOf.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class FloatConverter implements TypeConverter<Float> {
	@Override
	public Float toType(String value) {
		Float result = null;
		try {
			// Text that is not a number, such as "abc", yields null instead of an exception.
			result = Float.valueOf(value);
		} catch (NumberFormatException ex) {
			// Corrupted value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Float value) {
		return new SqlValue(SqlType.FLOAT, value);
	}
}
