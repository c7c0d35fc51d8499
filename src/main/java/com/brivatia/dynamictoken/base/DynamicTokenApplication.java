package com.brivatia.dynamictoken.base;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.nohttp.NoHttp;

/**
 * The app's Application: sets up the HTTP client at start; analytics start only once the user has
 * agreed to the policy.
 */
public class DynamicTokenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this);
    }

    public void initUmengConfig() {
        UMConfigure.init(this, "Android");
    }
}
