/*
 * Checks page navigation through the activity's LocalManager. It covers back from a pushed page,
 * the exit prompt on the last page, backToFragment with a class not on the stack, and hiding the
 * old page on a push without animation.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.brivatia.dynamictoken.base.FragmentUI;
import com.brivatia.dynamictoken.base.LocalManager;
import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.ui.CheckTimeUIView;
import com.brivatia.dynamictoken.ui.OtpAddUIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backLeavesAPageThenAsksBeforeExiting() {
        MainActivity activity = AppTestSupport.launch();
        current(activity).getView().findViewById(R.id.check_time).performClick();
        // Page changes are posted to the main looper, so it is idled before the current page is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CheckTimeUIView", current(activity).getClass().getSimpleName());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MainUIView", current(activity).getClass().getSimpleName());
        // Back removed the pushed page, leaving only the list.
        assertEquals(1, activity.getLocalManager().getFragmentUiCount());

        // On the last page, back does not finish at once. It shows the exit dialog, and only the
        // dialog's positive button finishes the activity.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_tips), shadowOf(exit).getMessage().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToAPageNotOnTheStackStopsAtTheFirstPage() {
        MainActivity activity = AppTestSupport.launch();
        LocalManager pages = activity.getLocalManager();
        // With one page there is nothing to go back to.
        pages.backToFragment(OtpAddUIView.class, null, current(activity));
        assertEquals("MainUIView", current(activity).getClass().getSimpleName());

        // With two pages and no OtpAddUIView among them, backToFragment unwinds to the bottom page
        // instead of staying where it is.
        pages.startFragment(CheckTimeUIView.class, null, current(activity), false);
        pages.backToFragment(OtpAddUIView.class, null, current(activity));
        assertEquals("MainUIView", current(activity).getClass().getSimpleName());
        assertEquals(1, pages.getFragmentUiCount());
    }

    @Test
    public void pushWithoutAnimationAfterAnAnimatedOneHidesTheOldPage() {
        MainActivity activity = AppTestSupport.launch();
        FragmentUI list = current(activity);
        activity.getLocalManager().startFragment(CheckTimeUIView.class, null, LocalManager.ANIMATION_NONE, list, false);
        // No looper idling comes before this check, so the old page must be hidden inside
        // startFragment itself.
        assertEquals(View.INVISIBLE, list.getView().getVisibility());
    }
}
