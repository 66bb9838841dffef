/*
 * Converts Double fields to DOUBLE SqlValues and parses stored text back with Double.valueOf.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class DoubleConverter implements TypeConverter<Double> {
	@Override
	public Double toType(String value) {
		Double result = null;
		try {
			// Text that is not a number, such as "abc", yields null instead of an exception.
			result = Double.valueOf(value);
		} catch (NumberFormatException ex) {
			// Corrupted value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Double value) {
		return new SqlValue(SqlType.DOUBLE, value);
	}
}
