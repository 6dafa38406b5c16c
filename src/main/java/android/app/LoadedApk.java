/*
 * LoadedApk whose makeApplication ignores both arguments, logs under tag WPTS and returns null.
 */
package android.app;

import qrom.component.log.QRomLog;

public final class LoadedApk {
    public Application makeApplication(boolean bool, Instrumentation instrumentation) {
        QRomLog.e("WPTS", "makeApplication 委托父类失败！");
        return null;
    }


}
