/*
 * Splash fragment that decides how long to wait before replacing itself with MainUIView. If the
 * "REQUEST_POLICY_PERMISSION" preference is unset, it leaves after 200 ms. Otherwise, with a
 * network connection, a cached AdverInfo that has not expired and has a picture URL gets a
 * 2-second fallback jump and an image load after 1 second; any other case waits 1 second. A loaded
 * image resets the timer to 3 seconds and shows the skip button, and a failed load jumps at once.
 * Timed jumps go through MSG_JUMP_TO_MAIN on mHandler, and removeMsg clears them and disposes the
 * delayed load, so jumpToMain and onDestroy cancel whatever was still scheduled.
 */
package com.brivatia.dynamictoken.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.bean.AdverInfo;
import com.brivatia.dynamictoken.rxjava.Subscribe;
import com.brivatia.dynamictoken.utils.AdverUtils;
import com.brivatia.dynamictoken.utils.LogUtil;
import com.brivatia.dynamictoken.utils.NetWorkUtil;
import com.brivatia.dynamictoken.utils.SPUtils;
import com.brivatia.dynamictoken.utils.StatusBarUtil;
import com.brivatia.dynamictoken.utils.WebOperationUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * description : Splash View
 */
public class SplashUI extends FragmentUI {
    private static final int MSG_JUMP_TO_MAIN = 1;
    private View mView;
    private View skipView;
    private Handler mHandler;
    private ImageView imageView;
    private AdverInfo adverInfo;
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Messages are handled on the main looper, so jumpToMain runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_JUMP_TO_MAIN) {
                    jumpToMain();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.splash_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        boolean isRequestedTargetPermission = SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, getActivity());
        skipView = mView.findViewById(R.id.tv_main_skip_ad);
        skipView.setOnClickListener(v -> jumpToMain());
        imageView = mView.findViewById(R.id.iv_main);
        imageView.setOnClickListener(v -> {
            // The link is opened only when there is a URL and an active network, but a tap always
            // moves on to the main screen.
            if (adverInfo != null && !TextUtils.isEmpty(adverInfo.getUrl()) && NetWorkUtil.hasActiveNet(getActivity())) {
                WebOperationUtils.redirectURL(adverInfo.getUrl(), getActivity());
            }
            jumpToMain();
        });
        if (isRequestedTargetPermission) {
            requestAdverInfo();
        } else {
            // This jump is posted on getMainHandler rather than mHandler, so removeMsg does not
            // cancel it.
            getMainHandler().postDelayed(() -> {
                jumpToMain();
            }, 200);
        }
    }

    private void requestAdverInfo() {
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            adverInfo = (AdverInfo) SPUtils.getObject("ADVER_INFO", getActivity());
            LogUtil.i("DynamicToken", "adverInfo>>>>>" + adverInfo);
            if (adverInfo != null && !AdverUtils.exceedExpireDate(adverInfo.getExpireData()) && !TextUtils.isEmpty(adverInfo.getPicUrl())) {
                // The 2-second fallback leaves the splash even if the image never finishes
                // loading.
                mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, 2000);
                String picUrl = adverInfo.getPicUrl();
                // The load is delayed by 1 second and kept in disposable so removeMsg can cancel
                // it if the page leaves first.
                disposable = Flowable.just(1).delay(1, TimeUnit.SECONDS).compose(Subscribe.switchSchedulers()).subscribe(integer -> {
                    loadAdver(picUrl);
                });
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, 1000);
            }
            // The request is made after the cached value has been read, in both the ad and no-ad
            // branches, whenever a network is active.
            AdverUtils.getAdverInfo(getActivity());
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, 1000);
        }
    }

    private void loadAdver(String url) {
        Glide.with(getActivity()).load(url)
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtil.i("DynamicToken", "e>>>>>" + (e != null ? e.getMessage() : null));
                        jumpToMain();
                        // Returning false lets Glide carry on with its default failure handling
                        // after the jump.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // This replaces the 2-second fallback with 3 seconds of display from the
                        // moment the image appears; for example, an image ready at 1.4 s leads to
                        // a jump at about 4.4 s.
                        removeMsg();
                        mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, 3000);
                        skipView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }

    private void jumpToMain() {
        // Clearing pending messages first keeps a later timer from calling jumpToMain a second
        // time.
        removeMsg();
        startFragment(MainUIView.class, null, true);
    }

    @Override
    protected void setStatusBar(View statusBar) {
        // The status bar is made fully translucent so the splash image can reach the top edge.
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMsg();
    }

    private void removeMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_JUMP_TO_MAIN);
        }
        Subscribe.disposable(disposable);
    }
}
