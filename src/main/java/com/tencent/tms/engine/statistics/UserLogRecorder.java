/*
 * Keeps a bounded queue of recent timestamped user-action lines in a lazily created singleton and
 * returns them as one string, which ExtraMsgCollector puts at the start of its message.
 */
package com.tencent.tms.engine.statistics;

import com.tencent.tms.utils.LimitedQueue;

import qrom.component.log.QRomLog;

public class UserLogRecorder {
    private static final String TAG = UserLogRecorder.class.getSimpleName(); 
    private static UserLogRecorder mInstance = null;
    /**
     * Created with a limit of 100.
     */
    private LimitedQueue<String> mLogQueue = new LimitedQueue<String>(100);

    public static UserLogRecorder getInstance() {
        if (mInstance == null) {
            synchronized (UserLogRecorder.class) {
                if (mInstance == null) {
                    mInstance = new UserLogRecorder();
                }
            }
        }
        return mInstance;
    }

    private UserLogRecorder() {
    }

    public void recordLog(String log) {
        // Each entry carries its own leading newline and millisecond timestamp. For example,
        // recordActivityResume("Main") adds a newline, the current millis, a space and "r:Main".
        mLogQueue.add("\n" + System.currentTimeMillis() + " " + log);
        QRomLog.d(TAG, log);
    }
    
    public void recordActivityResume(String activity) {
        recordLog("r:" + activity);
    }
    
    public void recordActivityPause(String activity) {
        recordLog("p:" + activity);
    }
    
    public void recordAddView(String view) {
        // The four-space indent marks view lines, which keeps "r:" for a removed view distinct
        // from "r:" for a resumed activity.
        recordLog("    a:" + view);
    }
    
    public void recordRemoveView(String view) {
        recordLog("    r:" + view);
    }

    public String getLog() {
        // The result always starts with one newline, even when the queue is empty.
        String resultLog = "\n";
        if (null == mLogQueue || 0 == mLogQueue.size()) {
            return resultLog;
        }
        for (String log : mLogQueue) {
            resultLog += log;
        }
        return resultLog;
    }
}
