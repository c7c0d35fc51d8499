/*
 * Single-line input dialog for editing a label. setLabelInfo prefills the text and moves the
 * cursor to its end. When confirm is tapped, the listener's generationLabel receives the current
 * text and the dialog is cancelled; the cancel button closes it with no callback.
 */
package com.brivatia.dynamictoken.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.utils.LogUtil;

public class EditorInputDialog extends BaseDialog {
    private View mView;
    private EditText labelInfo;
    private ILabelSettingListener mListener;

    public EditorInputDialog(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.editor_input_dialog, null);
        mView.findViewById(R.id.cancel).setOnClickListener(view -> cancel());
        labelInfo = mView.findViewById(R.id.label_info);
        mView.findViewById(R.id.confirm).setOnClickListener(view -> {
            // The raw text is passed on unchanged, including an empty string or surrounding
            // spaces; any checks are up to the listener.
            String labelInfoStr = labelInfo.getText().toString();
            if (mListener != null) {
                mListener.generationLabel(labelInfoStr);
            }
            cancel();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(true);
        setLayoutParamsMatchParent();
    }

    public void setLabelInfo(String info) {
        if (labelInfo != null) {
            labelInfo.setText(info);
            // The cursor is moved only for non-empty text, e.g. "Work" puts it at index 4.
            if(!TextUtils.isEmpty(info)){
                setSelection(info.length());
            }
        }
    }

    /**
     * Any exception from setSelection is logged and swallowed, so prefilling the label never
     * throws to the caller.
     */
    private void setSelection(int index) {
        try {
            labelInfo.setSelection(index);
        } catch (Exception e) {
            LogUtil.i("DynamicToken", "selSelection" + e.getMessage());
        }
    }

    public void setOnLabelSettingListener(ILabelSettingListener listener) {
        mListener = listener;
    }

    public interface ILabelSettingListener {
        /**
         * 标签生成接口
         *
         * @param labelInfo 标签内容信息
         */
        void generationLabel(String labelInfo);
    }
}
