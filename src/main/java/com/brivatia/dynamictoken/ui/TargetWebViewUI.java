/*
 * Fragment that shows a web page whose URL arrives under "TARGET_URL" and relies on
 * BaseWebViewFragment callbacks for title and loading state. initView shows a progress dialog
 * before initConfig starts loading, handPageFinish dismisses it, and handViewTitle puts the page
 * title in the header.
 */
package com.brivatia.dynamictoken.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.BaseWebViewFragment;

/**
 * description : redirect target webview page
 */
public class TargetWebViewUI extends BaseWebViewFragment {
    private TextView mTitle;
    private String url;
    private WebView mWebView;
    private View mView;
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // url stays null when the fragment has no arguments and is passed to initConfig
            // unchanged.
            url = getArguments().getString("TARGET_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.base_common_webview, container, false);
            initView();
        }
        return mView;
    }


    private void initView() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        mWebView = mView.findViewById(R.id.webView);
        mTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        // The dialog is shown before initConfig so that it covers the whole first load.
        showLoadingView();
        initConfig(mWebView, url);
    }

    @Override
    protected void handViewTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    protected void handPageFinish() {
        // The base handling runs before the loading dialog is dismissed.
        super.handPageFinish();
        dismissLoadingView();
    }

    private void showLoadingView() {
        progressDialog.show();
    }

    private void dismissLoadingView() {
        progressDialog.dismiss();
    }
}
