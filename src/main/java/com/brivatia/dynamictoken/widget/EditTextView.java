/*
 * Text field with one right-hand icon in a clear, correct or error state, which empties its text
 * when the clear icon is tapped. The state is the level stored on deleteDrawable: setDrawable
 * writes it, and onTouchEvent and onFocusChanged read it. While the field has focus, the text
 * watcher and the focus handling force the clear state and show the icon only for non-empty text.
 * A correct or error icon set by a caller is therefore replaced as soon as the user focuses the
 * field or types.
 */
package com.brivatia.dynamictoken.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivatia.dynamictoken.R;
import com.yanzhenjie.nohttp.tools.ResCompat;

public class EditTextView extends AppCompatEditText {
    public static final int DRAWABLE_LEVEL_DELETE = 0;
    public static final int DRAWABLE_LEVEL_RIGHT = 1;
    public static final int DRAWABLE_LEVEL_ERROR = 2;
    /**
     * 空
     */
    public static final int DRAWABLE_LEVEL_NULL = 3;
    private static final String TAG = "EditTextView";
    /**
     * 删除图标
     */
    private Drawable deleteDrawable;
    /**
     * 当前上下文
     */
    private final Context mContext;
    /**
     * Reused hit-test rectangle, so no allocation happens on each touch.
     */
    private final Rect mTempRect = new Rect();
    /**
     * Mirrors the focus state set in onFocusChanged; it gates both the text watcher and
     * tap-to-clear.
     */
    private boolean isFocus = false;

    public EditTextView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        deleteDrawable = ResCompat.getDrawable(R.drawable.delete);
        // Starts with no icon; one appears only after focus or a setDrawable call.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing while focused turns any correct or error icon back into the clear state;
                // changes made while unfocused leave the icon alone.
                if (isFocus) {
                    setDrawable(DRAWABLE_LEVEL_DELETE);
                }
            }
        });
    }

    /**
     * 设置右侧图标的状态
     *
     * @param level 0 删除 1 正确 2 错误 3 空
     */
    public void setDrawable(int level) {
        switch (level) {
            case DRAWABLE_LEVEL_DELETE: {
                deleteDrawable.setLevel(DRAWABLE_LEVEL_DELETE);
                // Shows the clear icon only when there is text; the setText("") from the tap
                // handler arrives here and removes it.
                if (length() >= 1 && !"".equals(getText().toString())) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            }
            case DRAWABLE_LEVEL_RIGHT: {
                deleteDrawable.setLevel(DRAWABLE_LEVEL_RIGHT);
                setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
                break;
            }
            case DRAWABLE_LEVEL_ERROR: {
                deleteDrawable.setLevel(DRAWABLE_LEVEL_ERROR);
                setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
                break;
            }
            // Hides the icon without changing the stored level, so the touch and focus logic still
            // see the previous state; unknown levels do nothing.
            case DRAWABLE_LEVEL_NULL: {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (deleteDrawable.getLevel() == DRAWABLE_LEVEL_DELETE && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            // The hit area reaches past the icon. For a 300x40 view and a 20x20 icon it spans x
            // 260 to 320 and y -20 to 80.
            mTempRect.set(0, 0, getWidth(), getHeight() * 2);
            mTempRect.left = mTempRect.right - deleteDrawable.getIntrinsicWidth() * 2;
            mTempRect.top = -deleteDrawable.getIntrinsicHeight();
            mTempRect.right = getWidth() + deleteDrawable.getIntrinsicWidth();
            //点击删除图标区域时清空文本
            if (mTempRect.contains(eventX, eventY) && isFocus) {
                Log.d(TAG, "setText");
                setText("");
            }
        }
        // The superclass still runs after a clear, so the touch keeps its normal handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        isFocus = focused;
        if (focused) {
            // Both branches end at the clear level and show the icon only when there is text.
            if (deleteDrawable.getLevel() == DRAWABLE_LEVEL_DELETE) {
                if (length() > 0) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
                }
            } else {
                deleteDrawable.setLevel(DRAWABLE_LEVEL_DELETE);
                if (length() > 0) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
                }
            }
        } else {
            // Losing focus hides only the clear icon; a correct or error icon stays visible.
            if (deleteDrawable.getLevel() == DRAWABLE_LEVEL_DELETE) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
