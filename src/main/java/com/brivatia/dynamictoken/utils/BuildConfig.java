package com.brivatia.dynamictoken.utils;

import android.os.Build;

public class BuildConfig {

    /**
     * Android 6.0 and up: runtime permissions.
     */
    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Android 10 and up: scoped storage, no phone-state permission asked.
     */
    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
