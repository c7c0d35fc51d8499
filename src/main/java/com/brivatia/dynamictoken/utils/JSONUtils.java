package com.brivatia.dynamictoken.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * @return the number under key in the JSON object text, or 0 when it cannot be read.
     */
    public static long parseJsonLong(String json, String key) {
        try {
            // A missing key, a value that isn't a number, or text that isn't a JSON object all
            // give 0.
            return new JSONObject(json).optLong(key, 0L);
        } catch (Exception e) {
            return 0L;
        }
    }
}
