/*
 * Converts Long fields to LONG SqlValues and parses stored text back with Long.valueOf.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class LongConverter implements TypeConverter<Long> {
	@Override
	public Long toType(String value) {
		Long result = null;
		try {
			// Text outside the long range, decimal text like "1.5", or null fails parsing and
			// yields null.
			result = Long.valueOf(value);
		} catch (NumberFormatException ex) {
			// Corrupted value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Long value) {
		return new SqlValue(SqlType.LONG, value);
	}
}
