/*
 * Holds string constants for statistics reporting, most following a QLAUNCHER_WIFI_COUNT_n or
 * QLAUNCHER_WIFI_RECORD_n pattern; the class has no logic, so each value's meaning rests on the
 * code that sends it.
 */
package com.tencent.tms.remote;

public class StatKeyCode {
	// 回收内存 奖励程序包管理服务状态重置  回收成功
	public static final String RESET_PACKAGEMANAGER_SUCCEED = "QLAUNCHER_WIFI_COUNT_387";
	//  回收内存 奖励程序包管理服务状态重置  回收失败
	public static final String RESET_PACKAGEMANAGER_FAILED = "QLAUNCHER_WIFI_COUNT_388";

	//我的QLauncher 强制检查内存是否足够使用
	public static final String DEVICE_MEMORY_STATUS = "QLAUNCHER_WIFI_RECORD_496";
	
	// 桌面服务 启动socket连接
	public static final String WUP_CONNECT = "QLAUNCHER_WIFI_RECORD_513";
	// 桌面服务 socket发送数据
	public static final String WUP_SEND = "QLAUNCHER_WIFI_RECORD_514";
	// 桌面服务 socket收取数据
	public static final String WUP_READ = "QLAUNCHER_WIFI_RECORD_515";
	// 绕过WUP_CONNECT、WUP_SEND、WUP_READ这几步的 统计
	public static final String WUP_RESULT_SUCCEED = "QLAUNCHER_WIFI_RECORD_516";
	// 绕过WUP_CONNECT、WUP_SEND、WUP_READ这几步的 统计
	public static final String WUP_RESULT_FAIL = "QLAUNCHER_WIFI_RECORD_517";
	
	/**
	 * Unlike its neighbours this is a plain lowercase name rather than a numbered QLAUNCHER key.
	 */
	public static final String WEATHER_REQ_SERVICENAME = "qubeweatherobj";
	
	/** 麻雀从桌面启动成功**/
	public static final String MINIQB_SUCC_FROM_DOCK = "QLAUNCHER_WIFI_COUNT_1205";
	
	/** 麻雀从桌面搜索激活成功**/
	public static final String MINIQB_SUCC_FROM_SEARCH = "QLAUNCHER_WIFI_COUNT_1207";
	/**  QllenuiumAppActiveMethod≥3 其他原因**/
	public static final String MINIQB_SUCC_FROM_OTHERS = "QLAUNCHER_WIFI_COUNT_1208";
	/**  唤起麻雀**/
	public static final String TRY_START_MINIQB = "QLAUNCHER_WIFI_COUNT_1209";
}
