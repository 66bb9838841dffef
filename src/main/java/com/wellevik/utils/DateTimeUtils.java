/*
 * Converts between Date and the fixed text form yyyy-MM-dd HH:mm:ss, read and written in UTC with
 * a fixed US locale. Null, empty or unparsable input gives null rather than an exception. parse
 * and format each get a new formatter from getDateFormat, so no formatter state is shared between
 * calls.
 */
package com.wellevik.utils;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Tag TAG = Tag.GENERAL;
    private static final Locale DEFAULT_LOCALE = Locale.US;
    private static final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("UTC");


    private DateTimeUtils() {
    }

    /**
     * SimpleDateFormat keeps mutable state while it works, so building a fresh instance per call
     * keeps concurrent callers apart.
     */
    public static DateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT, DEFAULT_LOCALE);
        format.setTimeZone(DEFAULT_TIMEZONE);
        return format;
    }

    /**
     * The text is read as UTC, so an hour of 12 in the input gives a Date at 12:00 UTC whatever
     * the device's own zone is.
     */
    public static Date parse(String dateTimeStr) {
        if (TextUtils.isEmpty(dateTimeStr)) {
            return null;
        }
        try {
            return getDateFormat().parse(dateTimeStr);
        } catch (ParseException e) {
            Logger.log(TAG, "Could not parse date [" + dateTimeStr + "].", e);
            return null;
        }
    }

    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        try {
            return getDateFormat().format(date);
        } catch (Exception e) {
            Logger.log(TAG, "Could not format date [" + date + "].", e);
            return null;
        }
    }
}
