/*
 * Stand-in for the crash reporting service. While reporting is able, a caught exception, and an
 * uncaught one through the default handler that initCrashReport installs, runs the listener's
 * callbacks as the SDK does and saves one record (exception, message, extra message, user id) as a
 * file under RECORD_DIR in the app's files dir, in place of the upload.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.tencent.beacon.upload.UploadHandleListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class CrashReport {
    public static final String RECORD_DIR = "crash_records";
    private static final String TAG = "CrashReport";
    private static Context sContext;
    private static CrashHandleListener sListener;
    private static CrashStrategyBean sStrategy = new CrashStrategyBean();
    private static volatile boolean sReportAble;
    private static boolean sLogAble;
    private static String sUserId;
    private static boolean sHandlerInstalled;

    public static synchronized void initCrashReport(Context context, CrashHandleListener listener, UploadHandleListener uploadListener,
            boolean isUploadProcess, CrashStrategyBean strategy) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sListener = listener;
        if (strategy != null) {
            sStrategy = strategy;
        }
        sReportAble = true;
        if (!sHandlerInstalled) {
            sHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    handle(thread, throwable, null);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public static void setCrashReportAble(boolean reportAble) {
        sReportAble = reportAble;
    }

    public static void setLogAble(boolean logAble, boolean detail) {
        sLogAble = logAble;
    }

    public static CrashStrategyBean getCrashRuntimeStrategy() {
        return sStrategy;
    }

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    public static boolean handleCatchException(Thread thread, Throwable throwable, String message, byte[] extraData) {
        return handle(thread, throwable, message);
    }

    public static int countExceptionDatas(Context context) {
        String[] records = new File(context.getFilesDir(), RECORD_DIR).list();
        return records == null ? 0 : records.length;
    }

    private static synchronized boolean handle(Thread thread, Throwable throwable, String message) {
        if (!sReportAble || sContext == null || throwable == null) {
            return false;
        }
        StringWriter stackWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackWriter));
        String stacks = stackWriter.toString();
        String type = throwable.getClass().getName();
        String address = thread == null ? "" : thread.getName();
        long time = System.currentTimeMillis();
        String uuid = UUID.randomUUID().toString();
        String extraMessage = "";
        boolean save = true;
        if (sListener != null) {
            sListener.onCrashHandleStart(false);
            extraMessage = sListener.getCrashExtraMessage(false, type, address, stacks, 0, time);
            sListener.getCrashExtraData(false, type, address, stacks, 0, time);
            String deviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            save = sListener.onCrashSaving(false, type, address, stacks, 0, time, sUserId, deviceId, uuid);
        }
        boolean saved = false;
        if (save) {
            File dir = new File(sContext.getFilesDir(), RECORD_DIR);
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(dir, uuid))) {
                writer.write("exception: " + stacks + "\nmessage: " + message + "\nextra: " + extraMessage + "\nuser: " + sUserId + "\n");
                saved = true;
            } catch (IOException e) {
                if (sLogAble) {
                    Log.e(TAG, "save crash record: " + e);
                }
            }
        }
        if (sListener != null) {
            sListener.onCrashHandleEnd(false);
        }
        return saved;
    }
}
