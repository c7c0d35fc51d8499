/*
 * Checks three server-side rules in isolation: when an advert's expiry string counts as past, how
 * an HTTP error status reaches subscribers as an ApiThrowable, and how the server's time becomes a
 * whole-minute correction on the TotpClock.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.throwable.ApiThrowable;
import com.brivatia.dynamictoken.ui.CheckTimeUIView;
import com.brivatia.dynamictoken.utils.AdverUtils;
import com.brivatia.dynamictoken.utils.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @Test
    public void advertExpiresAtItsTimeAndWhenUnreadable() {
        assertFalse(AdverUtils.exceedExpireDate("2099-12-31 23:59:59"));
        assertTrue(AdverUtils.exceedExpireDate("2001-01-01 00:00:00"));
        // An empty or unparseable expiry counts as expired, just as a past one does.
        assertTrue(AdverUtils.exceedExpireDate(""));
        assertTrue(AdverUtils.exceedExpireDate("tomorrow"));
    }

    @Test
    public void errorStatusBecomesApiThrowableWithTheStatus() {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The test expects a 404 from the banner request, arriving as an ApiThrowable whose error
        // code is that status.
        HttpRequest.getBannerInfo().subscribe(result -> { }, error::set);
        waitFor(() -> error.get() != null);
        assertEquals(404, ((ApiThrowable) error.get()).getErrorCode());
    }

    @Test
    public void correctionIsRoundedToWholeMinutes() throws Exception {
        AppTestSupport.agreePolicy();
        MainActivity activity = AppTestSupport.launch();
        current(activity).getView().findViewById(R.id.check_time).performClick();
        AppTestSupport.idle();
        // updateTimeMillis is private and takes the server time in seconds, hence the division by
        // 1000.
        Method update = CheckTimeUIView.class.getDeclaredMethod("updateTimeMillis", long.class);
        update.setAccessible(true);
        long now = System.currentTimeMillis() / 1000;
        update.invoke(current(activity), now + 170);
        // 170 s ahead is 2.83 minutes, rounded to 3.
        assertEquals(3, activity.getTotpClock().getTimeCorrectionMinutes());
        update.invoke(current(activity), now - 80);
        // 80 s behind is -1.33 minutes, rounded to -1.
        assertEquals(-1, activity.getTotpClock().getTimeCorrectionMinutes());
        update.invoke(current(activity), 0L);
        // A server time of 0 leaves the previous correction in place.
        assertEquals(-1, activity.getTotpClock().getTimeCorrectionMinutes());
    }
}
