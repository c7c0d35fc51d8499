package com.brivatia.dynamictoken.base;

import android.app.Application;

import com.brivatia.dynamictoken.utils.SPUtils;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.nohttp.NoHttp;

/**
 * The app's Application: sets up the HTTP client at start; analytics start only once the user has
 * agreed to the policy, and then at every later start.
 */
public class DynamicTokenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this);
        // Defaults to false, so on a first start before agreement analytics are not initialised.
        if (SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, this)) {
            initUmengConfig();
        }
    }

    public void initUmengConfig() {
        UMConfigure.init(this, "Android");
    }
}
