/*
 * Full-screen consent popup that shows a tip sentence followed by two tappable policy titles, plus
 * agree and cancel buttons. onInitView builds one styled string from three string resources and
 * attaches click spans to it. Every tap goes to the UserPolicyListener as read at click time, so
 * the listener can be set after construction. Cancel only notifies the listener, while agree
 * notifies it and then dismisses the popup.
 */
package com.brivatia.dynamictoken.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brivatia.dynamictoken.R;

public class UserPolicyPermissionPopup extends Popup implements View.OnClickListener {
    private UserPolicyListener userPolicyListener;

    public UserPolicyPermissionPopup(Context context) {
        super(context, R.layout.user_policy_permission_popup,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onInitView(View root) {
        super.onInitView(root);
        final Context context = getContext();
        root.findViewById(R.id.agree).setOnClickListener(this);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        TextView userPolicyTv = root.findViewById(R.id.user_policy);
        String tipsText = context.getText(R.string.agree_policy_tips).toString();
        String privateText = context.getText(R.string.private_policy).toString();
        String registerText = context.getText(R.string.register_policy).toString();

        // The texts are joined in the order tips, privacy, register. For example, lengths 10, 6
        // and 8 give privacy at 10..16 and register at 16..24 in a 24-character string. indexOf
        // returns the first match, so these offsets assume neither title also appears earlier in
        // the text.
        String showText = tipsText + privateText + registerText;
        int startPrivatePolicy = showText.indexOf(privateText);
        int endPrivatePolicy = startPrivatePolicy + privateText.length();
        int startRegisterPolicy = showText.indexOf(registerText);
        int endRegisterPolicy = startRegisterPolicy + registerText.length();
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(showText);
        // Greys everything before the privacy title, which is the tips part.
        sBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")),
                0, startPrivatePolicy, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The privacy title asks the listener for the privacy policy (false) and is drawn in
        // color_blue without an underline.
        sBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (userPolicyListener != null) {
                    userPolicyListener.openPolicyUrl(false);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        }, startPrivatePolicy, endPrivatePolicy, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The register title uses the same styling but asks for the registration agreement (true).
        sBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (userPolicyListener != null) {
                    userPolicyListener.openPolicyUrl(true);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        }, startRegisterPolicy, endRegisterPolicy, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        userPolicyTv.setText(sBuilder);
        // A transparent highlight hides the background flash on the tapped link.
        userPolicyTv.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan onClick
        // handlers.
        userPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnUserPolicyListener(UserPolicyListener userPolicyListener) {
        this.userPolicyListener = userPolicyListener;
    }

    @Override
    public void show(View token) {
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(token, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Cancel does not dismiss the popup.
            if (userPolicyListener != null) {
                userPolicyListener.onCancelPolicy();
            }
        } else if (id == R.id.agree) {
            if (userPolicyListener != null) {
                userPolicyListener.onAgreePolicy();
            }
            dismiss();
        }
    }

    public interface UserPolicyListener {
        /**
         * 点击同意框体之后，框体消失之前回调
         */
        void onAgreePolicy();

        /**
         * 点击拒绝时回调
         */
        void onCancelPolicy();

        /**
         * 查看隐私和注册协议
         *
         * @param isRegisterPolicy true 注册协议 false 隐私协议
         */
        void openPolicyUrl(boolean isRegisterPolicy);
    }
}
