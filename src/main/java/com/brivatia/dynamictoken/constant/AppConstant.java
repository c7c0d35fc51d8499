package com.brivatia.dynamictoken.constant;

import com.brivatia.dynamictoken.utils.StorageManagerUtils;

import java.io.File;

/**
 * The log path is built once, when this class is first loaded.
 */
public class AppConstant {
    /**
     * Folder of the weekday log files.
     */
    public static final String mLogPath = StorageManagerUtils.getStorageParentPath() + File.separator + "log";
}
