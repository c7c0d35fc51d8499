/*
 * Wraps Flowables so that subscribing and unsubscribing run on the IO scheduler while results are
 * delivered on the Android main thread. This is offered either as a ready subscription or as a
 * transformer for compose. Errors go to the caller's consumer or to DefaultErrorConsumer. The
 * returned Disposables can later be released together through the varargs disposer.
 */
package com.brivatia.dynamictoken.rxjava;

import com.brivatia.dynamictoken.nohttp.DefaultErrorConsumer;
import com.brivatia.dynamictoken.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Des：线程切换订阅类
 */
public class Subscribe {

    public static <T> Disposable On(Flowable<T> flowable, Consumer<? super T> next) {
        return flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, new DefaultErrorConsumer());
    }

    public static <T> Disposable On(Flowable<T> flowable, Consumer<? super T> next, Consumer<? super Throwable> error) {

        return flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, error);
    }

    /**
     * Applies the same scheduler setup as On, but as a transformer, so callers add it with compose
     * and subscribe themselves, as the time check screen does.
     */
    public static <T> FlowableTransformer<T, T> switchSchedulers() {
        return flowable -> flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static void disposable(Disposable... disposables) {
        if (disposables == null || disposables.length < 1) {
            return;
        }
        for (Disposable disposable : disposables) {
            // Null entries and already disposed ones are skipped, so a field that was never
            // assigned can be passed in directly.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    public static <T> void applyDefaultConsumer(Flowable<T> flowable) {
        // Subscribes on whatever scheduler the flowable already uses, logs each item and sends
        // errors to the default consumer; the returned Disposable is not kept.
        flowable.subscribe(s -> LogUtil.i("Result>>>", "s>>>" + s), new DefaultErrorConsumer());
    }
}
