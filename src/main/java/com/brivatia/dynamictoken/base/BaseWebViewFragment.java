/*
 * Sets up a WebView for a page: applies the WebViewUtils settings, sends each received title to
 * handViewTitle and each finished load to handPageFinish, then loads the URL.
 */
package com.brivatia.dynamictoken.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivatia.dynamictoken.utils.WebViewUtils;

/**
 * A page that shows a web page in a WebView and reports its title and the end of loading.
 */
public abstract class BaseWebViewFragment extends FragmentUI {

    protected void initConfig(WebView webView, String url) {
        WebViewUtils.loadSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handPageFinish();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                handViewTitle(title);
            }
        });
        // Both clients are attached before loading so that the first page's title and finish reach
        // the page's hooks.
        webView.loadUrl(url);
    }

    protected abstract void handViewTitle(String title);

    /**
     * Does nothing by default; a subclass overrides it to act when a load ends.
     */
    protected void handPageFinish() {
    }
}
