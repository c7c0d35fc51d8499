/*
 * Fragment screen where the user types an account name and a secret to add a one-time-password
 * entry. Two text watchers keep the confirm button enabled only while both fields are non-empty,
 * and the secret watcher also clears the error state once the user edits again. On confirm, submit
 * requires the secret to decode from Base32 to at least MIN_KEY_BYTES bytes and
 * OtpUtils.getSigningOracle to return a signer. It then rejects a duplicate of an entry in the
 * list passed under "OTP_INFOS", and otherwise hands a new OtpInfo back under "OTP_INFO" through
 * backFragment.
 */
package com.brivatia.dynamictoken.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.otp.OtpUtils;
import com.brivatia.dynamictoken.otp.PasscodeGenerator;
import com.brivatia.dynamictoken.utils.Base32String;
import com.brivatia.dynamictoken.wrapper.TextWatcherAdapter;
import com.yanzhenjie.nohttp.tools.ResCompat;

import java.util.ArrayList;

/**
 * description : AddOtpViewUI
 */
public class OtpAddUIView extends FragmentUI {

    private View mView;
    private EditText accountInfo;
    private EditText secretInfo;
    /**
     * Existing entries passed in by the caller, used only for the duplicate check; it stays null
     * when the fragment has no arguments.
     */
    private ArrayList<OtpInfo> mOtpInfos;
    private View confirm;
    private View invalid_secret_tips;
    /**
     * Ten bytes is 80 bits, so at 5 bits per Base32 character the secret needs at least 16
     * characters to pass.
     */
    private static final int MIN_KEY_BYTES = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOtpInfos = (ArrayList<OtpInfo>) getArguments().getSerializable("OTP_INFOS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is rebuilt, so initView
        // and its listeners are attached a single time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.otp_add_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView tv = mView.findViewById(R.id.g_headtitle_title_textview);
        tv.setText(R.string.add_otp);
        invalid_secret_tips = mView.findViewById(R.id.invalid_secret_tips);
        accountInfo = mView.findViewById(R.id.account_info);
        secretInfo = mView.findViewById(R.id.secret_info);
        confirm = mView.findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> {
            submit();
        });
        accountInfo.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                isSupportApply();
            }
        });
        secretInfo.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Only the first edit after a failed submit hides the tip and restores the normal
                // background; later keystrokes skip the reset.
                if (invalid_secret_tips.getVisibility() == View.VISIBLE) {
                    invalid_secret_tips.setVisibility(View.INVISIBLE);
                    secretInfo.setBackground(ResCompat.getDrawable(R.drawable.base_dialog_bg));
                }
                isSupportApply();
            }
        });
    }

    public void isSupportApply() {
        String accountText = accountInfo.getText().toString();
        String secretText = secretInfo.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so a field holding only spaces
        // still enables the button.
        boolean isApplySupport = !TextUtils.isEmpty(accountText) && !TextUtils.isEmpty(secretText);
        confirm.setEnabled(isApplySupport);
    }


    public void submit() {
        String userName = accountInfo.getText().toString();
        String secret = secretInfo.getText().toString();
        // The signer is built before validation; a null signer is treated the same as a bad key
        // below.
        PasscodeGenerator.Signer signer = OtpUtils.getSigningOracle(secret);
        // A key that fails to decode, one that is too short, or a null signer all fall into the
        // same error display in the else branch.
        if (validateKeyAndUpdateStatus(secret) && signer != null) {
            if (OtpUtils.checkExistOtp(userName, secret, mOtpInfos)) {
                showConfirmDialog(getString(R.string.add_otp), getString(R.string.exist_same_otp));
            } else {
                hideSoftInput();
                OtpInfo otpInfo = new OtpInfo(userName, secret);
                Bundle result = new Bundle();
                result.putSerializable("OTP_INFO", otpInfo);
                backFragment(result);
            }
        } else {
            invalid_secret_tips.setVisibility(View.VISIBLE);
            secretInfo.setBackground(ResCompat.getDrawable(R.drawable.dialog_otp_error_bg));
        }
    }

    /**
     * Validates the entered key.
     * 验证输入的秘钥是否有效。
     *
     * @return true if the key is Base32 and decodes to at least MIN_KEY_BYTES bytes.
     */
    private boolean validateKeyAndUpdateStatus(String userInputKeyString) {
        // A DecodingException leaves isValid false; for example, a key that decodes to 8 bytes
        // also returns false because 8 < 10.
        boolean isValid = false;
        try {
            byte[] key = Base32String.decode(userInputKeyString);
            isValid = key.length >= MIN_KEY_BYTES;
        } catch (Base32String.DecodingException e) {
        }
        return isValid;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the page stops being in front, not only after a
        // successful submit.
        hideSoftInput();
    }
}
