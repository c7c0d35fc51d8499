/*
 * Shows the device time next to the corrected OTP clock time, refreshing both every second, and
 * lets the user fetch a server timestamp to recompute the clock's correction. The view is inflated
 * once and cached. initView connects the shared TotpClock from the main activity, the confirm
 * button and the repeating AutoCheckTask on the main handler. A confirm press runs the request off
 * the main thread, and updateTimeMillis writes the result into the clock that the ticker then
 * reads. onDestroy disposes the request, dismisses the dialog and stops the ticker.
 */
package com.brivatia.dynamictoken.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.otp.TotpClock;
import com.brivatia.dynamictoken.rxjava.Subscribe;
import com.brivatia.dynamictoken.utils.HttpRequest;
import com.brivatia.dynamictoken.utils.JSONUtils;
import com.brivatia.dynamictoken.utils.LogUtil;
import com.brivatia.dynamictoken.utils.NetWorkUtil;
import com.brivatia.dynamictoken.utils.Utilities;

import io.reactivex.disposables.Disposable;

/**
 * Des：时间校准
 */
public class CheckTimeUIView extends FragmentUI {

    private View mView;
    private TextView systemDate;
    private TextView systemTime;
    private TextView checkDate;
    private TextView checkTime;
    private ProgressDialog progressDialog;
    private static final String TAG = "CheckTimeUIView";
    private AutoCheckTask autoCheckTask;
    private Disposable disposable;
    private TotpClock clock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view means initView, and with it the ticker post, runs only once
        // per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.check_time_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView head_title = mView.findViewById(R.id.g_headtitle_title_textview);
        head_title.setText(R.string.check_time);
        clock = getMainActivity().getTotpClock();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.checking));

        systemTime = mView.findViewById(R.id.system_time);
        systemDate = mView.findViewById(R.id.system_date);

        checkTime = mView.findViewById(R.id.check_time);
        checkDate = mView.findViewById(R.id.check_date);

        View confirm = mView.findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> submit());

        autoCheckTask = new AutoCheckTask();
        getMainHandler().post(autoCheckTask);
    }

    private void submit() {
        boolean connected = NetWorkUtil.hasActiveNet(getActivity());
        if (connected) {
            showLoadingDialog();
            // The body is parsed for its timestamp field and moved onto IO and main threads; on
            // success the dialog is dismissed inside updateTimeMillis, on error in the lambda
            // below.
            disposable = HttpRequest.getTimeStamp()
                    .map(s -> JSONUtils.parseJsonLong(s, "timestamp"))
                    .compose(Subscribe.switchSchedulers())
                    .subscribe(aLong -> updateTimeMillis(aLong), throwable -> {
                        dismissLoadingDialog();
                        showToast(R.string.check_fail);
                    });

        } else {
            showToast(R.string.network_error);
        }
    }

    private void showLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    private void updateTimeMillis(long timeStamp) {
        dismissLoadingDialog();
        // A non-positive value counts as a failed check; the value is in seconds, hence the
        // multiplication by 1000 before formatting.
        if (timeStamp > 0) {
            long timeMillis = timeStamp * 1000;
            showToast(R.string.check_success);
            checkTime.setText(Utilities.formatTime(timeMillis));
            checkDate.setText(Utilities.formatData(timeMillis));
            // Example: a server clock 120 s ahead gives 2.0 minutes, stored as 2; a 29 s offset
            // gives about 0.48, which rounds to 0, so only whole-minute corrections are applied.
            double minutes = (timeMillis - System.currentTimeMillis()) / 60000d;
            int timeCorrectionMinutes = (int) Math.round(minutes);
            clock.setTimeCorrectionMinutes(timeCorrectionMinutes);
        } else {
            showToast(R.string.check_fail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Subscribe.disposable(disposable);
        // Disposing stops the callbacks that would dismiss the dialog.
        dismissLoadingDialog();
        if (autoCheckTask != null) {
            getMainHandler().removeCallbacks(autoCheckTask);
        }
    }

    private class AutoCheckTask implements Runnable {

        @Override
        public void run() {
            long timeMillis = System.currentTimeMillis();
            systemTime.setText(Utilities.formatTime(timeMillis));
            systemDate.setText(Utilities.formatData(timeMillis));
            // Reading from the clock means the next tick replaces the raw server time shown by
            // updateTimeMillis with the newly corrected time.
            long correctionTime = clock.currentTimeMillis();
            checkTime.setText(Utilities.formatTime(correctionTime));
            checkDate.setText(Utilities.formatData(correctionTime));
            LogUtil.i("DynamicToken", "formatTimeData>>>>" + Utilities.formatTimeData(correctionTime));
            // Reposts itself every second until onDestroy removes it from the handler.
            getMainHandler().postDelayed(this, 1000);
        }
    }
}
