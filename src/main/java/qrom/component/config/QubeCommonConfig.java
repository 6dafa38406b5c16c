/*
 * Supplies fixed values for the app package name, app key and channel to code that reads them
 * through QubeCommonBaseConfig.
 */
package qrom.component.config;

import com.tencent.tms.QubeCommonBaseConfig;

public class QubeCommonConfig extends QubeCommonBaseConfig {
	private static final String APP_PACKAGE_NAME = "com.tencent.tms";
	private static final String APP_KEY = "tms_engine";
	private static final String CHANNEL = "10000";

	@Override
	public String getAppPackageName() {
		return APP_PACKAGE_NAME;
	}

	@Override
	public String getAppKey() {
		return APP_KEY;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}
}
