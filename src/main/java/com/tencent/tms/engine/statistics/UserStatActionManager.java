/*
 * Forwards stored statistic rows from two tables to the UserAction SDK. A pass reads the rows,
 * sends each one only while wifi is connected and reporting is switched on, then deletes the rows
 * it sent. Commands arrive through onStartCommand as an int extra. Database work runs inside an
 * AsyncTask that execute starts from a lazily created HandlerThread, while timers run on the
 * main-looper mHandler. The shared flags isReport, isGetQImei and status gate a delayed self-kill.
 * Whenever work goes idle, a 10-second MSG_KILL_PROCESS is re-armed, and once it fires with
 * nothing pending the manager tears down and calls System.exit(0). Settings persist in the
 * "common_pref" SharedPreferences file.
 */
package com.tencent.tms.engine.statistics;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.UploadHandleListener;
import com.tencent.tms.db.QCommonDbHelper;
import com.tencent.tms.qlauncher.compatibility.AsyncTask;
import com.tencent.tms.remote.utils.RemoteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qrom.component.log.QRomLog;

/**
 * Process-wide singleton from getInstance; initManager must run before commands arrive, because
 * queries, preferences and broadcasts all go through mContext.
 */
public class UserStatActionManager {
    private final static String TAG = "UserStatActionManager";
    /**
     * Reporting switch, reloaded from the "report_open_or_close" preference by setCloseAll and at
     * the start of every database pass; also checked before each row is sent.
     */
    private boolean mIsOpen = true;
    private static final String SHARE_PREFERENCES_COMMON_LITE = "common_pref";
    /**
     * Refreshed by onConnectChange at init and on every connectivity broadcast; both report passes
     * and each individual row depend on it.
     */
    private boolean mIsWifiConnect = false;
    private Context mContext;
    /**
     * Created together by execute on first use; destory drops both references so the next execute
     * builds a new thread.
     */
    private HandlerThread mStatHandlerThread;
    private Handler mStatHandler;
    
    
    /**
     * True while a pass over table 0 is queued or running; it blocks the kill timer and duplicate
     * REPORT requests.
     */
    private boolean isReport = false;
    /**
     * False while a delayed QIMEI fetch is pending, so MSG_KILL_PROCESS keeps re-arming instead of
     * exiting.
     */
    private boolean isGetQImei = true;
    /**
     * Tracks passes over table 1: NOMAL means idle, ING means one running, WAITING means one
     * running and one more queued.
     */
    private int status = OPT_STAT_NOMAL_STATUS;
    
    public static final String ACTION_UPLOAD = "com.tencent.qlauncher.action.UPLOAD";
    private final static String STAT_DATA_VALUE = "sDataValue";
    private final static String STAT_DATA_TYPE = "sDateType";
    private final static String STAT_DATA_VERSION = "sMDataVersion";
    
    public static final String EXTRES_STAT_ACTION = "extres_stat_action";
    
    /**
     * Values of the EXTRES_STAT_ACTION extra; 0 and 2 have no case in onStartCommand and take the
     * default branch.
     */
    public static final int TRIGGER_DAILY_ACTIVITY_STAT_ACTION_TYPE = 0;
    public static final int REPORT_STAT_ACTION_TYPE = 1;
    public static final int RESET_QIMEI_STAT_ACTION_TYPE = 2;
    public static final int OPEN_OR_CLOSE_STAT_ACTION_TYPE = 3;
    public static final int REPORT_STAT_ACTION_OPT = 4;
    
    /**
     * Message codes handled by mHandler on the main looper.
     */
    private static final int MSG_KILL_PROCESS = 101;
    private static final int MSG_GET_QIMEI = 102;
    private static final int MSG_REPORT_OPT = 103;
    
    /**
     * Values taken by status; see updateOptReportStatus and updateOptReportFinshStatus for the
     * transitions.
     */
    private static final int OPT_STAT_NOMAL_STATUS = 111;
    private static final int OPT_STAT_ING_STATUS = 112;
    private static final int OPT_STAT_WAITING_STATUS = 113;
    
    private static UserStatActionManager mInstance;

    /**
     * Creates the instance under the class lock, the same lock destory takes.
     */
    public static UserStatActionManager getInstance() {
        synchronized (UserStatActionManager.class) {
            if (mInstance == null) {
                mInstance = new UserStatActionManager();
            }
            return mInstance;
        }
    }

    /**
     * Only the first call with a non-null context takes effect. Wifi state is read inside
     * initEnvirment before the receiver is registered, so a report requested right after init
     * already sees the current connection.
     */
    public void initManager(Context context) {
        if (mContext == null) {
            isReport = false;
            QRomLog.d(TAG, "init manager");
            mContext = context;
            UserAction.initUserAction(mContext, true, 0L, listener);
            UserAction.setLogAble(true, true);
            mManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
            initEnvirment();
            registerNetWork();
        }
    }

    /**
     * Runs after each SDK upload ends, whether it succeeded or failed, and re-arms the kill timer
     * when no pass is pending.
     */
    UploadHandleListener listener = new UploadHandleListener() {
        @Override
        public void onUploadEnd(int aRequestKey, int allStrategyCount, long sendSize, long receiveSize, boolean isSuccess, String aErrMsg) {
            QRomLog.d(TAG, "requestKey," + aRequestKey + ", 上报是否成功， " + isSuccess + "上报返回！" + " isReport," + isReport + " status," + status);
            if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
                sendDelayKillSelf();
            }
        }
    };

    /**
     * Wifi state comes first, then the SDK's app key, channel and QIMEI setup.
     */
    private void initEnvirment() {
        onConnectChange();
        setAppKey();
        setChannelID();
        setQImei();
    }
    
    /**
     * With no stored QIMEI, a fetch is scheduled 5 seconds later and isGetQImei is cleared so the
     * process stays alive until saveQImei sets it back.
     */
    private void setQImei() {
        execute(new Runnable() {
            @Override
            public void run() {
                String qimei = getQImei(mContext);
                if (TextUtils.isEmpty(qimei)) {
                    mHandler.sendEmptyMessageDelayed(MSG_GET_QIMEI, 5 * 1000);
                    isGetQImei = false;
                } else {
                    QRomLog.e(TAG, "获取QIMEI不为空，不知道下步该干嘛!");
                }
            }
        });
    }

    /**
     * The receiver only refreshes mIsWifiConnect; a registration failure is logged and leaves the
     * flag at its initial reading.
     */
    private void registerNetWork() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            QRomLog.e(TAG, "registerNetWork exception");
        }
    }

    private void unRegisterNetWork() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            QRomLog.e(TAG, "unRegisterNetWork exception");
        }
    }

    /**
     * Runs under the class lock, drops the stat thread references, unregisters the receiver and
     * tells the SDK the app exited; SDK exceptions are logged and passed to
     * UserStatAction.handleCatchException.
     */
    public void destory() {
        synchronized (UserStatActionManager.class) {
            this.mStatHandler = null;
            this.mStatHandlerThread = null;
            unRegisterNetWork();
            try {
                UserAction.onAppExited();
            } catch (Exception e) {
                if (e != null) {
                    QRomLog.e(TAG, e.getMessage());
                    UserStatAction.handleCatchException(e, e.getMessage(), null);
                }
            }
        }
    }

    /**
     * Stores the SDK's QIMEI when it is non-empty; isGetQImei becomes true either way, so an empty
     * result is not retried and the kill timer may proceed.
     */
    private void saveQImei() {
        execute(new Runnable() {
            public void run() {
                String qImei = UserAction.getQIMEI();
                if (!TextUtils.isEmpty(qImei)) {
                    QRomLog.d(TAG, "更新QImei，" + qImei);
                    setQimei(qImei);
                } else {
                    QRomLog.e(TAG, "获取QIMEI是空的");
                }
                isGetQImei = true;
            }
        });
    }

    /**
     * A null intent or an unknown action only arms the kill timer when idle. For example, action 4
     * arriving while status is WAITING is dropped, since one more pass is already queued.
     */
    public void onStartCommand(Intent intent) {
        if (intent == null) {
            QRomLog.e(TAG, "空intent请求!");
            if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
                sendDelayKillSelf();
            }
            return;
        }
        // A missing extra yields -1, which falls to the default branch.
        int action = intent.getIntExtra(EXTRES_STAT_ACTION, -1);
        QRomLog.e(TAG, "action, " + action + " isReport, " + isReport + " status," + status);
        switch (action) {
            case REPORT_STAT_ACTION_TYPE:
                if (!isReport) {
                    onReportStat();
                }
                break;
            case OPEN_OR_CLOSE_STAT_ACTION_TYPE:
                // Reloads the switch from preferences and passes it to the SDK's upload mode.
                setCloseAll();
                if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
                    sendDelayKillSelf();
                }
                break;
            case REPORT_STAT_ACTION_OPT:
                if (status != OPT_STAT_WAITING_STATUS) {
                    onReportOptStat();
                }
                break;
            default:
                if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
                    sendDelayKillSelf();
                }
                break;
        }
    }

    /**
     * Removing first keeps at most one pending kill, so every call pushes the deadline to 10
     * seconds from now.
     */
    private void sendDelayKillSelf() {
        QRomLog.e(TAG, "发起杀进成msg");
        mHandler.removeMessages(MSG_KILL_PROCESS);
        mHandler.sendEmptyMessageDelayed(MSG_KILL_PROCESS, 10 * 1000);
    }
    
    /**
     * Posts at once to the main looper, so that follow-up pass runs on the main thread rather than
     * through execute.
     */
    private void sendCheckReportOpt() {
        QRomLog.e(TAG, "report Opt！");
        mHandler.removeMessages(MSG_REPORT_OPT);
        mHandler.sendEmptyMessage(MSG_REPORT_OPT);
    }

    private ConnectivityManager mManager;
    /**
     * Any connectivity broadcast re-reads the wifi state; the intent contents are ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onConnectChange();
        }
    };

    private void onConnectChange() {
        mIsWifiConnect = isWifiState();
    }
    
    /**
     * Starts a pass over table 0 only when reporting is on and wifi is connected.
     */
    public void onReportStat() {
        // Set only when a report pass starts, and cleared at the end of onReportFromStatDb; without
        // wifi or with reporting closed, the else-branch arms the kill timer instead.
        mHandler.removeMessages(MSG_KILL_PROCESS);
        if (mIsOpen && mIsWifiConnect) {
            isReport = true;
            execute(new Runnable() {
                public void run() {
                    onReportFromStatDb();
                }
            });
        } else if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
            sendDelayKillSelf();
        }
    }
    /**
     * Cancels the pending kill, advances status before queuing work, and arms the kill timer
     * instead when reporting is off or wifi is down.
     */
    private void onReportOptStat() {
        mHandler.removeMessages(MSG_KILL_PROCESS);
        if (mIsOpen && mIsWifiConnect) {
            updateOptReportStatus();
            execute(new Runnable() {
                public void run() {
                    onReportOptFromStatDb();
                }
            });
        } else if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
            sendDelayKillSelf();
        }
    }
    
    /**
     * NOMAL becomes ING and ING becomes WAITING; WAITING is left as is, and onStartCommand never
     * calls in that state.
     */
    private void updateOptReportStatus() {
        switch(status) {
        case OPT_STAT_NOMAL_STATUS:
            status = OPT_STAT_ING_STATUS;
            break;
        case OPT_STAT_ING_STATUS:
            status = OPT_STAT_WAITING_STATUS;
            break;
        }
    }
    
    /**
     * Undoes one step. Example: two requests move status to WAITING; the first finish sets ING,
     * which makes onReportOptFromStatDb post another pass; the second finish sets NOMAL and the
     * kill timer is armed.
     */
    public void updateOptReportFinshStatus() {
        switch(status) {
        case OPT_STAT_ING_STATUS:
            status = OPT_STAT_NOMAL_STATUS;
            break;
        case OPT_STAT_WAITING_STATUS:
            status = OPT_STAT_ING_STATUS;
            break;
        }
    }
    
    /**
     * Reads table 1 in ascending id order, so rows are sent oldest first.
     */
    private synchronized void onReportOptFromStatDb() {
        QRomLog.d(TAG, "开始上报运营数据库中的统计点!");

        String order = "id ASC";
        Cursor cursor = getReportCurstor(mContext, QCommonDbHelper.getUri(1),
                new String[] { "id", "stat_key",
                    "stat_value", "stat_module_version",
                    "stat_data_type" }, null, null, order);

        mIsOpen = getCloseAll(mContext);
        // Only a null cursor counts as failure; an empty table still updates the first-report and
        // report-time preferences.
        boolean isException = cursor == null;
        ArrayList<Integer> ids = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // When reporting is turned off or wifi drops during the pass, the cursor jumps
                    // to the last row; that row then fails triggerStatisticUserData and the loop
                    // ends.
                    if (!mIsOpen || !mIsWifiConnect) {
                        cursor.moveToLast();
                    }

                    // Created lazily, so an empty cursor leaves it null and deleteDb does nothing.
                    if (ids == null) {
                        ids = new ArrayList<Integer>();
                    }

                    int id_col = cursor.getColumnIndex("id");
                    int key_col = cursor.getColumnIndex("stat_key");
                    int value_col = cursor.getColumnIndex("stat_value");
                    // 0 means the version column is missing from this table
                    int version_type_col = 0;
                    try {
                        version_type_col = cursor.getColumnIndexOrThrow("stat_module_version");
                    } catch (Exception e) { }
                    int data_type_col = cursor.getColumnIndex("stat_data_type");

                    int id = cursor.getInt(id_col);
                    String key = cursor.getString(key_col);
                    String value = cursor.getString(value_col);
                    String dType = cursor.getString(data_type_col);
                    // With index 0 the string "0" is sent as the module version.
                    String m_version = (version_type_col == 0 ? String.valueOf(0) : cursor.getString(version_type_col));
                    // Only rows actually handed to the SDK are queued for deletion; the rest stay
                    // for a later pass.
                    if (triggerStatisticUserData(key, value, dType, m_version)) {
                        ids.add(id);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "query stat table exception, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!isException) {
            setFirstReport(mContext);
            setReportTime(mContext);
            deleteDb(1, ids);
        }
        // If status is still ING after the finish step, a queued request exists and is run next;
        // the kill timer is armed only when no pass of either kind remains.
        updateOptReportFinshStatus();
        if (status == OPT_STAT_ING_STATUS) {
            sendCheckReportOpt();
        }
        if (!isReport && status == OPT_STAT_NOMAL_STATUS) {
            sendDelayKillSelf();
        }
    }
    
    
    /**
     * UserStatAction.checkNewVersion chooses between the content resolver and the direct database
     * helper. Any exception returns null, which callers treat as a failed pass.
     */
    public static Cursor getReportCurstor(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            if (UserStatAction.checkNewVersion(context)) {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                cursor = QCommonDbHelper.getDbHelper(context).query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "getReportCurstor " + e);
        }
        return cursor;
    }

    /**
     * Same flow as onReportOptFromStatDb but over table 0, ending the isReport cycle instead of
     * the status cycle.
     */
    private synchronized void onReportFromStatDb() {
        QRomLog.d(TAG, "开始上报数据库中的统计点!");

        String order = "id ASC";
        Cursor cursor = getReportCurstor(mContext, QCommonDbHelper.getUri(0),
                new String[] { "id", "stat_key",
                    "stat_value", "stat_module_version",
                    "stat_data_type" }, null, null, order);

        mIsOpen = getCloseAll(mContext);
        boolean isException = cursor == null;
        ArrayList<Integer> ids = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (!mIsOpen || !mIsWifiConnect) {
                        cursor.moveToLast();
                    }

                    if (ids == null) {
                        ids = new ArrayList<Integer>();
                    }

                    int id_col = cursor.getColumnIndex("id");
                    int key_col = cursor.getColumnIndex("stat_key");
                    int value_col = cursor.getColumnIndex("stat_value");
                    int version_type_col = cursor.getColumnIndex("stat_module_version");
                    int data_type_col = cursor.getColumnIndex("stat_data_type");

                    int id = cursor.getInt(id_col);
                    String key = cursor.getString(key_col);
                    String value = cursor.getString(value_col);
                    String m_version = cursor.getString(version_type_col);
                    String dType = cursor.getString(data_type_col);
                    if (triggerStatisticUserData(key, value, dType, m_version)) {
                        ids.add(id);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "query stat table exception, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!isException) {
            setFirstReport(mContext);
            setReportTime(mContext);
            deleteDb(0, ids);
        }
        // Cleared even after a failed query, so a new REPORT request is accepted; ACTION_UPLOAD is
        // broadcast after every pass.
        isReport = false;
        sendReportReceiver();
        if (status == OPT_STAT_NOMAL_STATUS) {
            sendDelayKillSelf();
        }
        
        QRomLog.e(TAG, "上报数据结束");
    }

    /**
     * A failed broadcast is ignored.
     */
    private void sendReportReceiver() {
        try {
            Intent intent = new Intent(ACTION_UPLOAD);
            mContext.sendBroadcast(intent);
        } catch (Exception e) { 
        }
    }

    /**
     * One delete per id, each in its own try, so one failed delete does not stop the rest;
     * undeleted rows are sent again on the next pass.
     */
    private synchronized void deleteDb(int type, ArrayList<Integer> ids) {
        if (ids != null) {
            for (int id : ids) {
                try {
                    if (UserStatAction.checkNewVersion(mContext)) {
                        mContext.getContentResolver().delete(QCommonDbHelper.getUri(type), "id =? ", new String[] { String.valueOf(id) });
                    } else {
                        QCommonDbHelper.getDbHelper(mContext).delete(QCommonDbHelper.getUri(type), "id =? ", new String[] { String.valueOf(id) });
                    }
                    QRomLog.i(TAG, "delete stat id is " + id);
                } catch (Exception e) {
                    QRomLog.i(TAG, "deleteDb " + e);
                }
            }
            ids.clear();
            ids = null;
        }
    }

    /**
     * The map carries the data type, the value and a non-empty module version. It returns false
     * without sending anything when reporting is off or wifi is down.
     */
    private boolean triggerStatisticUserData(String key, String value, String dType, String m_version) {
        if (mIsOpen && mIsWifiConnect) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(STAT_DATA_TYPE, dType);
            map.put(STAT_DATA_VALUE, value);
            if (!TextUtils.isEmpty(m_version)) {
                map.put(STAT_DATA_VERSION, m_version);
            }
            
            UserAction.onUserAction(key, true, -1, -1, map, true, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The stat thread is started on first use under the name "qube_stat_report"; the posted
     * runnable then starts an AsyncTask, and the work itself runs in its doInBackground.
     */
    private void execute(final Runnable runnable) {
        if (this.mStatHandler == null) {
            this.mStatHandlerThread = new HandlerThread("qube_stat_report");
            this.mStatHandlerThread.start();
            this.mStatHandler = new Handler(this.mStatHandlerThread.getLooper());
        }
        this.mStatHandler.post(new Runnable() {
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        runnable.run();
                        return null;
                    }
                }.execute();
            }
        });
    }
    
    /**
     * Runs on the main looper, so timers fire regardless of the stat thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_KILL_PROCESS:
                // Exits only when no pass is pending and no QIMEI fetch is outstanding; otherwise
                // it re-arms itself and checks again 10 seconds later.
                if (!isReport && status == OPT_STAT_NOMAL_STATUS && isGetQImei) {
                    QRomLog.d(TAG, "计时完成，kill self!");
                    destory();
                    System.exit(0);
                } else {
                    QRomLog.e(TAG, "正在获取QIME，等待进行查杀!");
                    sendDelayKillSelf();
                }
                
                break;
            case MSG_GET_QIMEI:
                saveQImei();
                break;
            case MSG_REPORT_OPT:
                onReportOptFromStatDb();
                break;
            }
        }
    };

    /**
     * True only for a connected wifi network; mobile data or a missing wifi NetworkInfo gives
     * false.
     */
    private boolean isWifiState() {
        NetworkInfo info = getWifiNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The manager is fetched again if initManager's call produced none; an exception from
     * getNetworkInfo yields null, which reads as not connected.
     */
    private NetworkInfo getWifiNetworkInfo() {
        if (mManager == null) {
            mManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        }

        NetworkInfo wifiInfo = null;
        try {
            wifiInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) { }
        return wifiInfo;
    }

    /**
     * Exceptions from reading the channel are swallowed, leaving the SDK's channel unset.
     */
    private void setChannelID() {
        try {
            String channel = RemoteUtil.getChannel();
            if (channel != null) {
                UserAction.setChannelID(channel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The app key is passed to the SDK only when non-empty.
     */
    private void setAppKey() {
        try {
            String appKey = RemoteUtil.getAppKey();
            if (!TextUtils.isEmpty(appKey)) {
                UserAction.setAppKey(mContext, appKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag that the static setCloseAll(Context, boolean) writes and applies it to the
     * SDK.
     */
    public void setCloseAll() {
        mIsOpen = getCloseAll(mContext);
        UserAction.setUploadMode(mIsOpen);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setQimei(String qimei) {
        // MODE_MULTI_PROCESS makes the file reload on access, so values written by other processes
        // are seen.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("qimei", qimei).commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getQImei(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        // The empty default is what makes setQImei schedule a fetch.
        return sharedPreferences.getString("qimei", "");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setReportTime(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        // Written after every pass whose cursor was non-null, even if no rows were sent.
        sharedPreferences.edit().putLong("report_time", System.currentTimeMillis()).commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static long getReportTime(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        // Returns 0 when no pass has completed yet.
        return sharedPreferences.getLong("report_time", 0L);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setCloseAll(Context ctx, boolean isOpen) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        // Persisted with commit, which writes synchronously before returning.
        sharedPreferences.edit().putBoolean("report_open_or_close", isOpen).commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean getCloseAll(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("report_open_or_close", true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean getFirstReport(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("report_is_first", true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setFirstReport(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARE_PREFERENCES_COMMON_LITE, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putBoolean("report_is_first", false).commit();
    }
}
