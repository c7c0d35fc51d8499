package com.brivatia.dynamictoken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/**
 * Shared by the tests: the vendor's server stand-in on 127.0.0.1, the app's start, and waiting
 * for work that ends on the main looper.
 */
public final class AppTestSupport {
    /**
     * One server per test JVM, started when this class first loads.
     */
    public static final VendorServer SERVER = new VendorServer();

    static {
        try {
            SERVER.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before any test starts the app, so every HttpRequest call goes to the local server.
        System.setProperty("dynamictoken.server", SERVER.getBaseUrl());
    }

    private AppTestSupport() {
    }

    /**
     * Stores the user's agreement to the policy, as a previous run would have.
     */
    public static void agreePolicy() {
        // The same key the policy test reads back; with it stored, the policy popup is not shown.
        SPUtils.putBoolean("REQUEST_POLICY_PERMISSION", true, RuntimeEnvironment.getApplication());
    }

    /**
     * Starts MainActivity as the launcher does and waits for the token list.
     */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() alone does not reach the list; the looper must run until MainUIView is current.
        waitFor(() -> current(activity).getClass().getSimpleName().equals("MainUIView"));
        return activity;
    }

    public static FragmentUI current(MainActivity activity) {
        return activity.getLocalManager().getCurrentUI();
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one that background work uses,
     * until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!condition.getAsBoolean()) {
            // Checked before sleeping, so the condition gets one more look after the limit.
            if (last - start > 10_000) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            // Moves the looper's clock by the real time slept, so delayed posts fall due as on a
            // device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Runs the main looper's due work without letting the clock pass.
     */
    public static void idle() {
        // Posts with a delay still in the future stay pending; waitFor advances the clock for
        // those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The text of the last toast the app showed with ToastUtils.
     */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Only toasts built with the app's layout have toast_text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
