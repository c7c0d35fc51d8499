// Stand-in for Umeng's UMConfigure (the Umeng SDK is not served by Maven Central): records that analytics
// was started; no network.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private static volatile boolean initialized;

    private UMConfigure() {
    }

    /** Starts analytics for the channel (here: only remembers that it was started). */
    public static void init(Context context, String channel) {
        initialized = true;
    }

    /** True once init was called. */
    public static boolean isInit() {
        return initialized;
    }
}
