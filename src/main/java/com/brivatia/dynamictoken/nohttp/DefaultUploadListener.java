/*
 * OnUploadListener whose callbacks are all empty, for use where a listener is required but upload
 * start, progress, cancel, finish and error need no handling.
 */
package com.brivatia.dynamictoken.nohttp;

import com.yanzhenjie.nohttp.OnUploadListener;

public class DefaultUploadListener implements OnUploadListener{
    @Override
    public void onStart(int what) {

    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onProgress(int what, int progress) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onError(int what, Exception exception) {

    }
}
