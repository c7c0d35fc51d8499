package com.brivatia.dynamictoken.utils;

import com.brivatia.dynamictoken.bean.DownloadInfo;
import com.google.gson.Gson;

public class DownloadInfoParse {

    /**
     * Reads the server's upgrade answer: upgrade, force, newVersion, message.
     */
    public static DownloadInfo parseDownloadInfo(String result) {
        // Malformed JSON throws JsonSyntaxException to the caller; fields absent from it keep
        // their defaults.
        return new Gson().fromJson(result, DownloadInfo.class);
    }
}
