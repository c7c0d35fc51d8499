/*
 * Binds each stored account to a list row: the label, or the user when the label is empty, and the
 * code OtpProvider computes from the account's secret for the current time step. The operation
 * button passes the row's account to the OperationListener set last, and a click before any
 * listener is set does nothing.
 */
package com.brivatia.dynamictoken.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.otp.OtpProvider;
import com.brivatia.dynamictoken.receyclerview.CommonAdapter;
import com.brivatia.dynamictoken.receyclerview.ViewHolder;

import java.util.List;

/**
 * Rows of the token list: the account's label (else its user) and its current code, with a button
 * that opens the account's operations.
 */
public class OtpAdapter extends CommonAdapter<OtpInfo> {
    private final OtpProvider mOtpProvider;
    private OperationListener mOperationListener;

    public OtpAdapter(Context context, int layoutId, List<OtpInfo> datas, OtpProvider otpProvider) {
        super(context, layoutId, datas);
        mOtpProvider = otpProvider;
    }

    public void setOperationListener(OperationListener listener) {
        mOperationListener = listener;
    }

    @Override
    public void convert(ViewHolder holder, OtpInfo otpInfo) {
        TextView label = holder.getConvertView().findViewById(R.id.otp_label);
        label.setText(TextUtils.isEmpty(otpInfo.getLabel()) ? otpInfo.getUser() : otpInfo.getLabel());
        TextView code = holder.getConvertView().findViewById(R.id.otp_code);
        // The code is computed only when the row is bound, so a row shows a new step's code only
        // after it is bound again; a secret that is not valid Base32 gives null here.
        code.setText(mOtpProvider.getNextCodeWithSecret(otpInfo.getSecret()));
        holder.getConvertView().findViewById(R.id.otp_operation).setOnClickListener(v -> {
            if (mOperationListener != null) {
                mOperationListener.onOperation(otpInfo);
            }
        });
    }

    public interface OperationListener {
        void onOperation(OtpInfo otpInfo);
    }
}
