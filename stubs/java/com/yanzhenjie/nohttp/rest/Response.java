// Stand-in for NoHttp's rest.Response (NoHttp is not served by any registry): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {

    private final Request<T> request;
    private final boolean succeed;
    private final T result;
    private final Headers headers;
    private final Exception exception;

    Response(Request<T> request, boolean succeed, T result, Headers headers, Exception exception) {
        this.request = request;
        this.succeed = succeed;
        this.result = result;
        this.headers = headers;
        this.exception = exception;
    }

    /** The parsed body; null when failed. */
    public T get() {
        return result;
    }

    /** True when an HTTP response arrived, whatever its status. */
    public boolean isSucceed() {
        return succeed;
    }

    /** Response headers with the code; null when no response arrived. */
    public Headers getHeaders() {
        return headers;
    }

    public Request<T> request() {
        return request;
    }

    /** The error when failed, else null. */
    public Exception getException() {
        return exception;
    }
}
