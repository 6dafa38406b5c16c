/*
 * Stand-in for the analytics SDK's context holder: keeps the application context that the SDK
 * writes its files under.
 */
package com.tencent.beacon.task;

import android.content.Context;

public final class BeaconHelper {
    private static Context sContext;

    public static void handle(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
