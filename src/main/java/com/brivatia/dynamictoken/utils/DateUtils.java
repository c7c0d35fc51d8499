package com.brivatia.dynamictoken.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * @return today's day of the week, 1 (Sunday) to 7 (Saturday).
     */
    public static int getWeek() {
        // Uses the device's default time zone, so the day changes at local midnight.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * @return today as yyyy-MM-dd.
     */
    public static String getDate() {
        // Locale.US keeps ASCII digits whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
