/*
 * Stand-in for the analytics SDK's upload service. In place of the network upload, each event is
 * appended as one line (its key, then its params) to EVENT_FILE in the app's files dir while upload
 * mode is on, and the upload listener is told the outcome.
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.beacon.task.BeaconHelper;
import com.tencent.beacon.task.ContextTask;
import com.tencent.beacon.upload.UploadHandleListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class UserAction {
    public static final String EVENT_FILE = "beacon_events.txt";
    private static final String PREFS = "beacon";
    private static UploadHandleListener sListener;
    private static boolean sUploadMode = true;
    private static boolean sLogAble;
    private static String sAppKey;
    private static String sChannelId;
    private static int sRequestKey;

    public static synchronized void initUserAction(Context context, boolean isUploadProcess, long initDelay, UploadHandleListener listener) {
        new ContextTask(context).run();
        sUploadMode = isUploadProcess;
        sListener = listener;
    }

    public static void setLogAble(boolean logAble, boolean detail) {
        sLogAble = logAble;
    }

    public static void setAppKey(Context context, String appKey) {
        sAppKey = appKey;
    }

    public static void setChannelID(String channelId) {
        sChannelId = channelId;
    }

    public static synchronized void setUploadMode(boolean uploadMode) {
        sUploadMode = uploadMode;
    }

    /**
     * The device id this install keeps; "" before initUserAction.
     */
    public static synchronized String getQIMEI() {
        Context context = BeaconHelper.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String qimei = prefs.getString("qimei", null);
        if (qimei == null) {
            qimei = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("qimei", qimei).commit();
        }
        return qimei;
    }

    public static synchronized boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
            Map<String, String> params, boolean isRealTime, boolean isImmediatelyUpload) {
        Context context = BeaconHelper.getContext();
        if (context == null || !sUploadMode || eventName == null) {
            return false;
        }
        String line = eventName + " " + (params == null ? "{}" : new TreeMap<String, String>(params)) + "\n";
        boolean isSuccess = true;
        String errMsg = null;
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), EVENT_FILE), true)) {
            writer.write(line);
        } catch (IOException e) {
            isSuccess = false;
            errMsg = e.getMessage();
        }
        if (sListener != null) {
            sListener.onUploadEnd(++sRequestKey, 1, isSuccess ? line.length() : 0, 0, isSuccess, errMsg);
        }
        return isSuccess;
    }

    public static synchronized void onAppExited() {
        sListener = null;
    }
}
