/*
 * Gathers constants for the remote service code: millisecond spans, request and callback type
 * codes, parameter key strings, protocol separators, asset file names and animation types. Most
 * are compile-time literals, but the SDK flags and the action strings built from
 * RemoteUtil.getAppPackageName are computed when the class loads. The four mutable strings near
 * the end act as caches that RemoteUtil fills. Static fields initialize in textual order, so the
 * package-name strings are built before those caches get their initial values.
 */
package com.tencent.tms.remote.utils;

import android.os.Build;

public class QubeRemoteConstants {

	/**
	 * Compile-time constant: callers inline the value, so changing it means recompiling them.
	 */
	public static final boolean DEBUG_MODE = true;

	public static final int MILLIS_FOR_SECOND = 1000;
	/**
	 * These are seconds expressed in milliseconds: 5 × 1000 = 5000 and 10 × 1000 = 10000.
	 */
	public static final int FIVE_MILLIS = 5 * MILLIS_FOR_SECOND;
	public static final int TEN_MILLIS = 10 * MILLIS_FOR_SECOND;

	public static final int MILLIS_FOR_MINUTE = 60 * MILLIS_FOR_SECOND;
	public static final int TWO_MINUTE = 2 * MILLIS_FOR_MINUTE;	

	/**
	 * Computed in int arithmetic before widening to long: 24 × 60 × 60000 = 86,400,000, within int
	 * range; FOUR_HOUR is 14,400,000.
	 */
	public static final long MILLIS_FOR_DAY =  24 * 60 * MILLIS_FOR_MINUTE;
	public static final long MILLIS_FOR_HOUR =  60 * MILLIS_FOR_MINUTE;
	public static final long FOUR_HOUR =  4 * MILLIS_FOR_HOUR;


	public static final int MAGIC_NUM_16 = 16;
	/**
	 * Each version flag is evaluated once at class load and none is final, so any code may
	 * overwrite them.
	 */
	@SuppressWarnings("deprecation")
	public static boolean sLessN = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
	@SuppressWarnings("deprecation")
	public static boolean sLessMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	@SuppressWarnings("deprecation")
	public static boolean sLessLollipopMr1 = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
	@SuppressWarnings("deprecation")
	public static boolean sLessLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	@SuppressWarnings("deprecation")
	public static boolean sLessKitkat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	@SuppressWarnings("deprecation")
	public static boolean sLessJellybeanMr2 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
	@SuppressWarnings("deprecation")
	public static boolean sLessJellybeanMr1 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
	@SuppressWarnings("deprecation")
	public static boolean sLessJellybean = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	@SuppressWarnings("deprecation")
	public static boolean sLessIcecream = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	@SuppressWarnings("deprecation")
	public static boolean sLessHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	@SuppressWarnings("deprecation")
	public static boolean sLessGingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;

	public static final boolean WUP_DEBUG_TEST = false;
	public static final boolean PUSH_DEBUG_TEST = false;
	
	/**
	 * Built during class initialization while APP_PACKAGE_NAME_DB still holds null; if no config
	 * object can be created, getAppPackageName returns that null and the result is
	 * "null:tcm_service".
	 */
	public static final String REMOTE_PROCESS_NAME = RemoteUtil.getAppPackageName() + ":tcm_service";

	public static final String ACTION_REMOTE_WAKEUP_INTERVAL = RemoteUtil.getAppPackageName() + ".remote.wakeupInterval";
	public static final String ACTION_REMOTE_CHECK_SERVIVE_ACTIVE = RemoteUtil.getAppPackageName() + ".remote.checkServiceActive";
	public static final String STAT_SERVICE_CLASS_NAME = "com.tencent.tms.engine.statistics.QubeStatService";
	public static final String ACTION_REMOTE_GUID_CHANGE = RemoteUtil.getAppPackageName() + ".remote.guidchange";

	//Remote Eneity Callback 
	public static final int REMOTE_MODEL_TYPE_NOTIFY = 0x00;
	
	/**
	 * Callback data codes and request type codes are separate value spaces; both use 0 for WUP.
	 */
	public static final int REMOTE_CALLBACK_DATA_WUP = 0x00;
	public static final int REMOTE_CALLBACK_DATA_USERINFO_CHANGE = 0x04;
	
	//Remote Eneity  Req Type
	public static final int REMOTE_REQ_TYPE_WUP = 0x00;
	public static final int REMOTE_REQ_TYPE_LAUNCHER_QIMEI_UPDATED = 0x02;
	/**
	 * The codes 0x03E9 to 0x03ED run in sequence as 1001 to 1005.
	 */
	public static final int REMOTE_REQ_TYPE_RELOAD_WUP_ENVIROMENT = 0x03E9;
	public static final int REMOTE_REQ_TYPE_REQUEST_GUID = 0x03EA;
	public static final int REMOTE_REQ_TYPE_DO_LOGIN	=   0x03EB;
	public static final int REMOTE_REQ_TYPE_REQUEST_ID_LIST = 0X03EC; //通知remote通过socket请求客户端id列表，通用接口
	public static final int REMOTE_REQ_TYPE_NEW_WUP = 0X03ED; //使用新通道

	
	/**
	 * 6 × 3,600,000 = 21,600,000 ms; the save interval below is 30 × 60,000 = 1,800,000 ms.
	 */
	public static final long SOCKET_SEND_WAKEUP_TIME_INTERVAL = 6 * MILLIS_FOR_HOUR;
	public static final long SAVE_DEVICE_STATUS_MIN_INTERVAL = 30 * MILLIS_FOR_MINUTE;

	// wup request callback status
	public static final int WUP_CALLBACK_SUCESSE = 0;
	public static final int WUP_CALLBACK_FAILS = -1;

	
	// wup request para FLAGs
	public static final String FLG_PARA_REMOTE_REQTYPE  = "remote_req_type";
	/**
	 * Parameter key strings; writer and reader must both go through these constants so the keys
	 * match exactly.
	 */
	public static final String FLG_PARA_REUSLTCODE = "resultCode";
	public static final String FLG_PARA_DATA = "wupdata";
	public static final String FLG_PARA_TIMEOUT = "timeout";
	
	public static final String FLG_PARA_OPERTYPE = "reqType";
	public static final String FLG_PARA_SERVICE_NAME = "serviceName";
	public static final String FLG_PARA_FUNCTION_NAME = "functionName";	
	public static final String FLG_PARA_REQID = "reqId";
	
	public static final String FLG_PARA_ERRID  = "errId";
	public static final String FLG_PARA_DESC  = "desc";
	public static final String FLG_PARA_EXTRA = "extra";
	
	public static final String FLG_PARA_CONTENT_BYTES = "content_bytes";
	public static final String FLG_PARA_FN_CURRENT = "fn_current";
	
	// on wup callback intent FLGs
	public static final String FLG_PARA_DATA_TYPE = "data_type";
	
	// wup response data type
	public static final int WUP_DATA_TYPE_GUID = 0x01;
	
	/**
	 * The values 1, 2, 4, 5, 6, 8, 9, 10 and 11 are distinct, so one switch can dispatch on them.
	 */
	public static final int WUP_DATA_TYPE_QUA = 0x02;
	public static final int WUP_DATA_TYPE_SOCKET_PROXYLIST = 0x04;
	public static final int WUP_DATA_TYPE_USERINFO	=  0x05;
	public static final int WUP_DATA_TYPE_PROXYLIST	=  0x06;
	
	public static final int WUP_DATA_TYPE_KEYCONFIG_CLOUD_INFO = 0x08;
	public static final int WUP_DATA_TYPE_LCID = 0x09;
	public static final int WUP_DATA_TYPE_USERBASE = 0x0A;
	public static final int WUP_DATA_TYPE_QUA2 = 0x0B;
	
	//绑定remote, 成功
	public static final int DATA_TYPE_REMOTE_STATE_CONNECT = 0x01;
	public static final int  WUP_USER_RELAY_SERVER_VERSION_AURORA = 14;
	public static final int  SERVICE_START_MODEL_QUBE_PROCESS = 0;
	public static final int SERVICE_START_MODEL_WAKEUP_NETCHANGED  = 3;
	public static final int SERVICE_START_MODEL_WAKEUP_BOOT = 4;
	public static final int SERVICE_START_MODEL_WAKEUP_ALARM_INTERVAL = 5;
	public static final int SERVICE_START_MODEL_CLOUD_DESK_OPEN = 6;
	public static final int SERVICE_START_MODEL_CLOUD_DESK_CLOSE = 7;

	public static final String SERVICE_START_FLG = "remote_start_model";


	/**
	 * Single-character separators; code that joins and splits a protocol string must use the same
	 * constants on both sides.
	 */
	public static class WUP_PROTOCOL_SEPARATOR{
		public static final String SEPARATOR_KEY_VALUE = "=";
		public static final String SEPARATOR_ITEM = "&";
		public static final String SEPARATOR_RECORD_VLAUE = ";";
		public static final String SEPARATOR_DEFAULT = "|";
		public static final String SEPARATOR_DEFAULT_VALUE = "_";
	}
	/**
	 * Codes 8 to 11 reuse numbers taken by WUP_DATA_TYPE values, so the two sets must not be
	 * dispatched in one switch.
	 */
	public static final int BROWSER_CALLBACK_UPDATE_WEB_ID = 0x08;
	public static final int BROWSER_CALLBACK_EXCEPTION = 0x09;
	public static final int BROWSER_CALLBACK_ADD_EMPTY_ITEM = 0x0A;
	public static final int BROWSER_CALLBACK_NOTIFY_UPDATE_WITHOUT_BMP = 0x0B;

	public static final String UPDATED_QIMEI = "qimei";
	public static final String UPDATED_GUID = "bGuid";

	public static final String APP = "yiya_android";
	
	// 字符串常量
	public static final char CHAR_NEW_LINE = '\n';
	public static final char CHAR_BLANK = ' ';
	public static final char CHAR_DIVIDER = '|';
	public static final char CHAR_COMMA = ',';
	
	public static final String STRING_PERIOD = ".";
	
	// assets/下文件名
	public static final String FILE_PINYIN = "pinyin.txt";
	public static final String FILE_BAIJIAXING = "baijiaxing.txt";
	public static final String FILE_DUOYINZI = "duoyinzi.txt";
	public static final String FILE_PINYINDIC = "pinyin_dic.txt";
	public static final String FILE_ICONFONT = "yiya-icon-font.ttf";
	public static final String FILE_TEMPLATE_NEWS = "read_content.html";
	public static final String FILE_HELP = "help.txt";
	

	/**
	 * Slashes on both ends let it sit between a root path and a file name without extra
	 * separators.
	 */
	public static final String YIYA_DIR = "/yiya/";
	/**
	 * Fully qualified class that RemoteUtil.getConfig loads and instantiates by reflection.
	 */
	public static final String CONFIG_CLASSPATH_COMMON_CONFIGCLASS_DB = "qrom.component.config.QubeCommonConfig";

	/**
	 * These assignments run after the action strings above, so any package name RemoteUtil stored
	 * during those initializers is replaced by "", and the next getAppPackageName call reads the
	 * config again.
	 */
	public static String APP_PACKAGE_NAME_DB = "";
	public static String APP_KEY = "";
	public static String APP_CHANNEL = "";
	public static String PROCESSNAME = "";



	/**
	 * Animation types run 0 to 7 without gaps; DefaultScreenAnimationType selects 0.
	 */
	public static final int ANIMATION_TYPE_CLASSIC = 0;
	public static final int ANIMATION_TYPE_STACK = 1;
	public static final int ANIMATION_TYPE_CUBIC = 2;
	public static final int ANIMATION_TYPE_FADE = 3;
	public static final int ANIMATION_TYPE_WHEEL = 4;
	public static final int ANIMATION_TYPE_TURN_PAGE = 5;
	public static final int ANIMATION_TYPE_ROTATE = 6;
	public static final int ANIMATION_TYPE_RANDOM = 7;
	
	public static final int DefaultScreenAnimationType = ANIMATION_TYPE_CLASSIC;

}
