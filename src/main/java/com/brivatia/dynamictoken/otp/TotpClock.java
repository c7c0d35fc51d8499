/*
 * Gives the time used for codes: the system time shifted by a correction in minutes, kept through
 * SPUtils and read again on each call, so a new correction takes effect at once.
 */
package com.brivatia.dynamictoken.otp;

import android.content.Context;

import com.brivatia.dynamictoken.utils.SPUtils;
import com.brivatia.dynamictoken.utils.Utilities;

/**
 * The system clock plus a correction in whole minutes, stored so that it lasts across starts.
 */
public class TotpClock {
    private static final String TIME_CORRECTION_MINUTES = "time_correction_minutes";
    private final Context mContext;

    public TotpClock(Context context) {
        mContext = context;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + getTimeCorrectionMinutes() * Utilities.MINUTE_IN_MILLIS;
    }

    public int getTimeCorrectionMinutes() {
        // The correction is stored as a long and narrowed to int on reading; the default of 0
        // means no shift.
        return (int) SPUtils.getLong(TIME_CORRECTION_MINUTES, 0L, mContext);
    }

    public void setTimeCorrectionMinutes(int minutes) {
        SPUtils.putLong(TIME_CORRECTION_MINUTES, minutes, mContext);
    }
}
