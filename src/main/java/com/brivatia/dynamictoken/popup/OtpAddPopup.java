/*
 * Shows a small wrap-content popup with two ways to add an entry: by scan or by manual input. The
 * constructor sets up the window and inflates the content. setGenerationListener can be called at
 * any time before a tap, because each click handler reads the listener only when it fires,
 * forwards the choice and then dismisses the popup.
 */
package com.brivatia.dynamictoken.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivatia.dynamictoken.R;
import com.yanzhenjie.nohttp.tools.ResCompat;

public class OtpAddPopup extends PopupWindow {

    public interface IGenerationListener {
        void onScanType();

        void onInputType();
    }

    private IGenerationListener mListener;
    private final Context mContext;

    public OtpAddPopup(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a background drawable, let a tap outside
        // the content close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(ResCompat.getDrawable(R.color.transparent));
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.otp_add_popup_view, null);
        setContentView(contentView);
        contentView.findViewById(R.id.scan_add).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onScanType();
            }
            // The popup is dismissed whether or not a listener is registered.
            dismiss();
        });
        contentView.findViewById(R.id.input_add).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onInputType();
            }
            dismiss();
        });
    }

    public void setGenerationListener(IGenerationListener iGenerationListener) {
        mListener = iGenerationListener;
    }
}
