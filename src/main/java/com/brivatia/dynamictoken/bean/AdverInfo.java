package com.brivatia.dynamictoken.bean;

import java.io.Serializable;

/**
 * An advert from the server: the page it links to, its picture and when it expires
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class AdverInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String url;
    private String picUrl;
    /**
     * Kept as the server's text; parse it with the pattern above before comparing times.
     */
    private String expireData;

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getExpireData() {
        return expireData;
    }

}
