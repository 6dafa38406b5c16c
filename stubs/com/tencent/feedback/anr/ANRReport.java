/*
 * Stand-in for the crash SDK's ANR monitor: it only keeps whether the monitor runs.
 */
package com.tencent.feedback.anr;

import android.content.Context;

public class ANRReport {
    private static volatile boolean sRunning;

    public static void startANRMonitor(Context context) {
        sRunning = true;
    }

    public static void stopANRMonitor() {
        sRunning = false;
    }

    public static boolean isMonitorRunning() {
        return sRunning;
    }
}
