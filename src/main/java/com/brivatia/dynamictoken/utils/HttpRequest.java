package com.brivatia.dynamictoken.utils;

import com.brivatia.dynamictoken.bean.RequestBean;
import com.brivatia.dynamictoken.nohttp.NoHttpRequestUtils;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's requests to the vendor's server. The system property "dynamictoken.server" points them
 * at another server (for example a local one); without it they go to the vendor's host.
 */
public class HttpRequest {
    private static final String DEFAULT_SERVER = "http://url.vendor.example";
    /**
     * Sent as the upgrade check's version parameter; it is a constant, not read from the installed
     * package.
     */
    private static final String VERSION_NAME = "1.4";

    private static String server() {
        // Read on every request, so the property only needs to be set before the first call, not
        // before class loading.
        return System.getProperty("dynamictoken.server", DEFAULT_SERVER);
    }

    /**
     * @return the advert as JSON: url, picUrl, expireData.
     */
    public static Flowable<String> getBannerInfo() {
        return NoHttpRequestUtils.NoHttpRequest(new RequestBean<String>(server() + "/api/banner"));
    }

    /**
     * @return JSON telling whether a version newer than this one exists: upgrade, force,
     * newVersion, message.
     */
    public static Flowable<String> checkUpgrade() {
        // The version parameter is the only one sent; the server's answer decides whether to
        // upgrade.
        RequestBean<String> bean = new RequestBean<>(server() + "/api/upgrade");
        Map<String, String> params = new HashMap<>();
        params.put("version", VERSION_NAME);
        bean.setParams(params);
        return NoHttpRequestUtils.NoHttpRequest(bean);
    }

    /**
     * @return the server's time as JSON: timestamp, in seconds.
     */
    public static Flowable<String> getTimeStamp() {
        return NoHttpRequestUtils.NoHttpRequest(new RequestBean<String>(server() + "/api/time"));
    }
}
