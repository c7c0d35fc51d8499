/*
 * Non-cancelable loading dialog with an optional auto-dismiss timeout. onCreate registers the
 * dialog as its own show listener. When a timeout was set, onShow posts a delayed message to a
 * main-looper handler, and that handler notifies the timeout listener and dismisses the dialog if
 * it is still showing. dismissLoadingDialog removes the pending message and the listener before
 * dismissing, so no timeout fires after a normal close.
 */
package com.brivatia.dynamictoken.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.utils.LogUtil;

public class LoadingDialog extends Dialog implements DialogInterface.OnShowListener {
    private static final int TIME_OUT_MSG = 1;
    private View mView;
    private static final String TAG = "LoadingDialog";

    /**
     * Delay in milliseconds for the timeout message; -1 means no timeout.
     */
    private int timeOut;

    /**
     * Bound to the main looper so the timeout listener and dismiss run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT_MSG) {
                // If the dialog was closed with plain dismiss(), the message may still arrive;
                // this check makes it do nothing.
                if (isShowing()) {
                    if (mOnTimeoutListener != null) {
                        mOnTimeoutListener.onTimeOut();
                    }
                    dismiss();
                }
            }
        }
    };

    private TextView mMessage;

    /**
     * Private so every instance gets the CustomDialogTheme style through the public constructor.
     */
    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        mMessage = mView.findViewById(R.id.tipTextView);
        timeOut = -1;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The timeout is read at show time, so setTimeOut must come before show; each show posts
        // its own message.
        if (timeOut != -1 && mHandler != null) {
            LogUtil.i(TAG, "mHandler " + timeOut);
            mHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, timeOut);
        }
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        // Together with setCancelable(false), neither back nor an outside tap closes it; only code
        // or the timeout can.
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Full screen width with height sized to the content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setTips(CharSequence tips) {
        if (mMessage != null) {
            mMessage.setText(tips);
        }
    }

    public void setTips(int resourceId) {
        if (mMessage != null) {
            mMessage.setText(resourceId);
        }
    }

    /**
     * Example: 15000 dismisses the dialog 15 seconds after it is shown; -1 turns the timeout off.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    private OnTimeoutListener mOnTimeoutListener;

    public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
        mOnTimeoutListener = onTimeoutListener;
    }

    public void removeOnTimeoutListener() {
        mOnTimeoutListener = null;
    }

    public void dismissLoadingDialog() {
        if (mHandler != null) {
            // Removing the message first ensures the timeout callback cannot run after a manual
            // close.
            mHandler.removeMessages(TIME_OUT_MSG);
            removeOnTimeoutListener();
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnTimeoutListener {
        void onTimeOut();
    }
}
