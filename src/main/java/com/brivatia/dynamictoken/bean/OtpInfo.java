package com.brivatia.dynamictoken.bean;

import java.io.Serializable;

/**
 * One stored account: its user, Base32 secret, optional label, pinned state and times (millisecond
 * timestamps as text). The insert time identifies the account in the database.
 */
public class OtpInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String user;
    private String secret;
    private String label;
    private boolean top;
    private String topTime;
    private String insertTime;

    public OtpInfo(String user, String secret) {
        this.user = user;
        this.secret = secret;
        // The creation time in milliseconds becomes the database key, so two accounts made in the
        // same millisecond share a key.
        this.insertTime = String.valueOf(System.currentTimeMillis());
    }

    public String getUser() {
        return user;
    }

    public String getSecret() {
        return secret;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public String getInsertTime() {
        return insertTime;
    }

    /**
     * Used when loading rows, so an account keeps the key it was stored under instead of its load
     * time.
     */
    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
