/*
 * Converts between milliseconds and seconds and formats epoch milliseconds as time, date or both
 * in the default locale and time zone, creating a new formatter on each call.
 */
package com.brivatia.dynamictoken.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = 60000L;

    public static long millisToSeconds(long millis) {
        // Integer division truncates, so 1999 ms gives 1 second.
        return millis / SECOND_IN_MILLIS;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * SECOND_IN_MILLIS;
    }

    public static String formatTime(long date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(date));
    }

    public static String formatData(long date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date));
    }

    public static String formatTimeData(long date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(date));
    }
}
