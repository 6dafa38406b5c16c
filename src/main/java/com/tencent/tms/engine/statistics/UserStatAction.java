/*
 * Collects user-behaviour statistics and crash reports for the app process. init creates one
 * shared instance, registers it as the crash reporter's listener and starts ANR monitoring. The
 * trigger methods do nothing until that instance exists; otherwise they queue a row insert through
 * execute, which posts to a main-looper handler that starts an AsyncTask to write the row.
 * Uploading is delegated to a stat service started by intent with an action extra.
 * checkReadyReport, the delayed first-report message, the opt path and the connectivity receiver
 * decide when that happens, all sharing the static network-state cache mState.
 */
package com.tencent.tms.engine.statistics;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tms.QubePackageManager;
import com.tencent.tms.db.QCommonDbHelper;
import com.tencent.tms.qlauncher.compatibility.AsyncTask;
import com.tencent.tms.remote.utils.QubeRemoteConstants;
import com.tencent.tms.remote.utils.RemoteUtil;
import com.tencent.tms.utils.PublicDeviceUtils;

import qrom.component.log.QRomLog;

public class UserStatAction implements CrashHandleListener{
	private static final String TAG = "UserStatAction";
	/**
	 * Written only inside the class-locked block of init and cleared by destory; volatile so the
	 * unlocked first check in init and every trigger's null check see a fully built instance.
	 */
	private static volatile UserStatAction sInstance = null;
	private Context mContext;
	/**
	 * Created lazily by execute or checkFirstReport on the main looper, with callback as its only
	 * message handler; destory drops it so the next use builds a new one.
	 */
	private static Handler sStatHandler;

	//log data type
	private final static String DATA_TYPE_ACTION_CNT = "sDataTypeCount"; // 用户行为统计 数据分类标识-- 分为次数值和量值
	private final static String DATA_TYPE_FLOW_LIST = "sDataTypeFlow"; //多操作类型放一起，对应同一基础名称统计 数据分类标识
	private final static String DATA_TYPE_STATE_NEW = "sDataTypeState"; // 用户行为统计 数据分类标识--状态量

	private final static  String[] COUNT_PROJECTION = new String[]{"count(*)"};
	private final static int NO_NETWORK_TYPE = 0;
	private final static int MOBEL_NETWORK_TYPE = 1;
	private final static int WIFI_NETWORK_TYPE = 2;
	/**
	 * Cached network state shared by all instances and paths. It is refreshed only when a report
	 * path or the connectivity receiver calls getNetworkState, so between those calls it can be
	 * stale.
	 */
	private static int mState = NO_NETWORK_TYPE;

	private static String mQimei;

	private final static int FIRST_REPORT_MSG = 101;

	public static final String FLG_RQD_CATCHED_EXCEPTION = "CatchedExcetpion";

	/**
	 * Row count in the type-0 stat table at which checkReadyReport uploads without waiting for the
	 * time window.
	 */
	private static int mStatTotal = 1000;
	private ConnectivityManager mManager;
	/**
	 * Cleared after the first delayed report is scheduled and never set back, so at most one
	 * first-report message is sent per process, even across destory and init.
	 */
	private static boolean isFirstReport = true;
	private static boolean isSetUserId;
	/**
	 * Cache for checkNewVersion: -1 means not yet read, and runningHost true means the version is
	 * never read.
	 */
	private static int iCurrentVersion = -1;
	private static boolean runningHost = false;

	private static final String TCM_PROCESS_NAME = RemoteUtil.getAppPackageName() + ":tcm_service";

	/**
	 * Reads the network state before the receiver is registered, so mState is valid even in
	 * processes that never get connectivity broadcasts.
	 */
	private UserStatAction(Context context){
		mContext = context;
		mManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mState = getNetworkState(context);
		registerNetWork();
	}

	public static UserStatAction getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		init(context, true);
	}
	/**
	 * const(if necessary)
	 * @param context
	 * <br>execute in main thread
	 */
	public static void init(Context context, boolean isUploadProcess){
		// Double-checked locking: the outer check avoids taking the lock once the instance exists,
		// and the inner one stops two callers from both building it and initialising the crash
		// reporter twice.
		if(sInstance == null){
			synchronized(UserStatAction.class){
				if(sInstance == null){
					sInstance = new UserStatAction(context);
					sInstance.initRDQCrash(context, isUploadProcess);
				}
			}
		}
	}

	/**
	 * 初始化统计上报
	 * @param context
	 */
	private  void initRDQCrash(Context context, boolean isUploadProcess){
		//初始化上报
		CrashReport.initCrashReport(context, this, null, isUploadProcess, null);

		//是否允许crash上报
		CrashReport.setCrashReportAble(true);
		//开发过程中打开日志输出（WARN/ERROR）会有调试输出
		CrashReport.setLogAble(true, true);
		//控制走GPRS时最大上报crash数
		CrashReport.getCrashRuntimeStrategy().setMaxUploadNum_GPRS(3);
		ANRReport.startANRMonitor(context);
	}

	/**
	 * 获取机子qimei信息，进程内需要先init
	 * @param context
	 */
	public static String getQIMEI(Context context) {
		// Once a non-empty value is cached, later calls return it without work. After a failure
		// mQimei stays empty, so every call retries and meanwhile returns the device IMEI.
		if (TextUtils.isEmpty(mQimei)) {
			if (sInstance != null) {
				try {
					mQimei = UserStatActionManager.getQImei(context);
			    } catch (Exception e) {
			    	mQimei = null;
			    	// Starts the stat service with the reset action so it can regenerate the
			    	// value, then records the failure as a caught exception.
			    	resetQimei(context);
			    	handleCatchException(e, "get QIMEI Crash", null);
				}
				if (TextUtils.isEmpty(mQimei)) {
					return PublicDeviceUtils.getDeviceImei(context);
				}
            } else {
            	// Without an instance, the call creates one and returns the device IMEI without
            	// caching it; a null context falls through and returns whatever mQimei holds.
            	if (context != null) {
            		init(context);
            		return PublicDeviceUtils.getDeviceImei(context);
            	}
            }
			
		}
		return mQimei;
	}

	/**
	 * destory(usually not necessary)
	 * <br>execute in main thread
	 */
	public static void destory() {
		synchronized (UserStatAction.class) {
			QRomLog.d(TAG, "stat destory!");
			CrashReport.setCrashReportAble(false);
			ANRReport.stopANRMonitor();
			mQimei = null;
			sStatHandler = null;
			if (sInstance != null) {
				try {
					// This throws when the receiver was never registered, which is the case
					// outside the tcm_service process, so the failure is swallowed. isSetUserId,
					// isFirstReport and the version cache are static and survive, so a later init
					// does not repeat them.
					sInstance.mContext.unregisterReceiver(sInstance.mReceiver);
				} catch (Exception e) { }
			}
			sInstance = null;
			mQimei = null;
		}
	}

	/**
	 * 基于wifi场景下，用于统计用户行为到状态量，这些数据会保存并于合适的场合由服务端收集统计
	 * @param key 统计关键字，统计满足该key的行，key值在工程中不可能变，否则将统计失败
	 * @param value  对于状态量直接存储即可
	 */
	public static boolean triggerUserStateNewByWifi(String key, String value, String m_version) {
		return triggerStatisticUserData(key, value, m_version, DATA_TYPE_STATE_NEW);
	}
	
	public static boolean triggerUserStateNewByWifi(String key, String value) {
		 return triggerUserStateNewByWifi(key, value, null);
	}
	
	/**
	 * 基于wifi场景下，用于统计用户行为到流式数据,这些数据会保存并于合适的场合由服务端收集统计
	 * @param key 统计关键字，统计满足该key的行，key值在工程中不可能变，否则将统计失败
	 * @param value  对于流式数据存储为json格式, 后台解析格式为: [{"v":1,"f":"a0"},{"v":2,"f":"a1"}......]字段名称不可变可动态扩展
	 */
	public static boolean triggerUserFlowListByWifi(String key, String value, String m_version) {
		 return triggerStatisticUserData(key, value, m_version, DATA_TYPE_FLOW_LIST);
	}
	
	public static boolean triggerUserFlowListByWifi(String key, String value) {
		 return triggerUserFlowListByWifi(key, value, null);
	}
	
	/**
	 * 基于wifi场景下，用于统计用户行为到流式数据(立即触发上报一次上次未成功的数据)
	 * @param key 统计关键字，统计满足该key的行，key值在工程中不可能变，否则将统计失败
	 * @param value  对于流式数据存储为json格式, 后台解析格式为: [{"v":1,"f":"a0"},{"v":2,"f":"a1"}......]字段名称不可变可动态扩展
	 */
	public static boolean triggerUserOptFlowListByWifi(final String key, final String value) {
		return triggerUserOptFlowListByWifi(key, value, null);
    }
	
	
	public static boolean triggerUserOptFlowListByWifi(final String key, final String value, final String m_version){
		 if (sInstance != null) {
			 sInstance.setUserId();
			 // Unlike the other triggers, this one writes to the type-1 table and may start an
			 // upload right away; it returns true whether or not the instance exists or the insert
			 // succeeds.
			 execute(new Runnable() {
					@Override
					public void run() {
							// The instance is checked again inside the task because destory can
							// clear it between queueing and running.
							if (sInstance != null) {
								sInstance.insertOptStatDb(key, value, DATA_TYPE_FLOW_LIST, m_version, 1);
							}
					}
				 });
		 }
		 return true;
	}
	 
	
	/**
	 * 基于wifi场景下，用于统计用户行为数据
	 * @param key 统计关键字，统计满足该key的行，key值在工程中不可能变，否则将统计失败
	 * @param value
	 */
	private static boolean triggerStatisticUserData(final String key, final String value, final String m_version, final String dType){
		 // With no instance the event is dropped silently. The returned value is always false and
		 // does not signal whether anything was stored.
		 if (sInstance != null) {
			 sInstance.setUserId();
			 execute(new Runnable() {
					@Override
					public void run() {
							if (sInstance != null) {
								sInstance.insertStatDb(key, value, dType, m_version, 0);
							}
					}
				 });
		 }
		 return false;
	}
	
	/**
	 * 基于wifi场景下，用于统计用户行为次数量值,这些数据会保存并于合适的场合由服务端收集统计
	 * @param key 统计关键字，统计满足该key的行，key值在工程中不可能变，否则将统计失败
	 * @param value  对于状态值或次数值直接存储即可
	 * m_version 版本信息比如aplus, zplus ，不需要区分版本写null,后台会默认当做aplus对待,若区分版本不可以写中文
	 */
	public static boolean triggerUserActionCntByWifi(String key, String m_version){
		// A bare count event stores the value "1"; the int overloads store the given number as
		// text, for example 3 becomes "3".
		return triggerStatisticUserData(key, String.valueOf(1), m_version, DATA_TYPE_ACTION_CNT);
	}
	
	public static boolean triggerUserActionCntByWifi(String key){
		return triggerUserActionCntByWifi(key, null);
	}
	
	public static boolean triggerUserActionCntByWifi(String key, int value, String m_version){
		return triggerStatisticUserData(key, String.valueOf(value), m_version, DATA_TYPE_ACTION_CNT);
	}
	
	public static boolean triggerUserActionCntByWifi(String key, int value) {
		return triggerUserActionCntByWifi(key, value, null);
	}
	
	/**
	 * 日活(non-stat data)
	 * <br>execute in main thread
	 * @param context
	 */
	public static void triggerDailyActived(final Context context){
		// The user ID is refreshed if possible, but the daily-active intent is sent even without
		// an instance, because only the context is needed.
		if (sInstance != null) {
			 sInstance.setUserId();
		 }
		 try {
				Intent intent = new Intent();
				intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
				intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.TRIGGER_DAILY_ACTIVITY_STAT_ACTION_TYPE);
				context.startService(intent);
		     } catch (Exception e) {
		    	 QRomLog.e(TAG, "triggerDailyActived, " + e.getMessage());
		     }
	}
	
	private void setUserId() {
		if (mContext != null) {
			// The ID is pushed to the crash reporter once per process. A missing value or one
			// containing '-' leaves the flag false, so the next trigger tries again.
			if (isSetUserId) {
				return;
			} else {
				String qimei = getQIMEI(mContext);
				if (!TextUtils.isEmpty(qimei) && !qimei.contains("-")) {
					isSetUserId = true;
					CrashReport.setUserId(mContext, qimei);
				} else {
					return;
				}
			}
		}
	}
	

	/**
	 * 获取未发送的异常数
	 * <br>execute in main thread for file dir
	 * @param context
	 * @return
	 */
	public static int countExceptionDatas(Context context){
		return CrashReport.countExceptionDatas(context);
	}

	/**
	 * 处理捕获到的异常
	 * <br>execute in same thread for screen shot, and execute anywhere for cache
	 * @param t
	 * @param msg
	 * @param data
	 */
	public static void handleCatchException(final Throwable t, final String msg, final byte[] data){
		// The throwable is wrapped so the crash reporter receives it tagged with
		// FLG_RQD_CATCHED_EXCEPTION; a fresh, unstarted Thread is passed as the thread argument.
		CrashReport.handleCatchException(new Thread(), getCachedException(t), msg, data);
	}

	private static RuntimeException getCachedException(Throwable e){
		return new RuntimeException(FLG_RQD_CATCHED_EXCEPTION, e);
	}
	
	/**
	 * 获取网络状态  0:无网络, 1：移动网络， 2：wifi网络
	 * @return
	 */
	public int getNetworkState() {
		return getNetworkState(mContext);
	}
	
	/**
	 * 获取网络状态  0:无网络, 1：移动网络， 2：wifi网络
	 * @return
	 */
	public int getNetworkState(Context context) {
		// The context is used only for this null check; the lookup itself goes through mManager.
		if (context == null) {
			return NO_NETWORK_TYPE;
		}
		NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();
		// Wi-Fi is tested first, so a device with both Wi-Fi and mobile connected reports 2.
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			return WIFI_NETWORK_TYPE;
		}
	
		NetworkInfo mobelNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobelNetworkInfo != null && mobelNetworkInfo.isConnected()) {
			return MOBEL_NETWORK_TYPE;
		}
		return NO_NETWORK_TYPE;
	}
	
	/**
	 * Rebuilds the manager if it is missing; lookup exceptions are swallowed and yield null, which
	 * getNetworkState treats as not connected.
	 */
	private NetworkInfo getWifiNetworkInfo() {
		if (mManager == null) {
			mManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		NetworkInfo wifiNetworkInfo = null;
		
		try {
			wifiNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {
		}
		
		return wifiNetworkInfo;
		
	}
	
	private void insertOptStatDb(String key, String value, String dataType, String m_version, int type) {
		
		// The row is written before the network check, so the event is stored even when no upload
		// follows.
		insertStatDb(key, value, dataType, m_version, type);
		
		mState = getNetworkState(mContext);
		// Only Wi-Fi triggers the opt upload; a mobile connection leaves the row for a later
		// report.
		boolean isNetWorkOk = mState == WIFI_NETWORK_TYPE;
		
		if (isNetWorkOk) {
			sendCheckOptReport();
		}
	}
	
	private void sendCheckOptReport() {
		 try {
				Intent intent = new Intent();
				intent.setClassName(mContext, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
				intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.REPORT_STAT_ACTION_OPT);
				mContext.startService(intent);
		     } catch (Exception e) {
		    	 QRomLog.e(TAG, "sendCheckOptReport " + e.getMessage());
		     }
	}

	/**
	 * Synchronized on the instance so concurrent AsyncTasks write rows one at a time. type selects
	 * the target table URI: 0 for the ordinary triggers, 1 for the opt flow.
	 */
	private synchronized void insertStatDb(final String key, final String value, final String dataType, final String m_version, final int type) {
		if (mContext != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("stat_key", key);
				cv.put("stat_value", value);
				cv.put("stat_data_type", dataType);
				cv.put("stat_value", value);
				cv.put("stat_module_version", m_version);
				// A host process or a new enough package writes through the content resolver;
				// otherwise the helper is called directly. Any failure is logged and the event is
				// lost.
				if (checkNewVersion(mContext)) {
					mContext.getContentResolver().insert(QCommonDbHelper.getUri(type), cv);
				} else {
					QCommonDbHelper.getDbHelper(mContext).insert(QCommonDbHelper.getUri(type), cv);
				}
			} catch (Exception e) {
				QRomLog.e(TAG, "insertStatDb " + e);
			}
		}
	}
	
	/**
	 * Work is first posted to the main looper, so the AsyncTask is created and executed from the
	 * main thread whichever thread called; the runnable itself runs in doInBackground.
	 */
	private static void execute(final Runnable runnable) {
		  if (sStatHandler == null) {
			  sStatHandler = new Handler(Looper.getMainLooper(), callback);
		  }
		  	sStatHandler.post(new Runnable() {
				@Override
				public void run() {
					 new AsyncTask<Void, Void, Void>() {
						    @Override
						    protected Void doInBackground(Void... args) {
						    	runnable.run();
						    	return null;
						    }
						}.execute();
				}
			});
          }
	
	public static void setCloseAll(Context context, boolean closeAll) {
		// The parameter means close, so it is inverted. Crash and ANR switches change at once on
		// the caller's thread, while the stored stat flag changes later on the background task.
		boolean openAll = !closeAll;
		cloaseAllStatChanger(context, openAll);
		CrashReport.setCrashReportAble(openAll);
		if (openAll) {
			ANRReport.startANRMonitor(context);
		} else {
			ANRReport.stopANRMonitor();
		}
		
	}
	
	private static void cloaseAllStatChanger(final Context context,final  boolean openAll) {
		execute(new Runnable() {
			@Override
			public void run() {
				setUserActionCloseAll(context, openAll);
			}
		});
	}
	
	
	private static void setUserActionCloseAll(Context context, boolean openAll) {
		QRomLog.d("UserStatActionManager", "Service Name is " + QubeStatService.class.getName());
		boolean isServiceRunning = false;
		// Nothing is written or sent when the stored flag already matches the request.
		boolean isOpenChanged = (UserStatActionManager.getCloseAll(context) != openAll);
		if (isOpenChanged) {
			UserStatActionManager.setCloseAll(context, openAll);
			 isServiceRunning = PublicDeviceUtils.isServiceActive(context, QubeStatService.class.getName());
			// The service is told to re-read the flag only if it is already running; a stopped
			// service is not started here.
			if (isServiceRunning) {
				 try {
					Intent intent = new Intent();
					intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
					intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.OPEN_OR_CLOSE_STAT_ACTION_TYPE);
					context.startService(intent);
			     } catch (Exception e) {
			    	 QRomLog.e(TAG, "setUserActionCloseAll " + e.getMessage());
			     }
			}
		}
		
	}
	
	public static void triggerReadyReport(final Context context) {
		execute(new Runnable() {
			@Override
			public void run() {
				checkReadyReport(context);
			}
		});
	}
	
	private static void checkReadyReport(Context context) {
		QRomLog.e(TAG, "checkReadyReport");
		checkFirstReport(context);
		// With no instance the network is not checked and is assumed usable.
		boolean isNetWorkOk = true;
		if (sInstance != null) {
			mState = sInstance.getNetworkState(context);
			isNetWorkOk = mState == WIFI_NETWORK_TYPE;
		}

		if (isNetWorkOk) {
			boolean isReport = false;

			long lastReport = UserStatActionManager.getReportTime(context); 
			// The very first call only records the current time, so a time-based report needs a
			// later call at least FOUR_HOUR after it. For example, a stored time five hours old
			// gives a difference of at least four hours and isReport becomes true.
			if (lastReport == 0) {
				UserStatActionManager.setReportTime(context);
			} else {
				long check = System.currentTimeMillis() - lastReport;
				// report at most every 4 hours
				isReport = (check >= QubeRemoteConstants.FOUR_HOUR);
			}

			// The row-count check runs only when the time window has not passed. For example, 1000
			// or more rows in the type-0 table send a report even if the last one was ten minutes
			// ago.
			if (isReport || CheckTotalCount(context)) {
				 try {
						Intent intent = new Intent();
						intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
						intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.REPORT_STAT_ACTION_TYPE);
						context.startService(intent);
				     } catch (Exception e) {
				    	 QRomLog.e(TAG, "checkReadyReport" + e.getMessage());
				    }
			}
		}
	}
	
	private  static void checkFirstReport(Context context) {
		try {
			QRomLog.i(TAG, "checkFirstReport");
			if (isFirstReport) {
				// The persisted first-report flag comes from UserStatActionManager; the static
				// isFirstReport keeps this process from scheduling the delayed message more than
				// once.
				boolean first = UserStatActionManager.getFirstReport(context);
				if (first) {
					Message msg = new Message();
					msg.what = FIRST_REPORT_MSG;
					// The context travels in the message, so callback can pass it to report after
					// the delay.
					msg.obj = context;
					 if (sStatHandler == null) {
						  sStatHandler = new Handler(Looper.getMainLooper(), callback);
					  }
					// first report is delayed by 2 minutes
					sStatHandler.sendMessageDelayed(msg, QubeRemoteConstants.TWO_MINUTE);
					isFirstReport = false;
					QRomLog.i(TAG, "send wait first report!");
				}
			}
		} catch (Exception e) {
			QRomLog.e(TAG, "checkFirstReport exception " + e.getMessage());
		}
	}
	
	private static void report(Context context) {
		try {
			QRomLog.i(TAG, "report");
			// Unlike the Wi-Fi-only paths, the delayed first report goes out on any connection; if
			// there is none when the message fires, it is not rescheduled.
			boolean isOk = RemoteUtil.isNetWorkConnected(context);
			if (isOk) {
				Intent intent = new Intent();
				intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
				intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.REPORT_STAT_ACTION_TYPE);
				context.startService(intent);
				QRomLog.i(TAG, "net is ok, report stat now!");
			}	
		} catch (Exception e) {
			 QRomLog.e(TAG, "report" + e.getMessage());
		}

	}

	
	public static void checkOptReport() {

		// The state is re-read only when the cache does not already say Wi-Fi. If it does, nothing
		// is sent, because insertOptStatDb already uploads on Wi-Fi.
		if ( mState != WIFI_NETWORK_TYPE && sInstance != null) {
			mState = sInstance.getNetworkState();
			boolean isNetWorkOk = mState == WIFI_NETWORK_TYPE;
			if (isNetWorkOk) {
				sInstance.sendCheckOptReport();
			}
		}
	}
	

	
	/**
	 * Counts the rows in the type-0 table with count(*). A null or empty cursor, or any exception,
	 * yields false, and the cursor is always closed in finally.
	 */
	private synchronized static boolean CheckTotalCount(Context context) {
		boolean isChecked = false;
		Cursor cur = UserStatActionManager.getReportCurstor(context, QCommonDbHelper.getUri(0), COUNT_PROJECTION, null, null, null);
		try {
			if (cur != null && cur.moveToNext()) {
				int s = cur.getInt(0);
				isChecked = (s >= mStatTotal);
				QRomLog.d("UserStatActionManager", "count size is, " + s);
			}
		}
		catch (Exception e) {
			handleCatchException(e, "checkTotalCount Exception", null);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isChecked;

	}
	
	/**
	 * Starts the upload service regardless of network state or the time window.
	 */
	public static void immediatelyReport(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
			intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.REPORT_STAT_ACTION_TYPE);
			context.startService(intent);
	     } catch (Exception e) {
	    	 QRomLog.e(TAG, "immediatelyReport" + e.getMessage());
	     }
	}

	private static void resetQimei(final Context context){
		try {
			Intent intent = new Intent();
			intent.setClassName(context, QubeRemoteConstants.STAT_SERVICE_CLASS_NAME);
			intent.putExtra(UserStatActionManager.EXTRES_STAT_ACTION, UserStatActionManager.RESET_QIMEI_STAT_ACTION_TYPE);
			context.startService(intent);
	     } catch (Exception e) {
	    	 QRomLog.e(TAG, "resetQimei" + e.getMessage());
	     }
	}
	
	@Override
	public byte[] getCrashExtraData(boolean native_crashed, String exceptionType, String crashAddress, String stacks, int native_SICODE, long crashTime) {
		byte[] d = new byte[10010];
		for(int i = 0; i < 10000; ++ i){
			d[i] = (byte)i;
		}
		return d;
	}
	
	private ExtraMsgCollector collector;
	@Override
	public String getCrashExtraMessage(boolean native_crashed, String exceptionType, String crashAddress, String stacks, int native_SICODE, long crashTime) {
		String msg = "";
		try{
		// The collector is created lazily under the class lock because crash callbacks may arrive
		// on any thread; any failure returns the empty message so crash handling continues.
		synchronized (UserStatAction.class) {
			if(collector == null){
				collector = new ExtraMsgCollector();
			}
		}
		msg = collector.getExtraMsg(mContext);
		}catch(Exception e){
			QRomLog.e(TAG, "getCrashExtraMessage, " + e);
		}
		return msg;
	}
	
	@Override
	public void onCrashHandleStart(boolean native_crashed) {
		QRomLog.i(TAG, (native_crashed?"Native":"Java") + " handle start");
	}
	
	@Override
	public boolean onCrashHandleEnd(boolean native_crashed) {
		QRomLog.i(TAG, (native_crashed?"Native":"Java") + " handle end");
		return true;
	}

	@Override
	public boolean onCrashSaving(boolean native_crashed, String exceptionType, String crashAddress, String stacks, int native_SICODE, long crashTime, String userID, String deviceID,
			String crashUUID) {
		return true;
	}
	
	
	/**
	 * Shared by every handler this class builds. It handles only FIRST_REPORT_MSG but returns true
	 * for all messages, so nothing else processes them.
	 */
	static Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_REPORT_MSG:
				 report((Context) msg.obj);
				 break;
			}
			return true;
		}
	};
	
	public static boolean checkNewVersion(Context context) {
		boolean checkNew = false;
		try {
			synchronized (UserStatAction.class) {
				// The host check and version lookup run once per process while holding the class
				// lock. If getPackageInfo throws, iCurrentVersion stays -1, the method returns
				// false, and the lookup is retried on the next call.
				if (iCurrentVersion == -1 && !runningHost) {
					runningHost = runningHost(context);
					if (!runningHost) {
						PackageInfo pi = QubePackageManager.getPackageInfo(context, context.getPackageName(), 0);
						iCurrentVersion = pi.versionCode;
					}
				}
			}
			if (runningHost) {
				checkNew = true;
			} else {
				// Outside the host, the content-resolver path is chosen only for a versionCode at
				// or above this threshold.
				checkNew = (iCurrentVersion >= 64160708);
				QRomLog.i(TAG, "iCurrentVersion is " + iCurrentVersion);
			}
		} catch (Exception e) {
			QRomLog.e(TAG, "checkNewVersion " + e);
		}
		return checkNew;
	}

	private static boolean runningHost(Context context) {
		Class<?> clazz = null;
		try {
			// The host is detected by whether this class can be loaded through the context's class
			// loader; any loading failure counts as not the host.
			clazz = context.getClassLoader().loadClass("com.tencent.qlauncher.home.LauncherManagerRefined");
		} catch (Exception e) {
			clazz = null;
		}

		return clazz != null;
	}
	
	private void registerNetWork() {
		try {
			String processName = RemoteUtil.getProcessName();
			// Connectivity broadcasts are received only in the tcm_service process; other
			// processes refresh mState only when report paths call getNetworkState.
			if (TCM_PROCESS_NAME.equals(processName)) {
				IntentFilter inf = new IntentFilter();
				inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				mContext.registerReceiver(mReceiver, inf);
			}
		} catch (Exception e) {
			QRomLog.e(TAG, "registerNetWork exception");
		}
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = getNetworkState();
			// Only a change of state counts, and only a change to Wi-Fi triggers the report check.
			// A broadcast that repeats the cached state does nothing.
			if (state != mState)  {
				mState = state;
				if (state == WIFI_NETWORK_TYPE) {
					triggerReadyReport(context);
				}
			}
		}
	};


}
