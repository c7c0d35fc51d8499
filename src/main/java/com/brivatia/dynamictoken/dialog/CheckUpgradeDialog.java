/*
 * Upgrade prompt whose content comes from a DownloadInfo. setCheckUpgradeInfo fills in the version
 * line and message, hides the cancel button for a forced upgrade and stores that flag. When
 * confirm is tapped, the listener gets BUTTON_POSITIVE, and the dialog closes only when the
 * upgrade is not forced. The dialog is not cancelable, so a forced upgrade leaves the user no way
 * to close it.
 */
package com.brivatia.dynamictoken.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.bean.DownloadInfo;

public class CheckUpgradeDialog extends BaseDialog {
    private DialogInterface.OnClickListener mOkClickListener;
    private TextView checkUpgradeInfo;
    private Button cancel;

    private boolean isForce;
    private View mView;
    private Button confirm;
    private TextView version_info;

    public CheckUpgradeDialog(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.check_upgrade_ui, null);
        checkUpgradeInfo = mView.findViewById(R.id.upgrade_info);
        cancel = mView.findViewById(R.id.cancel);
        version_info = mView.findViewById(R.id.version_info);
        // Lets a long upgrade message scroll inside its TextView instead of being cut off.
        checkUpgradeInfo.setMovementMethod(new ScrollingMovementMethod());
        confirm = mView.findViewById(R.id.confirm);
        cancel.setOnClickListener(view -> cancel());
        confirm.setOnClickListener(view -> {
            if (mOkClickListener != null) {
                mOkClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            // isForce is false until setCheckUpgradeInfo runs, so call that before showing or
            // confirm will always close the dialog.
            if (!isForce) {
                cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Back key and outside taps are ignored; only the buttons can close it.
        setCancelable(false);
        setLayoutParamsMatchParent();
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        mOkClickListener = listener;
    }

    public void setCheckUpgradeInfo(DownloadInfo downloadInfo){
        String updateText= getContext().getString(R.string.new_version_tips);
        // Example: new version "2.1" gives the tips string followed by "V2.1"; an empty version
        // shows the tips string alone.
        version_info.setText(   !TextUtils.isEmpty(downloadInfo.getNewVersion())? updateText+"V"+downloadInfo.getNewVersion():updateText);
        // A forced upgrade hides cancel, leaving only confirm.
        cancel.setVisibility(downloadInfo.isForce()?View.GONE:View.VISIBLE);
        checkUpgradeInfo.setText(downloadInfo.getMessage());
        isForce = downloadInfo.isForce();
    }

}
