/*
 * RxJava error consumer that logs a fixed "accept" line for any Throwable and otherwise ignores
 * it, so a subscription given it has an error handler.
 */
package com.brivatia.dynamictoken.nohttp;

import com.brivatia.dynamictoken.utils.LogUtil;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {
private static String TAG = "DefaultErrorConsumer";

    @Override
    public void accept(Throwable throwable)  {
        LogUtil.i(TAG,"accept");
    }

}
