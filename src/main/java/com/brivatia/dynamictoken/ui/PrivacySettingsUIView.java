/*
 * Fragment that shows whether the camera and phone-state permissions are granted, with each row
 * opening the app's system detail page through UIUtils.toApplicationDetail. The status texts are
 * refreshed in onResume, so coming back from the settings page shows the new state. When
 * BuildConfig.hasQ() is true, the device-info row is hidden and its status text is never updated.
 */
package com.brivatia.dynamictoken.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.utils.BuildConfig;
import com.brivatia.dynamictoken.utils.UIUtils;
import com.yanzhenjie.permission.AndPermission;

/**
 * description : Privacy Settings
 */
public class PrivacySettingsUIView extends FragmentUI {
    private View mView;
    private TextView cameraPermissionStatus;
    private TextView deviceInfoPermissionStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.privacy_setting_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView tv = mView.findViewById(R.id.g_headtitle_title_textview);
        tv.setText(R.string.privacy_settings);
        mView.findViewById(R.id.camera_settings).setOnClickListener(v -> {
            UIUtils.toApplicationDetail(getActivity());
        });
        mView.findViewById(R.id.device_info_settings).setOnClickListener(v -> {
            UIUtils.toApplicationDetail(getActivity());
        });
        cameraPermissionStatus = mView.findViewById(R.id.camera_permission_status);
        deviceInfoPermissionStatus = mView.findViewById(R.id.device_info_permission_status);
        // This hides the whole device-info row; onResume checks the same condition so it does not
        // fill in the hidden text.
        if (BuildConfig.hasQ()) {
            mView.findViewById(R.id.device_info_permission).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The condition matches initView, so the phone-state permission is queried only while its
        // row is visible.
        if (!BuildConfig.hasQ()) {
            deviceInfoPermissionStatus.setText(AndPermission.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE) ? R.string.opened : R.string.to_setting);
        }
        // Although the condition is negated here, the mapping is the same as above: granted shows
        // opened, not granted shows to_setting.
        cameraPermissionStatus.setText(!AndPermission.hasPermissions(getActivity(), Manifest.permission.CAMERA) ? R.string.to_setting : R.string.opened);
    }

}
