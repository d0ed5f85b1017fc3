package com.drabevo.vsuite.android.core.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Default format of date fields, both shown and bound.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Midnight of the given day; month runs from 1 to 12.
     */
    public static Date dateFrom(int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);

        return calendar.getTime();
    }

    public static long epochSecs() {
        return System.currentTimeMillis() / 1000;
    }

    public static Date from(long epochSecs) {
        return new Date(epochSecs * 1000);
    }

    public static Date now() {
        return new Date();
    }

    public static Date parse(Object value) {
        return parse(value, null);
    }

    /**
     * A Date is returned as is, a number is taken as epoch milliseconds, text is parsed with the
     * format (DATE_FORMAT when empty). Empty text gives null; text that does not parse throws
     * IllegalArgumentException with the parser's message.
     */
    public static Date parse(Object value, String format) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (TextUtils.isEmpty(value.toString())) {
            return null;
        }

        try {
            return getFormat(format).parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String stringFrom(int year, int month, int day) {
        return stringFrom(year, month, day, null);
    }

    public static String stringFrom(int year, int month, int day, String format) {
        return getFormat(format).format(dateFrom(year, month, day));
    }

    private static SimpleDateFormat getFormat(String format) {
        return TextUtils.isEmpty(format) ? DATE_FORMAT : new SimpleDateFormat(format);
    }
}
