package com.brivatia.dynamictoken.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brivatia.dynamictoken.R;

/**
 * Dialog on the app's borderless dialog theme; subclasses set their own content view.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // The theme is applied at construction and cannot be changed afterwards.
        super(context, R.style.CustomDialogTheme);
    }

    /**
     * Lets the content fill the window, so the layout itself places and sizes the panel.
     */
    protected void setLayoutParamsMatchParent() {
        Window window = getWindow();
        // Skipped when the dialog has no window.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The changed attributes take effect only once they are set back on the window.
            window.setAttributes(lp);
        }
    }
}
