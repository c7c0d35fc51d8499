package com.brivatia.dynamictoken.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Per-request result callback; what is the id passed to CallServer.add.
 */
public interface HttpListener<T> {
    
    /**
     * 请求成功。
     *
     * @param what     用来区分请求，在一个OnResponseListener中多个请求时有用。
     * @param response 成功的结果。
     */
    void onSucceed(int what, Response<T> response);


    /**
     * 请求失败。
     *
     * @param what      用来区分请求，在一个OnResponseListener中多个请求时有用。
     * @param response 失败的结果，请使用response.getException()获取异常。
     */
    void onFailed(int what,  Response<T> response);
}
