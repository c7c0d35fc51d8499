/*
 * Supplies the error handler that Flowable.retryWhen expects: each upstream error is mapped either
 * to a delayed timer tick, which makes the source resubscribe, or to the same error again once the
 * retry budget is spent.
 */
package com.brivatia.dynamictoken.rxjava;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Des：重连类
 */
public class RetryConnect implements Function<Flowable<? extends Throwable>, Publisher<?>>{

    private int mCurrentRetryCount = 0;
    private int mMaxRetryCount;
    private long mDelayMilliSeconds;

    public RetryConnect(int maxRetryCount, long delayMilliSeconds) {
        mMaxRetryCount = maxRetryCount;
        mDelayMilliSeconds = delayMilliSeconds;
    }

    @Override
    public Publisher<?> apply(Flowable<? extends Throwable> flowable) {
        return flowable.flatMap(throwable -> {
            // The counter is never reset in this class, so it counts every error this instance
            // handles; with max 3, errors one to three each retry after the delay and the fourth
            // is passed on.
            if (mCurrentRetryCount++ < mMaxRetryCount) {
                return Flowable.timer(mDelayMilliSeconds, TimeUnit.MILLISECONDS);
            } else {
                return Flowable.error(throwable);
            }
        });
    }
}
