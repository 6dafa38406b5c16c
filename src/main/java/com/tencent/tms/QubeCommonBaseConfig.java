package com.tencent.tms;

/**
 * The app's settings that RemoteUtil loads by class name
 * (QubeRemoteConstants.CONFIG_CLASSPATH_COMMON_CONFIGCLASS_DB).
 */
public abstract class QubeCommonBaseConfig {

	/**
	 * QubeCommonConfig answers all three getters from fixed constants.
	 */
	public abstract String getAppPackageName();

	public abstract String getAppKey();

	public abstract String getChannel();
}
