/*
 * Closes a stream that may be null in one call and swallows any IOException, so finally blocks can
 * call it without a guard.
 */
package com.brivatia.dynamictoken.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes, ignoring null and errors.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
