/*
 * Stores Date fields as text in the yyyy-MM-dd HH:mm:ss.S pattern and parses that text back, with
 * one formatter shared by all instances.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConverter implements TypeConverter<Date> {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
	/**
	 * SimpleDateFormat keeps mutable state, so every parse and format locks this shared instance;
	 * Locale.US keeps the text independent of the device locale.
	 */
	private static final SimpleDateFormat sDateFormatter =
			new SimpleDateFormat(DATE_FORMAT, Locale.US);

	@Override
	public Date toType(String value) {
		Date result = null;
		try {
			synchronized (sDateFormatter) {
				result = sDateFormatter.parse(value);
			}
		} catch (ParseException ex) {
			// Corrupted date value, leave null.
		}
		return result;
	}

	@Override
	public SqlValue fromType(Date value) {
		String dateValue;
		synchronized (sDateFormatter) {
			dateValue = sDateFormatter.format(value);
		}
		return new SqlValue(SqlType.DATE_STRING, dateValue);
	}
}
