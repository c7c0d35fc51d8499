/*
 * Static logging front end that maps each level call to a flag and sends it to writeToFile when
 * IS_WRITE_FILE is set, or to android.util.Log otherwise. v and d share the debug flag, which
 * reaches logcat only while IS_DEBUG is set; info, warn and error reach it regardless. Both
 * switches are volatile, so a change made on one thread is seen by callers on others.
 */
package com.brivatia.dynamictoken.utils;

import android.util.Log;

public class LogUtil {
    public static volatile boolean IS_DEBUG;
    public static volatile boolean IS_WRITE_FILE = false;
    public static final int FLAG_LOG_INFO = 1;
    public static final int FLAG_LOG_WARN = 2;
    public static final int FLAG_LOG_ERROR = 4;
    public static final int FLAG_LOG_DEBUG = 8;
    public static final String CLIENT_TAG = "DynamicToken";

    public static void setWriteToFile(boolean isWrite) {
        IS_WRITE_FILE = isWrite;
    }

    public static void setDebugFlag(boolean flag) {
        IS_DEBUG = flag;
    }

    private static void writeLog(int flags, String tag, String msg) {
        if (IS_WRITE_FILE) {
            writeToFile(flags, tag, msg);
        } else {
            writeToLogcat(flags, tag, msg);
        }

    }

    private static void writeToFile(int flags, String tag, String msg) {
    }

    private static void writeToLogcat(int flags, String tag, String msg) {
        // Matches exact flag values, so a combined value such as 3 falls to default and is treated
        // as debug.
        switch (flags) {
            case FLAG_LOG_INFO:
                Log.i(tag, msg);
                break;
            case FLAG_LOG_WARN:
                Log.w(tag, msg);
                break;
            case FLAG_LOG_ERROR:
                Log.e(tag, msg);
                break;
            default:
                if (IS_DEBUG) {
                    Log.d(tag, msg);
                }
        }

    }

    public static void v(String tag, String msg) {
        writeLog(FLAG_LOG_DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeLog(FLAG_LOG_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeLog(FLAG_LOG_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeLog(FLAG_LOG_WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeLog(FLAG_LOG_ERROR, tag, msg);
    }
}
