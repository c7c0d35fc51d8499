package com.brivatia.dynamictoken.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Status bar styling of the pages.
 */
public class StatusBarUtil {

    /**
     * Draws the page under a status bar of the given alpha (0 clear, 255 black); needOffsetView,
     * if any, is pushed below the bar.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        // The translucent flag draws its own tint and ignores setStatusBarColor, so it is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces all earlier flags, so setLightMode must run after this, not before.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Black at the given alpha: 112 gives about 44% opacity.
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        if (needOffsetView != null) {
            // Adds to the current padding, so calling twice on the same view pushes it down twice.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                    needOffsetView.getPaddingTop() + DisplayUtils.getStatusBarHeight(activity),
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }

    /**
     * Lets the drawer's pages reach under the status bar, keeping the content below it.
     */
    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int statusBarAlpha) {
        setTranslucentForImageView(activity, statusBarAlpha, null);
        drawerLayout.setFitsSystemWindows(false);
        // Only the content child takes the insets; the drawer itself reaches under the bar.
        drawerLayout.getChildAt(0).setFitsSystemWindows(true);
        drawerLayout.setClipToPadding(false);
    }

    /**
     * Dark status bar icons, for light pages.
     */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs the flag in to keep earlier flags; it has effect from Android 6.0.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
