/*
 * Hosts the app's page stack. onCreate sets FLAG_SECURE, stores the context, starts the log thread
 * and sets the WebView data suffix, then builds a LocalManager on the main content container and
 * starts SplashUI without animation. After that, lifecycle, menu, result, permission, touch and
 * back events go to the page on top of the LocalManager stack, so pages below the top receive none
 * of them.
 */
package com.brivatia.dynamictoken.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.holder.ContextHolder;
import com.brivatia.dynamictoken.otp.TotpClock;
import com.brivatia.dynamictoken.ui.SplashUI;
import com.brivatia.dynamictoken.utils.LogManager;
import com.brivatia.dynamictoken.utils.WebViewUtils;

public class MainActivity extends AppCompatActivity {
    private LocalManager mLocalManager;
    private TotpClock totpClock;
    LogManager mLogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the LocalManager is built, because its constructor
        // looks up R.id.app_main_content in it.
        setContentView(R.layout.activity_main);
        forbidScreen();
        ContextHolder.initContext(this);
        mLogManager = new LogManager(this, LogManager.ClientName);
        mLogManager.setTag(LogManager.LocalSocketTag);
        mLogManager.startLogThread();
        WebViewUtils.setDataSuffix(this);
        mLocalManager = new LocalManager(this, R.id.app_main_content);
        // A null targetUi is accepted here because the stack is still empty.
        mLocalManager.startFragment(SplashUI.class, null, LocalManager.ANIMATION_NONE, null, false);

    }

    /**
     * FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
     */
    private void forbidScreen() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super is still called, but whenever a page is shown, that page's answer replaces the
     * activity's default; the two menu methods below work the same way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supReturn = super.onCreateOptionsMenu(menu);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            return currentUI.onCreateOptionsMenu(menu);
        }
        return supReturn;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean supReturn = super.onPrepareOptionsMenu(menu);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            return currentUI.onPrepareOptionsMenu(menu);
        }
        return supReturn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superReturn = super.onOptionsItemSelected(item);
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            return currentUI.onOptionsItemSelected(item);
        }
        return superReturn;
    }

    /**
     * The top page first gets a chance to consume back by returning true. Otherwise, with two or
     * more pages the top one is popped with the default left push animation and no result. With a
     * single page an exit confirmation appears, and with no pages nothing happens.
     */
    @Override
    public void onBackPressed() {
        int fragmentUICount = mLocalManager.getFragmentUiCount();
        if (fragmentUICount > 1) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null && !currentUI.onBackPressed()) {
                mLocalManager.backFragment(null, currentUI);
            }
        } else if (fragmentUICount == 1) {
            FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (currentUI != null && !currentUI.onBackPressed()) {
                showExitDialog();
            }
        }

    }


    /**
     * Confirm finishes the activity through exit; cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_tips);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            exit();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }


    /**
     * Created on the first call and reused for the activity's lifetime.
     */
    public TotpClock getTotpClock() {
        if (totpClock == null) {
            totpClock = new TotpClock(this);
        }
        return totpClock;
    }

    /**
     * Forwarding reaches only the top page, because LocalManager stops each covered page when a
     * new one is pushed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            currentUI.onStop();
        }
    }

    /**
     * The top page sees each touch first, and the normal view dispatch runs only when it returns
     * false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        FragmentUI currentUI = mLocalManager.getCurrentUI();
        if (currentUI != null) {
            handled = currentUI.dispatchTouchEvent(ev);
        }
        return (!handled) ? super.dispatchTouchEvent(ev) : handled;
    }

    public LocalManager getLocalManager() {
        return mLocalManager;
    }


    /**
     * LocalManager calls this after each page change. Invalidating the menu makes the activity
     * rebuild it through the forwarding above, from the new top page.
     */
    protected void onFragmentChanged(FragmentUI oldUI, FragmentUI newUI) {
        supportInvalidateOptionsMenu();
    }


    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocalManager.getCurrentUI().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
