/*
 * Static holder for one Context, stored by initContext and returned by getContext; getContext
 * returns null until initContext has run.
 */
package com.brivatia.dynamictoken.holder;

import android.content.Context;

public class ContextHolder {
    private static Context mAppContext;

    public static void initContext(Context context) {
        mAppContext = context;
    }

    public static Context getContext() {
        return mAppContext;
    }
}
