// Stand-in for the NoHttp HTTP client entry point (NoHttp is not served by any registry): a small working client
// over HttpURLConnection with only the members this app calls.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public final class NoHttp {

    private static volatile Context context;

    private NoHttp() {
    }

    /** Keeps the application context. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        NoHttp.context = app != null ? app : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }

    public static RequestQueue newRequestQueue() {
        return newRequestQueue(3);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }
}
