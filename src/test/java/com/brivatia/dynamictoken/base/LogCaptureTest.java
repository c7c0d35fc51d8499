package com.brivatia.dynamictoken.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivatia.dynamictoken.constant.AppConstant;
import com.brivatia.dynamictoken.utils.DateUtils;
import com.brivatia.dynamictoken.utils.LogManager;
import com.brivatia.dynamictoken.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's log lines reach its weekday file through logcat (the stand-in in stubs/bin, which
 * follows the file Robolectric writes the log lines to).
 */
@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

    @Test
    public void appLogLineReachesWeekdayFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nanoTime suffix keeps a line from an earlier test or run from matching.
        awaitCaptured(activity.mLogManager, "log capture " + System.nanoTime());
    }

    @Test
    public void captureStartsAgainAfterItStopped() throws Exception {
        LogManager logManager = Robolectric.buildActivity(MainActivity.class).setup().get().mLogManager;
        awaitCaptured(logManager, "before stop " + System.nanoTime());
        // The old reader thread must have ended before the restart, so the second line can only
        // come through a new one; the join waits 10 s at most.
        logManager.stopLogThread();
        Thread stopped = ReflectionHelpers.getField(logManager, "mLogThread");
        stopped.join(10_000);
        assertFalse(stopped.isAlive());
        logManager.startLogThread();
        awaitCaptured(logManager, "after restart " + System.nanoTime());
    }

    /**
     * The logcat stand-in follows from the file's end once it is up, so the line is logged again
     * until the reader has it in memory and in the file (10 s at most).
     */
    private static void awaitCaptured(LogManager logManager, String text) throws Exception {
        // One file per weekday, named after the client.
        File file = new File(AppConstant.mLogPath, LogManager.ClientName + "_Week" + DateUtils.getWeek() + ".log");
        long end = System.currentTimeMillis() + 10_000;
        while (!(logManager.getLogData().contains(text) && file.exists()
                && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text))) {
            assertTrue("timed out waiting for the log line", System.currentTimeMillis() < end);
            // Logged again each round, since a line logged before the reader reached the file's
            // end is never seen.
            LogUtil.i(LogManager.LocalSocketTag, text);
            Thread.sleep(200);
        }
    }
}
