package com.brivatia.dynamictoken.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.utils.StatusBarUtil;
import com.brivatia.dynamictoken.utils.ToastUtils;

/**
 * A page of the LocalManager stack: a fragment-like unit with its own view and lifecycle, driven by
 * LocalManager and MainActivity. The title bar's left button goes back, its right button calls
 * onRightClick.
 */
public abstract class FragmentUI {
    /**
     * The page's root view, set by LocalManager from prepareView.
     */
    View mView;
    /**
     * Null until onAttach; getString, dialogs, startFragment and the other methods that use the
     * activity throw before then.
     */
    private MainActivity mActivity;
    private Bundle mArguments;
    private Handler mMainHandler;

    public void onAttach(MainActivity activity) {
        mActivity = activity;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Builds the page's view and joins the title bar's buttons, if the layout has them.
     */
    View prepareView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView must not return null, since the button lookups below read from it.
        View view = onCreateView(inflater, container, savedInstanceState);
        // Each title bar button is optional and is wired only when the layout has it.
        View left = view.findViewById(R.id.g_headtitle_left_button);
        if (left != null) {
            left.setOnClickListener(v -> onLeftClick());
        }
        View right = view.findViewById(R.id.g_headtitle_right_button);
        if (right != null) {
            right.setOnClickListener(v -> onRightClick());
        }
        // Runs on every view creation, after the buttons are wired; override setStatusBar to
        // change the styling.
        setStatusBar(view);
        return view;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    /**
     * Results handed back by the page above through backFragment.
     */
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Separate from the Bundle overload above; overriding one does not catch calls to the other.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The defaults return false: the page adds no menu and handles no item.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * @return true when the page handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return true when the page consumed the touch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Called when another page is started over this one.
     */
    public void onFragmentUIChange() {
    }

    public View getView() {
        return mView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public MainActivity getMainActivity() {
        return mActivity;
    }

    public DynamicTokenApplication getApplication() {
        // Throws ClassCastException unless the app's Application class is DynamicTokenApplication.
        return (DynamicTokenApplication) mActivity.getApplication();
    }

    public String getString(int resId, Object... formatArgs) {
        // With no arguments the plain lookup is used, so a string containing '%' is not passed to
        // the formatter.
        return formatArgs.length == 0 ? mActivity.getString(resId) : mActivity.getString(resId, formatArgs);
    }

    public Handler getMainHandler() {
        // Created on first use and reused afterwards.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    public void startFragment(Class<? extends FragmentUI> cls, Bundle args) {
        startFragment(cls, args, false);
    }

    /**
     * @param isClear true drops this page from the stack once the new one is shown.
     */
    public void startFragment(Class<? extends FragmentUI> cls, Bundle args, boolean isClear) {
        // The current page is passed so LocalManager knows which page started the new one.
        mActivity.getLocalManager().startFragment(cls, args, this, isClear);
    }

    public void backFragment(Bundle results) {
        // results may be null, as onLeftClick passes.
        mActivity.getLocalManager().backFragment(results, this);
    }

    public void showToast(int resId) {
        ToastUtils.showToastCenter(getString(resId), mActivity);
    }

    public AlertDialog showCustomDialog(String message, DialogInterface.OnClickListener confirmListener) {
        return showCustomDialog(getString(R.string.g_dialog_title), message, getString(R.string.confirm), confirmListener);
    }

    /**
     * A dialog with a cancel button and a confirm button that runs confirmListener.
     */
    public AlertDialog showCustomDialog(String title, String message, String confirmText,
                                        DialogInterface.OnClickListener confirmListener) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    public AlertDialog showConfirmDialog(String message) {
        return showConfirmDialog(getString(R.string.g_dialog_title), message);
    }

    public AlertDialog showConfirmDialog(String title, String message) {
        // With a null listener the confirm button only closes the dialog.
        return showConfirmDialog(title, message, null);
    }

    /**
     * A dialog with one confirm button.
     */
    public AlertDialog showConfirmDialog(String title, String message, DialogInterface.OnClickListener confirmListener) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, confirmListener)
                .show();
    }

    public void hideSoftInput() {
        View focus = mActivity.getCurrentFocus();
        // There is nothing to hide when no view has focus.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setLightMode() {
        StatusBarUtil.setLightMode(mActivity);
    }

    /**
     * Styles the status bar for this page; by default dark icons on a light bar.
     */
    protected void setStatusBar(View mView) {
        setLightMode();
    }

    /**
     * The title bar's left button; goes back by default.
     */
    protected boolean onLeftClick() {
        // Passes no results to the page below.
        backFragment(null);
        return true;
    }

    /**
     * The title bar's right button.
     */
    protected boolean onRightClick() {
        // Does nothing by default; pages with a right button override it.
        return false;
    }
}
