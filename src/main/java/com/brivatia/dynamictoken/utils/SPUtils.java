/*
 * Reads and writes app settings in one private SharedPreferences file, looking it up again on
 * every call through sp. Writes use apply, so the in-memory value changes at once and the disk
 * write happens in the background. getObject undoes both steps of putObject: first the Base64
 * text, then the serialized object.
 */
package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's settings in one SharedPreferences file. Objects are stored Java-serialized, as Base64
 * text.
 */
public class SPUtils {
    private static final String FILE_NAME = "dynamic_token";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putObject(String key, Serializable value, Context context) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Flushing moves the stream's buffered data into bytes. Without it, toByteArray could
            // miss the end of the object.
            out.flush();
            // NO_WRAP here must match the flag that getObject decodes with.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), context);
        } catch (Exception e) {
            // Serialization failures, such as a value with a non-serializable field, are logged
            // and nothing is stored. The caller is not told.
            LogUtil.e("SPUtils", "putObject " + key + ": " + e.getMessage());
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    /**
     * @return the stored object, or null when there is none or it cannot be read.
     */
    public static Object getObject(String key, Context context) {
        String text = getString(key, null, context);
        // A missing key returns null before any decoding is tried.
        if (text == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e("SPUtils", "getObject " + key + ": " + e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }
}
