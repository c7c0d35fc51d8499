/*
 * Fragment that scans QR and CODE_39 codes continuously with the ZXing-based DecoratedBarcodeView,
 * sweeping a scan line while the camera runs. The first onResume after the view is built asks for
 * camera permission through CameraUtils after 300 ms. Once permission is granted,
 * startScanWithPermission sets isCameraCanUsed, so later resumes restart scanning directly, while
 * onPause and onDestroy stop it. A decoded text stops scanning and is parsed as a Uri by
 * OtpUtils.parseScanResult: a new entry goes back under "OTP_INFO", while a duplicate or a parse
 * error shows a dialog whose button or dismissal rescans after 300 ms.
 */
package com.brivatia.dynamictoken.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.camera.CameraUserCallBack;
import com.brivatia.dynamictoken.camera.CameraUtils;
import com.brivatia.dynamictoken.otp.OtpUtils;
import com.brivatia.dynamictoken.throwable.ApiThrowable;
import com.brivatia.dynamictoken.utils.DisplayUtils;
import com.brivatia.dynamictoken.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * description : Scan TOTP
 */
public class ScanUIView extends FragmentUI {

    private static final String TAG = ScanUIView.class.getSimpleName();
    private View mView;
    private DecoratedBarcodeView barcodeView;
    private ValueAnimator mScanAnimator;
    private ArrayList<OtpInfo> mOtpInfos;
    private ImageView scanLine;
    /**
     * True only from initView until the end of the next onResume, so the permission request runs
     * once per built view.
     */
    private boolean isPrepareLoadCamera;
    /**
     * Set once scanning has started with permission and never cleared, so every later onResume
     * restarts the camera at once.
     */
    private boolean isCameraCanUsed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOtpInfos = (ArrayList<OtpInfo>) getArguments().getSerializable("OTP_INFOS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.scan_ui, null);
            initView();
        }
        return mView;
    }

    private void initView() {
        isPrepareLoadCamera = true;
        barcodeView = mView.findViewById(R.id.barcode_scanner);
        scanLine = mView.findViewById(R.id.capture_scan_line);
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Continuous mode keeps calling barcodeResult for each decode until the view is paused.
        barcodeView.decodeContinuous(resultCallback);
        if (mScanAnimator == null) {
            int distance = DisplayUtils.dp2px(200, getActivity());
            mScanAnimator = ObjectAnimator.ofFloat(scanLine, "translationY", 0, distance).setDuration(3000);
            mScanAnimator.setInterpolator(new LinearInterpolator());
            mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    private final BarcodeCallback resultCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result with no text is ignored and scanning carries on.
            if (result.getText() == null) return;
            LogUtil.i(TAG, "result:" + result.getText());
            barcodeView.setStatusText(result.getText());
            // Pausing before handling keeps the same code from being delivered again while a
            // dialog is open or the fragment is leaving.
            stopScan();
            handleResult(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    private void handleResult(String scanText) {
        try {
            OtpInfo otpInfo = OtpUtils.parseScanResult(Uri.parse(scanText));
            if (OtpUtils.checkExistOtp(otpInfo.getUser(), otpInfo.getSecret(), mOtpInfos)) {
                // Both the button and the dialog's dismissal schedule reScan, so the camera comes
                // back however the dialog is closed.
                showConfirmDialog(getString(R.string.add_otp), getString(R.string.exist_same_otp), (dialogInterface, i) -> {
                    reScan();
                }).setOnDismissListener(dialog -> {
                    reScan();
                });
            } else {
                Bundle result = new Bundle();
                result.putSerializable("OTP_INFO", otpInfo);
                backFragment(result);
            }
        } catch (ApiThrowable e) {
            // Any code other than a missing user, a missing secret or an invalid secret is shown as
            // a schema error.
            switch (e.getErrorCode()) {
                case OtpUtils.ERROR_MISSING_USER:
                    showConfirmDialog(getString(R.string.add_otp), getString(R.string.miss_user_error), (dialogInterface, i) -> {
                        reScan();
                    }).setOnDismissListener(dialog -> {
                        reScan();
                    });
                    break;
                case OtpUtils.ERROR_MISSING_SECRET:
                    showConfirmDialog(getString(R.string.add_otp), getString(R.string.missing_secret), (dialogInterface, i) -> {
                        reScan();
                    }).setOnDismissListener(dialog -> {
                        reScan();
                    });
                    break;
                case OtpUtils.ERROR_INVALID_SECRET:
                    showConfirmDialog(getString(R.string.add_otp), getString(R.string.invalid_secret), (dialogInterface, i) -> {
                        reScan();
                    }).setOnDismissListener(dialog -> {
                        reScan();
                    });
                    break;
                default:
                    showConfirmDialog(getString(R.string.add_otp), getString(R.string.missing_schema_error), (dialogInterface, i) -> {
                        reScan();
                    }).setOnDismissListener(dialog -> {
                        reScan();
                    });
                    break;
            }
        }
    }

    private void stopScan() {
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    public void reScan() {
        // The 300 ms delay is posted on the main handler before the animation and camera restart.
        getMainHandler().postDelayed(() -> {
            startScanWithPermission();
        }, 300);
    }


    @Override
    public void onResume() {
        super.onResume();
        setLightMode();
        // On the first resume, the permission path runs after 300 ms; isCameraCanUsed is still
        // false at that point, so the direct restart below is skipped.
        if (isPrepareLoadCamera) {
            getMainHandler().postDelayed(() -> {
                startScanUnKnowPermission();
            }, 300);
        }
        // On later resumes, permission has already been granted once, so scanning restarts without
        // asking again.
        if (isCameraCanUsed) {
            startScanWithPermission();
        }
        isPrepareLoadCamera = false;
    }

    /**
     * Lets the camera go while the page is hidden; onResume starts it again once it has been used.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    private void startScanUnKnowPermission() {
        CameraUtils.CameraUserPermission(getActivity(), new CameraUserCallBack() {
            @Override
            public void onSuccess() {
                startScanWithPermission();
            }

            @Override
            public void onError() {
                showConfirmDialog(getString(R.string.no_camera_permission));
            }
        });
    }

    private void startScanWithPermission() {
        // Recording this here makes later resumes skip the permission request.
        isCameraCanUsed = true;
        scanLine.setVisibility(View.VISIBLE);
        // mScanAnimator is always set by this point because initView creates it before any resume
        // can call this method.
        mScanAnimator.start();
        barcodeView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
    }


}
