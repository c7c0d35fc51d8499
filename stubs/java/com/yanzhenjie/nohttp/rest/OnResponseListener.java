// Stand-in for NoHttp's OnResponseListener (NoHttp is not served by any registry): callbacks, on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    /** A response arrived, whatever its status code. */
    void onSucceed(int what, Response<T> response);

    /** No response: connection/IO error, or the body could not be parsed. */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
