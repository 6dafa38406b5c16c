/*
 * Declares ActivityThread methods that each log an error under tag WPTS and then return a fixed
 * fallback (null, an empty process name, or a new Instrumentation) instead of real process data.
 */
package android.app;

import android.content.pm.ApplicationInfo;
import android.content.res.CompatibilityInfo;

import qrom.component.log.QRomLog;

public final class ActivityThread {

    /**
     * Returns null, so callers must check the result before using it.
     */
    public static ActivityThread currentActivityThread() {
        QRomLog.e("WPTS", "currentActivityThread 委托父类失败！");
        return null;
    }

    public String getProcessName() {
        QRomLog.e("WPTS", "getProcessName 委托父类失败！");
        return "";
    }

    /**
     * Builds a new Instrumentation on each call, so no instance is shared between callers.
     */
    public Instrumentation getInstrumentation() {
        QRomLog.e("WPTS", "getInstrumentation 委托父类失败！");
        return new Instrumentation();
    }

    /**
     * Ignores both arguments and always returns null.
     */
    public final LoadedApk getPackageInfoNoCheck(ApplicationInfo aApplicationInfo, CompatibilityInfo aCompatibilityInfo) {
        QRomLog.e("WPTS", "getPackageInfoNoCheck 委托父类失败！");
        return null;
    }
}
