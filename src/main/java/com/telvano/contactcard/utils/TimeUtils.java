package com.telvano.contactcard.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions of times given in seconds since 1970 ("secT"), in the phone's time zone.
 */
public class TimeUtils {

    public static long calendar2secT(Calendar calendar) {
        return calendar.getTimeInMillis() / 1000;
    }

    public static Calendar secT2Calendar(long secT) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(secT * 1000);
        return calendar;
    }

    /** e.g. "2019-07-19 16:38" */
    public static String secT2DateAndTimeStr(long secT) {
        return format("yyyy-MM-dd HH:mm", secT);
    }

    /** e.g. "2019-07-19" */
    public static String secT2DateStr(long secT) {
        return format("yyyy-MM-dd", secT);
    }

    /** e.g. "16:38" */
    public static String secT2TimeStr(long secT) {
        return format("HH:mm", secT);
    }

    /** The start of the day of secT, in seconds: all times of one day give the same value. */
    public static long secT2secNT(long secT) {
        Calendar calendar = secT2Calendar(secT);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar2secT(calendar);
    }

    private static String format(String pattern, long secT) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(secT * 1000));
    }
}
