/*
 * Offers static helpers for network state, locale and app identity. Package name, app key and
 * channel are read from a config object built by reflection and cached in QubeRemoteConstants'
 * mutable fields. Each getter returns the cached field when non-empty, otherwise it loads the
 * value through getConfig, which creates the config once under a class lock.
 */
package com.tencent.tms.remote.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tms.QubeCommonBaseConfig;

import java.util.Locale;

import qrom.component.log.QRomLog;

public class RemoteUtil {
	private static QubeCommonBaseConfig mBaseConfig;

	private static final String TAG = "RemoteUtil";
	
	/**
	 * Judge current network is connected or not
	 */
	 public static boolean isNetWorkConnected(Context cxt){
	        if(cxt == null){
	            return false;
	        }

	        try{
	            ConnectivityManager cm = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	            if(cm == null){
	                return false;
	            }
	            NetworkInfo info = cm.getActiveNetworkInfo();
	            if (info == null || !info.isConnected())
	            {
	                return false;
	            }
	        }
	        catch(Exception e){
				// An exception from the connectivity lookup is reported as connected, not
				// disconnected.
				e.printStackTrace();
	            return true;
	        }

	        return true;
	    }
	 
	 

		public static String getAppPackageName(){
			
			if (!StringUtil.isEmpty(QubeRemoteConstants.APP_PACKAGE_NAME_DB)){
				
				return QubeRemoteConstants.APP_PACKAGE_NAME_DB;
			}
			
			// If no config exists the field stays empty; after a config exception it is null, so
			// callers may get either.
			initCommonConfig();
			return QubeRemoteConstants.APP_PACKAGE_NAME_DB;
		}
		
		public static String getAppKey(){
			
			if (!StringUtil.isEmpty(QubeRemoteConstants.APP_KEY)){
				return QubeRemoteConstants.APP_KEY;
			}
			
			initCommonConfig();
			return QubeRemoteConstants.APP_KEY;
		}
		
		
		/**
		 * Loads only the channel and bypasses initCommonConfig, so a failed read leaves the
		 * package name and key untouched.
		 */
		public static String getChannel(){
			if (!StringUtil.isEmpty(QubeRemoteConstants.APP_CHANNEL)){
				return QubeRemoteConstants.APP_CHANNEL;
			}
			QubeCommonBaseConfig config = getConfig();
			if (config != null){
				QubeRemoteConstants.APP_CHANNEL = config.getChannel();
			}
			return QubeRemoteConstants.APP_CHANNEL;
		}
		
		/**
		 * Get service process name
		 */
	    public static String getProcessName() {
	    	if (!StringUtil.isEmpty(QubeRemoteConstants.PROCESSNAME)){
				return QubeRemoteConstants.PROCESSNAME;
			}
			// Any failure of the ActivityThread call is swallowed and the empty cache is returned,
			// so the next call tries again.
			try{
		        QubeRemoteConstants.PROCESSNAME = ActivityThread.currentActivityThread().getProcessName();
			}catch(Exception e){

			}

			return QubeRemoteConstants.PROCESSNAME;
	    }
		
	   
	    private static void initCommonConfig() {
			try {
				QubeCommonBaseConfig config = getConfig();
				if (config != null){
					QubeRemoteConstants.APP_PACKAGE_NAME_DB = config.getAppPackageName();
					QubeRemoteConstants.APP_KEY = config.getAppKey();
				}
			} catch (Exception e) {
				// Sets both caches to null, which the getters treat as not loaded.
				QubeRemoteConstants.APP_PACKAGE_NAME_DB = null;
				QubeRemoteConstants.APP_KEY = null;
				QRomLog.w(TAG, "initAppInfoByAppConfig -> err msg : " + e.getMessage());
			}
		}
	    
	    public static boolean isCHDefaultLocale(Context con) {
			Locale locale = con.getResources().getConfiguration().locale;
			// A null locale counts as Chinese, and any zh language, including the China and Taiwan
			// locales, returns true before the comparisons below.
			if(null == locale) return true;
			if ("zh".equalsIgnoreCase(locale.getLanguage())){
				return true;
			}
			return Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale) || Locale.TAIWAN.equals(locale) || (locale==null);
		}
	    
	    private static QubeCommonBaseConfig getConfig(){
			try{
				synchronized (RemoteUtil.class){
					if(mBaseConfig == null){
						Class<?> commonConfigClazz = Class.forName(QubeRemoteConstants.CONFIG_CLASSPATH_COMMON_CONFIGCLASS_DB);
						// The class needs an accessible no-argument constructor and must extend
						// QubeCommonBaseConfig; otherwise the exception is swallowed, mBaseConfig
						// stays null and the next call retries.
						mBaseConfig = (QubeCommonBaseConfig)commonConfigClazz.newInstance();
					}
				}
			}catch(Exception e){

			}
			return mBaseConfig;
		}

}
