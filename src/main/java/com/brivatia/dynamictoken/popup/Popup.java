/*
 * Base popup that inflates a layout, sizes the window and then calls the onInitView hook so
 * subclasses can bind their views. The one-argument constructor only stores the context and clears
 * the background, and the layout constructors chain to it first. show remembers the anchor view
 * and pins the window to the top-left corner of the anchor's window.
 */
package com.brivatia.dynamictoken.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Popup extends PopupWindow {
    private View mViewContent;
    private Context mContext;

    public Popup(Context context) {
        super(context);
        setBackgroundDrawable(null);
        mContext = context;
    }

    public Popup(Context context, int layoutId) {
        this(context);
        mViewContent = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mViewContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // This call runs inside the superclass constructor, so a subclass override executes before
        // that subclass's own field initializers and constructor body.
        onInitView(mViewContent);
    }

    public Popup(Context context, int layoutId, int width, int height) {
        this(context);
        mViewContent = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mViewContent);
        setWidth(width);
        setHeight(height);
        onInitView(mViewContent);
    }

    protected View mToken;

    public void show(View token) {
        mToken = token;
        showAtLocation(token, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    // Hook called by the inflating constructors once the content view is set.
    protected void onInitView(View rootView) {

    }


    public View getToken() {
        return mToken;
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        return mViewContent;
    }
}
