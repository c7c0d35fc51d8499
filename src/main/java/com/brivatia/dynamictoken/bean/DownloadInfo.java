/*
 * Holds an upgrade check's answer, read only through getters: whether to upgrade, whether it is
 * forced, the new version and its message.
 */
package com.brivatia.dynamictoken.bean;

/**
 * The server's answer to an upgrade check.
 */
public class DownloadInfo {
    private boolean upgrade;
    private boolean force;
    private String newVersion;
    private String message;

    public boolean isUpgrade() {
        return upgrade;
    }

    public boolean isForce() {
        return force;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getMessage() {
        return message;
    }
}
