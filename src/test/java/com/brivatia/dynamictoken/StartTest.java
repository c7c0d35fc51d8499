/*
 * Checks a first launch with no stored accounts: the splash comes first, the window is flagged
 * secure, the empty list page follows with its empty view shown, and the policy popup then appears
 * over it.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.latestPopup;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.brivatia.dynamictoken.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashMovesOnToTokenListWithPolicyPopupOnFirstRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("SplashUI", current(activity).getClass().getSimpleName());
        // The codes can't be captured from the screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The splash moves on by itself, so the test waits for the list rather than clicking.
        waitFor(() -> current(activity).getClass().getSimpleName().equals("MainUIView"));
        View list = current(activity).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        // The popup comes after the list is up, hence a separate wait.
        waitFor(() -> latestPopup() != null);
        assertTrue(latestPopup().isShowing());
    }
}
