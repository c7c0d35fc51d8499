/*
 * Full-screen permission notice that slides in with anim_popup_dir and is anchored to the
 * bottom-end of the token's window. The base constructor inflates request_permission_view and
 * calls onInitView. That hook hides the device-info row when BuildConfig.hasQ() is true and routes
 * both buttons to onClick.
 */
package com.brivatia.dynamictoken.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.utils.BuildConfig;
import com.yanzhenjie.nohttp.tools.ResCompat;

public class RequestPermissionPopup extends Popup implements View.OnClickListener {

    public RequestPermissionPopup(Context context) {
        super(context, R.layout.request_permission_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These settings are applied after onInitView, because the superclass constructor has
        // already inflated and initialised the content.
        setFocusable(true);
        setBackgroundDrawable(ResCompat.getDrawable(R.color.transparent));
    }

    @Override
    protected void onInitView(View root) {
        super.onInitView(root);
        View deviceIdView = root.findViewById(R.id.device_info_permission_view);
        if (BuildConfig.hasQ()) {
            deviceIdView.setVisibility(View.GONE);
        }
        root.findViewById(R.id.to_Setting).setOnClickListener(this);
        root.findViewById(R.id.close_view).setOnClickListener(this);
    }

    @Override
    public void show(View token) {
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(token, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The settings button and the close button both only dismiss the popup.
        if (id == R.id.to_Setting) {
            dismiss();
        } else if (id == R.id.close_view) {
            dismiss();
        }
    }

}
