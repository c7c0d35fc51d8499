// Stand-in for NoHttp's OnUploadListener (NoHttp is not served by any registry): upload callbacks; the stand-in never calls them.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
