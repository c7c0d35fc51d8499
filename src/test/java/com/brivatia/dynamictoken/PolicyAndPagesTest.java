/*
 * Drives the first-run policy popup and the drawer's pages through MainActivity. It covers
 * agreeing, cancelling, both agreement links, web pages with title and loading dialog, the
 * no-network guard and the privacy settings page. Helpers wait for the popup, click inside a popup
 * and read the URL a web page loaded. Each click idles the main looper so posted work runs before
 * the checks.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.idle;
import static com.brivatia.dynamictoken.AppTestSupport.lastToast;
import static com.brivatia.dynamictoken.AppTestSupport.latestPopup;
import static com.brivatia.dynamictoken.AppTestSupport.text;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.utils.SPUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PolicyAndPagesTest {

    private static PopupWindow policyPopup(MainActivity activity) {
        // The popup appears after launch through posted work, so this keeps running the looper
        // until it is showing instead of checking once.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void agreeIsStoredStartsAnalyticsAndExplainsThePermissions() {
        MainActivity activity = AppTestSupport.launch();
        PopupWindow policy = policyPopup(activity);
        // Analytics must stay off until the user agrees.
        assertFalse(UMConfigure.isInit());
        click(policy, R.id.agree);

        assertFalse(policy.isShowing());
        assertTrue(SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, activity));
        assertTrue(UMConfigure.isInit());
        // Agreeing is followed by a second popup that explains the permissions and offers a way to
        // the settings.
        PopupWindow explanation = latestPopup();
        assertTrue(explanation.isShowing());
        assertNotNull(explanation.getContentView().findViewById(R.id.to_Setting));
        click(explanation, R.id.close_view);
        assertFalse(explanation.isShowing());

        // A later start: the stored agreement starts analytics with the app.
        ReflectionHelpers.setStaticField(UMConfigure.class, "initialized", false);
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(UMConfigure.isInit());
        AppTestSupport.launch();
        idle();
        // The second launch opens no popup: the latest one is still the explanation, so neither
        // popup is shown again.
        assertSame(explanation, latestPopup());
    }

    @Test
    public void cancelAsksWhetherToLeaveOrReadTheAgreement() {
        MainActivity activity = AppTestSupport.launch();
        PopupWindow policy = policyPopup(activity);
        click(policy, R.id.cancel);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.policy_cancel_tips), shadowOf(ask).getMessage().toString());
        // The positive button returns to the policy popup, which stays showing. The negative one
        // below finishes the activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(policy.isShowing());
        assertFalse(activity.isFinishing());

        click(policy, R.id.cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTwoLinksOpenThePolicyPages() {
        MainActivity activity = AppTestSupport.launch();
        TextView text = policyPopup(activity).getContentView().findViewById(R.id.user_policy);
        // The text holds two clickable spans, the privacy policy first and the user agreement
        // second, and each opens the in-app web page.
        assertEquals("Before using the app, please read and agree to the «Privacy Policy»«User Agreement»", text.getText().toString());
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        idle();
        // The expected addresses use the same host as HttpRequest's default server, not the local
        // server's address set by AppTestSupport.
        assertEquals("http://url.vendor.example/Jtacca", loadedUrl(activity));
        // Back leaves the first web page before the second link is followed.
        activity.onBackPressed();
        idle();
        links[1].onClick(text);
        idle();
        assertEquals("http://url.vendor.example/tcaYbc", loadedUrl(activity));
    }

    private static String loadedUrl(MainActivity activity) {
        // Fails unless the current page is TargetWebViewUI, then reads the last URL given to its
        // WebView.
        assertEquals("TargetWebViewUI", current(activity).getClass().getSimpleName());
        WebView webView = current(activity).getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void drawerPagesOpenInTheWebPageWithTitleAndLoadingDialog() {
        // The agreement is stored first so no policy popup covers the drawer page.
        AppTestSupport.agreePolicy();
        MainActivity activity = AppTestSupport.launch();
        current(activity).getView().findViewById(R.id.privacy_remark).performClick();
        idle();
        assertEquals("http://url.vendor.example/YHdWXr", loadedUrl(activity));
        View page = current(activity).getView();
        WebView webView = page.findViewById(R.id.webView);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shows while the page loads and is closed by onPageFinished. The
        // header title comes from the page's title callback.
        assertTrue(loading.isShowing());
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebChromeClient().onReceivedTitle(webView, "Privacy remark");
        shadow.getWebViewClient().onPageFinished(webView, "http://url.vendor.example/YHdWXr");
        assertEquals("Privacy remark", text(page, R.id.g_headtitle_title_textview));
        assertFalse(loading.isShowing());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        page.findViewById(R.id.g_headtitle_left_button).performClick();
        idle();
        View list = current(activity).getView();
        // Call us leaves the app through an ACTION_VIEW intent instead of the in-app web page.
        list.findViewById(R.id.call_us).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://url.vendor.example/ZbYHHt", browser.getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every entry must stay on the list page and show the network
        // error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int entry : new int[]{R.id.user_policy, R.id.privacy_remark, R.id.privacy, R.id.third_sdk, R.id.call_us}) {
            list.findViewById(entry).performClick();
            idle();
            assertEquals("MainUIView", current(activity).getClass().getSimpleName());
            assertEquals(activity.getString(R.string.network_error), lastToast());
        }
        // No browser intent was started for call us while offline.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacySettingsShowTheCameraPermissionAndOpenAppSettings() {
        AppTestSupport.agreePolicy();
        // The controller is kept so the activity can be paused and resumed after the permission
        // changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> current(activity).getClass().getSimpleName().equals("MainUIView"));
        current(activity).getView().findViewById(R.id.privacy_settings).performClick();
        idle();
        View page = current(activity).getView();
        assertEquals(activity.getString(R.string.to_setting), text(page, R.id.camera_permission_status));
        assertEquals(View.GONE, page.findViewById(R.id.device_info_permission).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The status is re-read on resume, so after the camera is granted, pausing and resuming
        // turns it from to_setting into opened.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.opened), text(page, R.id.camera_permission_status));

        page.findViewById(R.id.camera_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The camera row opens the system's details page for this app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.brivatia.dynamictoken", settings.getDataString());
    }
}
