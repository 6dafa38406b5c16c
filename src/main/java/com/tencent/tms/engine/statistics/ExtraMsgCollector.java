/*
 * Gathers extra text for crash reports. On first use it scans the app's own dex file for top-level
 * classes in the impl package that are marked with CrashExtra. It then builds a message from the
 * user log followed by each marked class's output. scanPackage fills the wrapper list under the
 * instance lock, and getExtraMsg calls it first, then creates each handler lazily and caches it in
 * its wrapper.
 */
package com.tencent.tms.engine.statistics;

import android.content.Context;

import com.tencent.tms.remote.utils.QubeRemoteConstants;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import qrom.component.log.QRomLog;

public final class ExtraMsgCollector {
    private static final String TAG = ExtraMsgCollector.class.getSimpleName();
    public static final String SPLIT = "\n";
    private static final String PACKAGE_NAME = "com.tencent.tms.engine.statistics.impl";
    /**
     * Filled only by startup, with one wrapper per annotated class in dex enumeration order.
     */
    private final List<ExtraMsgWrapper> mExtraWrappers = new ArrayList<ExtraMsgWrapper>();

    /**
     * Marker read at runtime by startup. A class also has to implement ExtraMsgHandler, otherwise
     * the cast in getExtraMsg throws and that class is logged and skipped.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CrashExtra {
    }

    public void scanPackage(Context context) {
        synchronized (this) {
            // Scans only while the list is empty, so a scan that finds nothing is repeated on
            // every later call.
            if (mExtraWrappers.size() == 0) {
                startup(context);
            }
        }
    }

    public String getExtraMsg(Context context) {
        scanPackage(context);
        String extraMsg = UserLogRecorder.getInstance().getLog() + SPLIT;
        if (null == mExtraWrappers || 0 == mExtraWrappers.size()) {
            return extraMsg;
        }
        for (ExtraMsgWrapper extraMsgWrapper : mExtraWrappers) {
            if (extraMsgWrapper != null) {
                // A failed construction leaves handler null, so the next call tries again; this
                // time the wrapper is skipped.
                if (extraMsgWrapper.handler == null) {
                    try {
                        extraMsgWrapper.handler = (ExtraMsgHandler) extraMsgWrapper.clazz
                                .getConstructor().newInstance();
                    } catch (Exception e) {
                        QRomLog.e(TAG, "getExtraMsg : " + e.getMessage());
                        continue;
                    }
                }
                // Handler outputs are appended with no separator, after the user log and one
                // SPLIT.
                extraMsg += (extraMsgWrapper.handler.getExtraMessage(context));
            }
        }
        return extraMsg;
    }

    private static final class ExtraMsgWrapper {
        public final Class<?> clazz;
        public ExtraMsgHandler handler;

        public ExtraMsgWrapper(Class<?> c) {
            clazz = c;
        }
    }

    private void startup(Context context) {
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getApplicationInfo().sourceDir);
            Enumeration<String> entries = dexFile.entries();

            while (entries.hasMoreElements()) {
                String className = entries.nextElement();

                // skip inner classes, whose names contain '$'
                if (className.startsWith(PACKAGE_NAME)
                        && className.indexOf('$', PACKAGE_NAME.length()) == -1) {

                    // Class.forName also initializes the class, running its static initializers.
                    Class<?> clazz = Class.forName(className);
                    CrashExtra crashExtra = clazz.getAnnotation(CrashExtra.class);
                    if (crashExtra != null) {
                        mExtraWrappers.add(new ExtraMsgWrapper(clazz));
                    }

                }
            }
        } catch (Exception e) {
            // Any failure stops the scan, but classes already added stay in the list.
            QRomLog.e(TAG, "error startup : " + e.getMessage());
        } finally {
            // Closing is skipped while the sLessHoneycomb flag is set.
            if (!QubeRemoteConstants.sLessHoneycomb && dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
