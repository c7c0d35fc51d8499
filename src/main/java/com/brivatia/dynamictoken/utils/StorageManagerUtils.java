/*
 * Builds the storage base path by appending a fixed subfolder to the app's external Downloads
 * files directory when BuildConfig.hasQ() holds, or to the external storage root otherwise.
 */
package com.brivatia.dynamictoken.utils;

import android.os.Environment;

import com.brivatia.dynamictoken.holder.ContextHolder;

import java.io.File;

/**
 * Android Q 及以上使用应用专属的外部存储目录，以下使用外部存储根目录
 */
public class StorageManagerUtils {
    /**
     * The leading separator lets it be appended directly to a directory path.
     */
    private static final String REMOTE_ASSISTANCE = File.separator + "oray" + File.separator + "dynamic_token";

    public static String getStorageParentPath() {
        String path;
        if (BuildConfig.hasQ()) {
            path = ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + REMOTE_ASSISTANCE;
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + REMOTE_ASSISTANCE;
        }

        return path;
    }
}
