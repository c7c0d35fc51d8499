package com.brivatia.dynamictoken.camera;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

public class CameraUtils {

    /**
     * Asks for the camera permission; onSuccess when it is granted, onError when it is refused.
     */
    public static void CameraUserPermission(Activity activity, CameraUserCallBack callBack) {
        // Only the camera permission is requested; callBack must not be null, since both outcomes
        // call it.
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.CAMERA)
                .onGranted(permissions -> callBack.onSuccess())
                .onDenied(permissions -> callBack.onError())
                .start();
    }
}
