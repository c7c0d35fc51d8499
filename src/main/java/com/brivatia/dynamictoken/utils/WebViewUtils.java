/*
 * Configures WebViews: a per-package data directory suffix, and one settings setup that the
 * overloads build on, adding a JavaScript bridge object when a callback is given.
 */
package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {
    public static void setDataSuffix(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android accepts the suffix only before the first WebView in the process is
                // created; a later call throws IllegalStateException, which the catch absorbs.
                WebView.setDataDirectorySuffix(context.getPackageName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSetting(WebView webView, BaseWebViewCallBack baseWebViewCallBack) {
        // Pages reach the callback as window.messageHandlers unless another name is passed.
        loadSetting(webView, baseWebViewCallBack, "messageHandlers");
    }

    public static void loadSetting(WebView webView, BaseWebViewCallBack callBack, String name) {
        loadSetting(webView);
        // Exposes the callback's @JavascriptInterface methods to page scripts, relying on
        // JavaScript being enabled by the setup just before.
        webView.addJavascriptInterface(callBack, name);
    }

    public static void loadSetting(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String appCacheDir = webView.getContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setDatabasePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Offline uses LOAD_CACHE_ELSE_NETWORK, so cached pages still load.
        if (NetWorkUtil.hasActiveNet(webView.getContext())) {
            // The cache mode is picked once here; a later change in connectivity does not update
            // it.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setUserAgentString(UIUtils.getUserAgent());
        CookieManager.getInstance().setAcceptCookie(true);
        // File access stays on, but pages loaded from file URLs cannot read other files or content
        // from any other origin.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
    }
}
