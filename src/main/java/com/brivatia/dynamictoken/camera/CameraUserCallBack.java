package com.brivatia.dynamictoken.camera;

/**
 * The answer to the camera permission request.
 */
public interface CameraUserCallBack {
    /**
     * One of the two is called for each request, once the answer is known.
     */
    void onSuccess();

    void onError();
}
