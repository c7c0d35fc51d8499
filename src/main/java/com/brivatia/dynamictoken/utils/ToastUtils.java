/*
 * Shows a short centered toast with a custom layout, creating one Toast on first use and reusing
 * it afterward, so each call only changes its text and shows it again.
 */
package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.dynamictoken.R;

public class ToastUtils {

    private static Toast mToast;

    public static void showToastCenter(String str, Context context) {
        if (mToast == null) {
            // The application context backs the cached toast, so no caller's activity is held.
            mToast = new Toast(context.getApplicationContext());
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.center_toast_view, null);
            mToast.setView(view);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // The view inflated from center_toast_view must contain R.id.toast_text; it is looked up
        // on every call.
        TextView textView = mToast.getView().findViewById(R.id.toast_text);
        textView.setText(str);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
