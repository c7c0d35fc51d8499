/*
 * Bottom sheet dialog that offers a top action, delete, label setting and cancel for one item. The
 * constructor inflates the layout and wires every button, and onCreate later installs that
 * prepared view, so setTop and the listener setter work before or after show. Each action button
 * calls the matching IOperationListener method when a listener is set, then cancels the dialog.
 * setTop only changes the text of the top button; it does not change which listener method runs.
 */
package com.brivatia.dynamictoken.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;

public class BottomOperationDialog extends BaseDialog {
    private View mView;
    private IOperationListener mListener;
    private TextView toTop;

    public BottomOperationDialog(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.bottom_operation_dialog, null);
        toTop = mView.findViewById(R.id.to_top);
        // The outer content view dismisses instead of cancelling, so a tap outside the option
        // buttons closes the dialog without any listener call.
        mView.findViewById(R.id.content_view).setOnClickListener(view -> dismiss());
        toTop.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.doOperationTop();
            }
            // The listener is optional, so cancel runs whether or not one was set.
            cancel();
        });

        mView.findViewById(R.id.delete_otp).setOnClickListener(view -> {
            if (mListener != null) {
                mListener.doOperationDelete();
            }
            cancel();
        });

        mView.findViewById(R.id.label_setting).setOnClickListener(view -> {
            if (mListener != null) {
                mListener.doOperationLabel();
            }
            cancel();
        });

        mView.findViewById(R.id.cancel).setOnClickListener(view -> cancel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.anim_popup_dir);
        }
        // Cancelable, so the back key also closes the dialog without a listener call.
        setCancelable(true);
        setLayoutParamsMatchParent();
    }

    /**
     * true shows the cancel_top string and false shows the top string; either way a tap calls
     * doOperationTop, so the caller decides what it means from its own state.
     */
    public void setTop(boolean isTop) {
        if (toTop != null) {
            toTop.setText(isTop ? R.string.cancel_top : R.string.top);
        }
    }

    public void setOnOperationListener(IOperationListener listener) {
        mListener = listener;
    }

    public interface IOperationListener {
        /**
         * 置顶操作接口
         */
        void doOperationTop();

        /**
         * 删除操作接口
         */
        void doOperationDelete();

        /**
         * 标签设置操作
         */
        void doOperationLabel();
    }

}
