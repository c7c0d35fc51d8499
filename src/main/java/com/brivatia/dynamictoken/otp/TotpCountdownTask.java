/*
 * Drives the countdown of the current code. Each run reads the corrected clock and works out the
 * counter value. It reports a change once per new value, reports the time left until the next
 * value, then reposts itself on the main-thread handler after the period. startAndNotifyListener
 * clears the stop flag and runs at once, and stop sets the flag and removes pending posts.
 */
package com.brivatia.dynamictoken.otp;

import android.os.Handler;
import android.os.Looper;

import com.brivatia.dynamictoken.utils.Utilities;

/**
 * Ticks on the main thread every period, telling the listener the time left in the current step
 * and when the counter moves to the next value.
 */
public class TotpCountdownTask implements Runnable {
    private final TotpCounter mCounter;
    private final TotpClock mClock;
    private final long mRemainingTimeNotificationPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Long.MIN_VALUE matches no real counter value, so the first run reports a change.
     */
    private long mLastSeenCounterValue = Long.MIN_VALUE;
    private boolean mShouldStop;
    private Listener mListener;

    public interface Listener {
        /**
         * @param millisRemaining time left until the counter's next value.
         */
        void onTotpCountdown(long millisRemaining);

        void onTotpCounterValueChanged();
    }

    public TotpCountdownTask(TotpCounter counter, TotpClock clock, long remainingTimeNotificationPeriod) {
        mCounter = counter;
        mClock = clock;
        mRemainingTimeNotificationPeriod = remainingTimeNotificationPeriod;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void startAndNotifyListener() {
        mShouldStop = false;
        run();
    }

    public void stop() {
        mShouldStop = true;
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Once stop has been called, this ends the chain without reposting.
        if (mShouldStop) {
            return;
        }
        long now = mClock.currentTimeMillis();
        long counterValue = mCounter.getValueAtTime(Utilities.millisToSeconds(now));
        if (mLastSeenCounterValue != counterValue) {
            mLastSeenCounterValue = counterValue;
            if (mListener != null) {
                mListener.onTotpCounterValueChanged();
            }
        }
        // With 30 s steps and a counter value of 3, the next value starts at second 4 * 30 = 120,
        // and the listener gets that instant in milliseconds minus now.
        long nextValueStart = Utilities.secondsToMillis(mCounter.getValueStartTime(counterValue + 1));
        if (mListener != null) {
            mListener.onTotpCountdown(nextValueStart - now);
        }
        mHandler.postDelayed(this, mRemainingTimeNotificationPeriod);
    }
}
