/*
 * Exercises the app's server-backed jobs against AppTestSupport's SERVER: the splash and banner
 * adverts, the time check that stores a clock correction, and the upgrade check. Each test first
 * sets the server's answers or a stored advert, then launches MainActivity, drives the UI and
 * waits on asynchronous results with waitFor. setUp reads a real PNG from the app's resources to
 * serve as the advert picture. tearDown resets the server's answers and points the
 * dynamictoken.server system property back at SERVER, since the time-check failure test redirects
 * it.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.SERVER;
import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.idle;
import static com.brivatia.dynamictoken.AppTestSupport.lastToast;
import static com.brivatia.dynamictoken.AppTestSupport.text;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.bean.AdverInfo;
import com.brivatia.dynamictoken.otp.TotpClock;
import com.brivatia.dynamictoken.utils.SPUtils;
import com.bumptech.glide.request.Request;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Far enough ahead that any advert carrying it counts as unexpired.
     */
    private static final String FUTURE = "2099-01-01 00:00:00";
    /**
     * Real PNG bytes, so the advert picture actually decodes.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        picture = Files.readAllBytes(Paths.get("src/main/res/drawable/splash_placeholder.png"));
        AppTestSupport.agreePolicy();
    }

    @After
    public void tearDown() {
        // SERVER is static and shared by every test, so answers set by one test would otherwise
        // leak into the next.
        SERVER.setNewestVersion(null, false, null);
        SERVER.setAdver(null, null, null);
        System.setProperty("dynamictoken.server", SERVER.getBaseUrl());
    }

    private static AdverInfo storedAdver() {
        // Reads the advert stored under ADVER_INFO in the app's preferences, cast back to
        // AdverInfo.
        return (AdverInfo) SPUtils.getObject("ADVER_INFO", RuntimeEnvironment.getApplication());
    }

    private static String nextStartedUrl(MainActivity activity) {
        // Consumes the next started intent and returns its data URI, so repeated calls see
        // successive starts.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * An unexpired advert stored by an earlier start, its picture served by the server.
     */
    private static void storeAdver() {
        // Builds the AdverInfo through Gson from JSON, so the fields are filled by the same names
        // as the stored form; the picture is served from SERVER's /adver.png.
        SPUtils.putObject("ADVER_INFO", new Gson().fromJson("{\"url\":\"http://adver.example/stored\",\"picUrl\":\""
                + SERVER.getBaseUrl() + "/adver.png\",\"expireData\":\"" + FUTURE + "\"}", AdverInfo.class),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashShowsTheStoredAdvertAndStoresAFreshOne() {
        storeAdver();
        SERVER.setAdver("http://adver.example/fresh", FUTURE, picture);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = current(activity).getView();

        // The skip button shows once the stored advert is on screen.
        waitFor(() -> splash.findViewById(R.id.tv_main_skip_ad).getVisibility() == View.VISIBLE);
        // Meanwhile the server's fresh advert replaces the stored one.
        waitFor(() -> "http://adver.example/fresh".equals(storedAdver().getUrl()));
        splash.findViewById(R.id.iv_main).performClick();
        // Runs pending main-looper work so the click's navigation finishes before the checks.
        idle();
        // The click opens the advert that was stored before start, not the fresh one just fetched.
        assertEquals("http://adver.example/stored", nextStartedUrl(activity));
        assertEquals("MainUIView", current(activity).getClass().getSimpleName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no picture from bytes that are none
    public void splashMovesOnWhenTheAdvertPictureIsNoImage() {
        storeAdver();
        // Bytes that are no image, so the picture load fails.
        SERVER.setAdver("http://adver.example/fresh", FUTURE, "no image".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView advert = current(activity).getView().findViewById(R.id.iv_main);
        // Glide keeps the picture's request in the view's tag.
        waitFor(() -> advert.getTag() instanceof Request && ((Request) advert.getTag()).isFailed());
        // Even with a failed picture the splash must go on to the list.
        assertEquals("MainUIView", current(activity).getClass().getSimpleName());
    }

    @Test
    public void bannerShowsAnUnexpiredAdvertAndOpensItsLink() {
        SERVER.setAdver("http://adver.example/banner", FUTURE, picture);
        MainActivity activity = AppTestSupport.launch();
        ImageView banner = current(activity).getView().findViewById(R.id.banner_view);
        // The banner is shown only after the advert arrives, hence the wait.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals("http://adver.example/banner", nextStartedUrl(activity));
    }

    @Test
    public void expiredBannerStaysHidden() {
        SERVER.setAdver("http://adver.example/old", "2020-01-01 00:00:00", picture);
        MainActivity activity = AppTestSupport.launch();
        // Once an advert is stored the fetch is done; idle then lets posted UI work finish before
        // the banner is checked.
        waitFor(() -> storedAdver() != null);
        idle();
        // An expired advert is stored but leaves the banner GONE.
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.banner_view).getVisibility());
    }

    @Test
    public void timeCheckStoresTheServersCorrection() {
        MainActivity activity = AppTestSupport.launch();
        TotpClock clock = activity.getTotpClock();
        clock.setTimeCorrectionMinutes(7);
        openFromDrawer(activity, R.id.check_time);
        View page = current(activity).getView();
        assertFalse(text(page, R.id.system_time).isEmpty());
        // A 7-minute correction makes the clock read 420000 ms ahead of the system time, within 5
        // s.
        assertEquals(System.currentTimeMillis() + 7 * 60_000, clock.currentTimeMillis(), 5_000);

        page.findViewById(R.id.confirm).performClick();
        // The test expects the server's time to round to no difference, so confirming sets the
        // correction back to 0.
        waitFor(() -> clock.getTimeCorrectionMinutes() == 0);
        assertEquals(activity.getString(R.string.check_success), lastToast());
    }

    @Test
    public void timeCheckFailuresToast() {
        MainActivity activity = AppTestSupport.launch();
        openFromDrawer(activity, R.id.check_time);
        View confirm = current(activity).getView().findViewById(R.id.confirm);
        // Set after the page is open, so the request must read the property at click time; nothing
        // listens on port 1, so it fails with check_fail.
        System.setProperty("dynamictoken.server", "http://127.0.0.1:1");
        confirm.performClick();
        waitFor(() -> activity.getString(R.string.check_fail).equals(lastToast()));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        confirm.performClick();
        // With no active network the toast is checked without waiting, so the network check
        // happens before any request is made.
        assertEquals(activity.getString(R.string.network_error), lastToast());
    }

    /**
     * The entry is clicked on the current page; idle lets the page it opens come up.
     */
    private static void openFromDrawer(MainActivity activity, int entry) {
        current(activity).getView().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void newerVersionAtStartOpensTheUpgradeDialogAndTheStore() {
        // Not forced, with release notes.
        SERVER.setNewestVersion("1.5", false, "Fixes");
        MainActivity activity = AppTestSupport.launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version V1.5", text(dialog.getWindow().getDecorView(), R.id.version_info));
        assertEquals("Fixes", text(dialog.getWindow().getDecorView(), R.id.upgrade_info));
        // Cancel is shown because this update is not forced.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        // Confirm opens the app's store page and closes the dialog.
        assertEquals("market://details?id=com.brivatia.dynamictoken", nextStartedUrl(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upgradeDecisionForcedSameAndBusy() {
        // A newest version the app treats as its own must raise no dialog at start.
        SERVER.setNewestVersion("1.4", false, null);
        MainActivity activity = AppTestSupport.launch();
        // Waits for the start-up check to finish so the clicks below begin a fresh one.
        waitFor(() -> false == isChecking(activity));
        assertSame(null, ShadowDialog.getLatestDialog());

        View checkUpgrade = current(activity).getView().findViewById(R.id.check_upgrade);
        checkUpgrade.performClick();
        // The second click lands while the first check runs, so it only toasts is_check_upgrade.
        checkUpgrade.performClick();
        assertEquals(activity.getString(R.string.is_check_upgrade), lastToast());
        waitFor(() -> activity.getString(R.string.current_new_version).equals(lastToast()));

        // "1.10" must count as newer than "1.4", which holds only when the parts compare as
        // numbers (10 > 4), not as strings; it is forced.
        SERVER.setNewestVersion("1.10", true, "Required");
        openFromDrawer(activity, R.id.check_upgrade);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        // A forced update hides cancel and keeps the dialog open after confirm, while still
        // starting an activity.
        assertTrue(dialog.isShowing());
        assertNotSame(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Reads the page's private isCheck flag; a missing field or refused access becomes an
     * AssertionError.
     */
    private static boolean isChecking(MainActivity activity) {
        try {
            java.lang.reflect.Field field = current(activity).getClass().getDeclaredField("isCheck");
            field.setAccessible(true);
            return field.getBoolean(current(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
