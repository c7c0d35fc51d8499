/*
 * Main screen that lists the stored one-time-password accounts, keeps their codes and a countdown
 * in step with the TOTP clock, and hosts the side drawer, the add-account popup and the per-item
 * operation dialog. Data flows from AccountDb into mList, which sortList orders with pinned items
 * first and OtpAdapter renders using codes from OtpProvider. Each edit from the item dialog
 * updates mList, refreshes the adapter and writes the change back to AccountDb. On first use a
 * consent popup must be accepted before requestPermission runs, and requestPermission also starts
 * the banner fetch and a silent upgrade check. A TotpCountdownTask runs only between onResume and
 * onPause, and onDestroy disposes both network subscriptions.
 */
package com.brivatia.dynamictoken.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.adapter.OtpAdapter;
import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.bean.AdverInfo;
import com.brivatia.dynamictoken.bean.DownloadInfo;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.database.AccountDb;
import com.brivatia.dynamictoken.dialog.BottomOperationDialog;
import com.brivatia.dynamictoken.dialog.CheckUpgradeDialog;
import com.brivatia.dynamictoken.dialog.EditorInputDialog;
import com.brivatia.dynamictoken.itemdecoration.SpaceItemDecoration;
import com.brivatia.dynamictoken.otp.OtpProvider;
import com.brivatia.dynamictoken.otp.TotpCountdownTask;
import com.brivatia.dynamictoken.popup.OtpAddPopup;
import com.brivatia.dynamictoken.popup.RequestPermissionPopup;
import com.brivatia.dynamictoken.popup.UserPolicyPermissionPopup;
import com.brivatia.dynamictoken.rxjava.Subscribe;
import com.brivatia.dynamictoken.utils.AdverUtils;
import com.brivatia.dynamictoken.utils.BuildConfig;
import com.brivatia.dynamictoken.utils.DisplayUtils;
import com.brivatia.dynamictoken.utils.DownloadInfoParse;
import com.brivatia.dynamictoken.utils.HttpRequest;
import com.brivatia.dynamictoken.utils.LogUtil;
import com.brivatia.dynamictoken.utils.NetWorkUtil;
import com.brivatia.dynamictoken.utils.SPUtils;
import com.brivatia.dynamictoken.utils.StatusBarUtil;
import com.brivatia.dynamictoken.utils.UIUtils;
import com.brivatia.dynamictoken.utils.Utilities;
import com.brivatia.dynamictoken.utils.WebOperationUtils;
import com.brivatia.dynamictoken.widget.CountdownIndicator;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;

public class MainUIView extends FragmentUI {

    private AccountDb mAccountDb;
    private OtpProvider otpProvider;
    private CountdownIndicator countdownIndicator;
    private OtpAdapter mAdapter;
    private ArrayList<OtpInfo> mList;
    private OtpAddPopup mOtpAddPopup;
    private View mEmptyView;
    private DrawerLayout mDrawerLayout;
    private BottomOperationDialog bottomOperationDialog;
    private EditorInputDialog editorInputDialog;
    private View mView;
    private TextView countDownTime;
    private TotpCountdownTask mTotpCountdownTask;
    private View contentView;
    /**
     * True while an upgrade request is in flight; it is cleared on success in
     * showCheckUpgradeDialog and on failure in the error handler, so a second check is refused
     * until then.
     */
    private boolean isCheck;
    private AdverInfo adverInfo;
    /**
     * Package-private so BannerImageTarget can show the loaded drawable on it.
     */
    ImageView bannerView;

    private Disposable requestBanner;
    private Disposable requestUpgrade;
    private RequestPermissionPopup requestPermissionPopup;
    private UserPolicyPermissionPopup userPolicyPermissionPopup;
    /**
     * Persisted consent flag, read in onCreate; while false the consent popup is shown and
     * permission work is held back.
     */
    private boolean isRequestPermission = false;
    /**
     * Tick interval handed to TotpCountdownTask; each tick redraws the countdown text and
     * indicator.
     */
    private static final long TOTP_COUNTDOWN_REFRESH_PERIOD = 100;
    /**
     * Must match the case in onRequestPermissionsResult, or a denial is never recorded.
     */
    private static final int REQUEST_PHONE_PERMISSION_CODE = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view is built, because initView calls showUserPolicyPopup, which
        // branches on this flag.
        isRequestPermission = SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its listeners, database and adapter setup
        // run once per fragment instance even if the view is requested again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.main_ui_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        showUserPolicyPopup();
        mDrawerLayout = mView.findViewById(R.id.drawer_layout);
        mView.findViewById(R.id.check_time).setOnClickListener(v -> {
            startFragment(CheckTimeUIView.class, null);
        });
        // Each web link first checks for an active network and only shows a toast when there is
        // none, instead of opening a page that cannot load.
        mView.findViewById(R.id.user_policy).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                Bundle mBundle = new Bundle();
                mBundle.putString("TARGET_URL", "http://url.vendor.example/tcaYbc");
                startFragment(TargetWebViewUI.class, mBundle);
            } else {
                showToast(R.string.network_error);
            }
        });
        mView.findViewById(R.id.privacy_remark).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                Bundle mBundle = new Bundle();
                mBundle.putString("TARGET_URL", "http://url.vendor.example/YHdWXr");
                startFragment(TargetWebViewUI.class, mBundle);
            } else {
                showToast(R.string.network_error);
            }
        });
        mView.findViewById(R.id.call_us).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                WebOperationUtils.redirectURL("http://url.vendor.example/ZbYHHt", getActivity());
            } else {
                showToast(R.string.network_error);
            }
        });
        bannerView = mView.findViewById(R.id.banner_view);
        bannerView.setOnClickListener(v -> {
            // Taps are ignored until requestBannerAdver has accepted a banner that carries a
            // target URL.
            if (adverInfo == null || TextUtils.isEmpty(adverInfo.getUrl())) {
                return;
            }
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                WebOperationUtils.redirectURL(adverInfo.getUrl(), getActivity());
            } else {
                showToast(R.string.network_error);
            }
        });
        mView.findViewById(R.id.privacy).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                Bundle mBundle = new Bundle();
                mBundle.putString("TARGET_URL", "http://url.vendor.example/Jtacca");
                startFragment(TargetWebViewUI.class, mBundle);
            } else {
                showToast(R.string.network_error);
            }
        });
        mView.findViewById(R.id.third_sdk).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                Bundle mBundle = new Bundle();
                mBundle.putString("TARGET_URL", "http://url.vendor.example/GbscIb");
                startFragment(TargetWebViewUI.class, mBundle);
            } else {
                showToast(R.string.network_error);
            }
        });
        // The privacy settings entry is hidden unless BuildConfig.hasM() is true, though its click
        // listener is still attached below.
        if (!BuildConfig.hasM()) {
            mView.findViewById(R.id.privacy_settings).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.privacy_settings).setOnClickListener(v -> {
            startFragment(PrivacySettingsUIView.class, null);
        });
        mAccountDb = new AccountDb(getActivity());
        // OtpProvider must exist before the countdown label is set, since that label reads the
        // time step from its TOTP counter.
        otpProvider = new OtpProvider(mAccountDb, getMainActivity().getTotpClock());
        mView.findViewById(R.id.check_upgrade).setOnClickListener(v -> {
            checkUpgrade(false);
        });
        TextView version_info = mView.findViewById(R.id.version);
        version_info.setText(getString(R.string.version, "1.4"));
        countDownTime = mView.findViewById(R.id.count_down_time);
        // Until the countdown task first ticks, the label shows the full time step.
        countDownTime.setText(getString(R.string.count_down_time, otpProvider.getTotpCounter().getTimeStep()));
        countdownIndicator = mView.findViewById(R.id.count_down_view);
        mEmptyView = mView.findViewById(R.id.empty_view);
        RecyclerView recyclerView = mView.findViewById(R.id.recyclerView);
        // Sort and the empty-state check need the list; checkCountView also needs countDownTime,
        // countdownIndicator and mEmptyView, which are looked up above.
        mList = mAccountDb.getAllOtpInfo();
        sortList();
        checkCountView();
        mAdapter = new OtpAdapter(getActivity(), R.layout.otp_item_view, mList, otpProvider);
        mAdapter.setOperationListener(this::doOperation);
        // Tapping an item copies its current code, computed from the stored secret, to the
        // clipboard.
        mAdapter.setOnItemClickListener((viewGroup, view, otpInfo, integer) ->
                UIUtils.CopyClip(String.valueOf(otpProvider.getNextCodeWithSecret(otpInfo.getSecret())), getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(8, getActivity()), DisplayUtils.dp2px(30, getActivity())));
        recyclerView.setAdapter(mAdapter);
    }

    private void showUserPolicyPopup() {
        // Without stored consent the popup is built here but shown later; with consent, permission
        // work starts at once.
        if (!isRequestPermission) {
            contentView = mView.findViewById(R.id.content_view);
            userPolicyPermissionPopup = new UserPolicyPermissionPopup(getActivity());
            userPolicyPermissionPopup.setOnUserPolicyListener(new UserPolicyPermissionPopup.UserPolicyListener() {
                @Override
                public void onAgreePolicy() {
                    // The flag is set in memory and persisted, so neither onResume nor a later
                    // launch shows the consent popup again.
                    isRequestPermission = true;
                    SPUtils.putBoolean("REQUEST_POLICY_PERMISSION", true, getActivity());
                    getApplication().initUmengConfig();
                    // When BuildConfig.hasM() is true an explanation popup comes first, and the
                    // runtime request only starts once the user dismisses it.
                    if (BuildConfig.hasM()) {
                        requestPermissionPopup = new RequestPermissionPopup(getActivity());
                        requestPermissionPopup.show(contentView);
                        requestPermissionPopup.setOnDismissListener(() -> requestPermission());
                    } else {
                        requestPermission();
                    }
                }

                @Override
                public void onCancelPolicy() {
                    // Only the negative button exits the app; the positive button just closes this
                    // dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.g_dialog_title)
                            .setMessage(R.string.policy_cancel_tips)
                            .setNegativeButton(R.string.dialog_not_used_temporarily, (dialog, which) -> {
                                dialog.cancel();
                                MainActivity mainActivity = getMainActivity();
                                if (mainActivity != null) {
                                    mainActivity.exit();
                                }
                            })
                            .setPositiveButton(R.string.dialog_view_agreement, (dialog, which) -> {
                                dialog.cancel();
                            }).show();
                }

                @Override
                public void openPolicyUrl(boolean isUserPolicy) {
                    // The popup is dismissed before navigating; onResume shows it again on return
                    // while consent is still missing.
                    userPolicyPermissionPopup.dismiss();
                    if (NetWorkUtil.hasActiveNet(getActivity())) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("TARGET_URL", isUserPolicy ? "http://url.vendor.example/tcaYbc" : "http://url.vendor.example/Jtacca");
                        startFragment(TargetWebViewUI.class, mBundle);
                    } else {
                        showToast(R.string.network_error);
                    }
                }
            });
            // Posting defers showing the popup until contentView has been attached and laid out,
            // which the popup needs as its anchor.
            contentView.post(() -> showRequestPermissionPopup());
        } else {
            requestPermission();
        }
    }

    private void showRequestPermissionPopup() {
        // Null once consent was already stored, because the popup is only built in the
        // not-yet-agreed branch.
        if (userPolicyPermissionPopup != null) {
            userPolicyPermissionPopup.show(contentView);
        }
    }

    private void requestPermission() {
        LogUtil.e("DynamicToken", "requestPermission >>> ");
        // These run on every call, so the banner fetch and the silent upgrade check happen whether
        // or not the phone-state permission is asked.
        requestBannerAdver();
        checkUpgrade(true);
        long deniedTime = SPUtils.getLong("request_permission_denied", 0L, getActivity());
        // A denial blocks asking for 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours; with no
        // stored denial the default 0 makes the difference exceed that, so asking is allowed.
        boolean canAskAgain = System.currentTimeMillis() - deniedTime > 3 * 60 * 60 * 1000;
        if (canAskAgain) {
            // The phone-state prompt is only considered when hasM() is true and hasQ() is false.
            if (BuildConfig.hasM() && !BuildConfig.hasQ()) {
                if (
                        getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED
                ) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.permission_user_title))
                            .setMessage(R.string.device_info_message)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                getMainActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_PERMISSION_CODE);
                            })
                            .setNegativeButton(R.string.reject, (dialog, which) -> {
                                // Rejecting the explanation dialog counts as a denial and starts
                                // the same three-hour quiet period as a system denial.
                                SPUtils.putLong("request_permission_denied", System.currentTimeMillis(), getActivity());
                            }).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSION_CODE:
                // An empty result array leaves this false, so nothing is stored and the next
                // launch may ask again.
                boolean isDenied = false;
                for (int grantResult : grantResults) {
                    // One denied entry is enough to start the three-hour quiet period.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isDenied = true;
                        break;
                    }
                }
                if (isDenied) {
                    SPUtils.putLong("request_permission_denied", System.currentTimeMillis(), getActivity());
                }
        }
    }

    /**
     * 请求广告推送消息
     */
    private void requestBannerAdver() {
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            // The response is parsed into an AdverInfo and delivered through
            // Subscribe.switchSchedulers; the Disposable is kept so onDestroy can cancel it.
            requestBanner = HttpRequest.getBannerInfo()
                    .flatMap(mResult -> AdverUtils.parseAdverInfo(mResult, getActivity(), true))
                    .compose(Subscribe.switchSchedulers())
                    .subscribe(adverInfo -> {
                                // A banner is accepted only with a non-empty picture URL and an
                                // unexpired date; otherwise adverInfo keeps its previous value and
                                // nothing is loaded.
                                if (!TextUtils.isEmpty(adverInfo.getPicUrl()) && !AdverUtils.exceedExpireDate(adverInfo.getExpireData())) {
                                    // Stored so the banner click handler can open the advertised
                                    // URL.
                                    this.adverInfo = adverInfo;
                                    String picUrl = adverInfo.getPicUrl();
                                    Glide.with(getActivity())
                                            .load(picUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(new BannerImageTarget(this));
                                }
                            },
                            throwable -> {
                                // Failures are only logged; the banner simply stays as it is.
                                LogUtil.i("DynamicToken", "throwable>>>" + throwable.getMessage());
                            }
                    );
        }
    }

    /**
     * 检查版本更新
     */
    private void checkUpgrade(boolean isLaunch) {
        // isLaunch true marks the automatic check from requestPermission, which stays silent;
        // toasts appear only when the user tapped the menu entry.
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            if (!isCheck) {
                // Set before subscribing, so a tap while the request is pending hits the else
                // branch and gets the in-progress toast.
                isCheck = true;
                requestUpgrade = HttpRequest.checkUpgrade()
                        .map(DownloadInfoParse::parseDownloadInfo)
                        .compose(Subscribe.switchSchedulers())
                        .subscribe(downloadInfo -> showCheckUpgradeDialog(downloadInfo, isLaunch),
                                throwable -> {
                                    isCheck = false;
                                    if (!isLaunch) {
                                        showToast(R.string.check_upgrade_fail);
                                    }
                                });
            } else {
                if (!isLaunch) {
                    showToast(R.string.is_check_upgrade);
                }
            }
        } else {
            if (!isLaunch) {
                showToast(R.string.network_error);
            }
        }
    }

    /**
     * 显示版本更新弹窗
     */
    private void showCheckUpgradeDialog(DownloadInfo info, boolean isLaunch) {
        // Cleared first, so a new check is possible whether or not a dialog follows.
        isCheck = false;
        // A null result or one without an upgrade counts as already up to date; the toast is shown
        // only for a manual check.
        if (info != null && info.isUpgrade()) {
            CheckUpgradeDialog mDialog = new CheckUpgradeDialog(getActivity());
            // Confirming opens the app store page for this app's package name.
            mDialog.setOnConfirmListener((dialog, which) -> UIUtils.OpenMarket(getActivity(), getActivity().getPackageName()));
            mDialog.setCheckUpgradeInfo(info);
            mDialog.show();
        } else {
            if (!isLaunch) {
                showToast(R.string.current_new_version);
            }
        }
    }

    private void doOperation(final OtpInfo otpInfo) {
        // One dialog is reused for all items; the listener is replaced on every call, so its
        // actions apply to the item tapped last.
        if (bottomOperationDialog == null) {
            bottomOperationDialog = new BottomOperationDialog(getActivity());
        }
        // The dialog is told the current pinned state before it is shown.
        bottomOperationDialog.setTop(otpInfo.isTop());
        bottomOperationDialog.setOnOperationListener(new BottomOperationDialog.IOperationListener() {
            @Override
            public void doOperationTop() {
                operationToTop(otpInfo);
            }

            @Override
            public void doOperationDelete() {
                operationDelete(otpInfo);
            }

            @Override
            public void doOperationLabel() {
                operationLabel(otpInfo);
            }
        });
        bottomOperationDialog.show();
    }

    /**
     * 置顶
     */
    private void operationToTop(final OtpInfo otpInfo) {
        String message = getString((otpInfo.isTop())
                ? R.string.to_cancel_top_message
                : R.string.to_top_message);
        showCustomDialog(message, (dialog, which) -> {
            // Runs only after the user confirms; the index is taken before the state change, and
            // the list is re-sorted afterwards so the item moves to its new place.
            int index = mList.indexOf(otpInfo);
            otpInfo.setTop(!otpInfo.isTop());
            // The pin time is refreshed on both pinning and unpinning; among pinned items
            // compareOtp uses it to put the most recently pinned first.
            otpInfo.setTopTime(String.valueOf(System.currentTimeMillis()));
            mList.set(index, otpInfo);
            sortList();
            mAdapter.setDataAndRefresh(mList);
            // The database is updated after the UI, with the same object that now sits in mList.
            mAccountDb.updateOtpInfo(otpInfo);

        });
    }

    /**
     * 删除
     */
    private void operationDelete(final OtpInfo otpInfo) {
        showCustomDialog(getString(R.string.delete_otp_title),
                getString(R.string.delete_otp_message),
                getString(R.string.confirm),
                (mDialog, mWhich) -> {
                    // After removal checkCountView switches to the empty view if this was the last
                    // item; the database row is found by the item's insert time.
                    mList.remove(otpInfo);
                    mAdapter.setDataAndRefresh(mList);
                    checkCountView();
                    mAccountDb.deleteOtp(otpInfo.getInsertTime());
                });
    }

    /**
     * 获取修改备注名
     */
    private void operationLabel(final OtpInfo otpInfo) {
        // Reused like the operation dialog; the label listener is replaced on each call so it
        // captures this item.
        if (editorInputDialog == null) {
            editorInputDialog = new EditorInputDialog(getActivity());
        }
        editorInputDialog.setLabelInfo(otpInfo.getLabel());
        editorInputDialog.setOnLabelSettingListener(label -> {
            // The edited label keeps the item's position, so no re-sort is needed here.
            int index = mList.indexOf(otpInfo);
            otpInfo.setLabel(label);
            mList.set(index, otpInfo);
            mAdapter.setDataAndRefresh(mList);
            mAccountDb.updateOtpInfo(otpInfo);
        });
        editorInputDialog.show();
    }

    /**
     * 对OTP集合进行排序，置顶的排在前面
     */
    private void sortList() {
        // Pinned items come before unpinned ones, and items in the same group fall through to
        // compareOtp; e.g. unpinned A and pinned B give B, A.
        Collections.sort(mList, (o1, o2) -> {
            if (o1.isTop() && !o2.isTop()) {
                return -1;
            } else if (!o1.isTop() && o2.isTop()) {
                return 1;
            } else {
                return compareOtp(o1, o2);
            }
        });
    }

    /**
     * 按置顶时间（均置顶时）或添加时间倒序比较
     */
    private int compareOtp(OtpInfo o1, OtpInfo o2) {
        // Insert time is the default key; pin time replaces it only when both items are pinned and
        // both have a non-empty pin time.
        String o2Time = o2.getInsertTime();
        String o1Time = o1.getInsertTime();
        if (o1.isTop() && o2.isTop()
                && !TextUtils.isEmpty(o1.getTopTime())
                && !TextUtils.isEmpty(o2.getTopTime())) {
            o2Time = o2.getTopTime();
            o1Time = o1.getTopTime();
        }
        // Strings are compared in reverse lexicographic order, so the larger string comes first,
        // e.g. "20" before "19".
        return o2Time.compareTo(o1Time);
    }

    @Override
    protected boolean onLeftClick() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
        return true;
    }

    private void stopTotpCountdownTask() {
        if (mTotpCountdownTask != null) {
            mTotpCountdownTask.stop();
            mTotpCountdownTask = null;
        }
    }

    @Override
    protected boolean onRightClick() {
        if (mOtpAddPopup == null) {
            mOtpAddPopup = new OtpAddPopup(getActivity());
        }
        // The listener is set again on every open even though the popup is reused.
        mOtpAddPopup.setGenerationListener(new OtpAddPopup.IGenerationListener() {

            @Override
            public void onScanType() {
                generationOtp(true);
            }

            @Override
            public void onInputType() {
                generationOtp(false);
            }
        });
        mOtpAddPopup.setOnDismissListener(() -> setWindowAlpha(false));
        // The popup sits 175 dp in from the right edge of this view; its vertical offset is the
        // status bar height plus 55 dp.
        int x = DisplayUtils.dp2px(55, getActivity());
        int statusHeight = DisplayUtils.getStatusBarHeight(getActivity());
        mOtpAddPopup.showAtLocation(
                mView,
                Gravity.TOP | Gravity.START,
                getView().getWidth() - DisplayUtils.dp2px(175, getActivity()),
                statusHeight + x
        );
        // The window is dimmed while the popup is open; the dismiss listener above restores full
        // opacity.
        setWindowAlpha(true);
        return true;
    }

    private void generationOtp(boolean isScanType) {
        Bundle bundle = new Bundle();
        // The current list is passed on, so the add and scan screens can see the existing
        // accounts.
        bundle.putSerializable("OTP_INFOS", mList);
        startFragment(isScanType ? ScanUIView.class : OtpAddUIView.class, bundle);
    }

    private void setWindowAlpha(boolean isAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // 0.7 dims the window while a popup is open; 1 is fully opaque.
        lp.alpha = (isAlpha) ? 0.7f : 1f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries an OtpInfo changes anything; a cancelled or empty result is
        // ignored.
        if (data != null) {
            OtpInfo otpInfo = (OtpInfo) data.getSerializable("OTP_INFO");
            if (otpInfo != null) {
                mAccountDb.insertOtpInfo(otpInfo);
                // The list is reloaded from the database rather than appended to, then sorted, so
                // the new item lands in its proper place; the adapter is given the new list
                // instance.
                mList = mAccountDb.getAllOtpInfo();
                sortList();
                checkCountView();
                mAdapter.setDataAndRefresh(mList);
                showToast(R.string.secret_add_success);
            }
        }
    }


    private void checkCountView() {
        // INVISIBLE rather than GONE keeps the countdown's layout space while the list is empty.
        countDownTime.setVisibility(isEmptyList() ? View.INVISIBLE : View.VISIBLE);
        countdownIndicator.setVisibility(isEmptyList() ? View.INVISIBLE : View.VISIBLE);
        mEmptyView.setVisibility(isEmptyList() ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isEmptyList() {
        // Treats a list that has not been loaded yet the same as an empty one.
        return mList == null || mList.size() <= 0;
    }

    @Override
    protected void setStatusBar(View mView) {
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        StatusBarUtil.setTranslucentForDrawerLayout(getActivity(), mDrawerLayout, 0);
        StatusBarUtil.setLightMode(getActivity());
    }

    private void updateCodesAndStartTotpCountdownTask() {
        // Any previous task is stopped first, so only one countdown updates the views at a time.
        stopTotpCountdownTask();
        mTotpCountdownTask = new TotpCountdownTask(otpProvider.getTotpCounter(), otpProvider.getTotpClock(),
                TOTP_COUNTDOWN_REFRESH_PERIOD);
        mTotpCountdownTask.setListener(new TotpCountdownTask.Listener() {
            @Override
            public void onTotpCountdown(long timeMillis) {
                // Fired every tick with the time left until the next code.
                setTotpCountdownPhaseFromTimeTillNextValue(timeMillis);
            }

            @Override
            public void onTotpCounterValueChanged() {
                // Fired when the time step rolls over and new codes become valid.
                refreshVerificationCodes();
            }
        });

        mTotpCountdownTask.startAndNotifyListener();
    }

    private void setTotpCountdownPhaseFromTimeTillNextValue(long timeTillNextValueMillis) {
        // The phase is the fraction of the step still left; e.g. 15000 ms left of a step that
        // converts to 30000 ms gives 0.5.
        countDownTime.setText(getString(R.string.count_down_time, (Utilities.millisToSeconds(timeTillNextValueMillis) + 1)));
        setTotpCountdownPhase(
                ((double) timeTillNextValueMillis)
                        / Utilities.secondsToMillis(otpProvider.getTotpCounter().getTimeStep())
        );
    }

    private void setTotpCountdownPhase(double phase) {
        countdownIndicator.setPhase(phase);
    }

    private void refreshVerificationCodes() {
        // Redrawing every row makes the adapter ask OtpProvider for the codes of the new step.
        mAdapter.notifyDataSetChanged();
        // At a rollover the indicator resets to a full step and the label to the full time step.
        setTotpCountdownPhase(1.0);
        countDownTime.setText(getString(R.string.count_down_time, otpProvider.getTotpCounter().getTimeStep()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Codes only tick while the screen is in the foreground, matching the stop in onPause.
        updateCodesAndStartTotpCountdownTask();
        // Shows the consent popup again after returning from a policy page if consent is still
        // missing.
        if (!isRequestPermission) {
            if (userPolicyPermissionPopup != null) {
                showRequestPermissionPopup();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No need to refresh codes in background
        stopTotpCountdownTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the banner and upgrade subscriptions, so their callbacks do not reach this
        // fragment after it is destroyed.
        Subscribe.disposable(requestBanner, requestUpgrade);
    }
}
