/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener. It forwards success and failure
 * with their what value and response when a callback is present; start and finish are ignored.
 */
package com.brivatia.dynamictoken.nohttp;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

public class HttpResponseListener<T> implements OnResponseListener<T> {
    /**
     * 请求反馈
     */
    private HttpListener<T> callback;

    /**
     * Only the callback is kept; request and isLoading are not stored.
     */
    public HttpResponseListener(Request<?> request, HttpListener<T> callback, boolean isLoading) {
        this.callback = callback;
    }

    /**
     * 开始请求。
     */
    @Override
    public void onStart(int what) {
    }

    /**
     * 结束请求。
     */
    @Override
    public void onFinish(int what) {
    }

    /**
     * 成功回调。
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        // A null callback turns both result events into no-ops.
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    /**
     * 失败回调。
     */
    @Override
    public void onFailed(int what, Response<T> response) {
        if (callback != null) {
            callback.onFailed(what, response);
        }
    }

}
