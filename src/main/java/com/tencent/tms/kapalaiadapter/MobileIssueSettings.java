/*
 * Holds one mutable process-wide static flag per device quirk, read and written directly by other
 * code.
 */
package com.tencent.tms.kapalaiadapter;

/**
 * Per-model issue flags: each is true until a MobileModelConfig update clears it for a listed model.
 */
public class MobileIssueSettings {
	public static boolean isSupportBluetoothInAirplaneMode = true;
	public static boolean isNeedAddViewBeforeFlashLight = true;
	public static boolean isSupportGetMobileDataNetworkState = true;
	/**
	 * Unlike the isSupport flags, this one's name is negative, so mind its polarity before
	 * changing it.
	 */
	public static boolean isNotSupportMobileNetworkSwitchNoSim = true;
	public static boolean isSupportFlashLight = true;
	public static boolean isNotSupportButHasFlashLight = true;
	public static boolean isNotSetTypeForSurfaceHolderInFlashLight = true;
	public static boolean isSupportOpenDevelopmentSetting = true;
	public static boolean isSupportSetVibrateMode = true;
	public static boolean isSupportMobileDataNetworkSwitch = true;
	public static boolean isDefaultgetNumberOfCamerasSuccess = true;
	public static boolean isSupportAirplaneModeSetting = true;
	public static boolean isNotNeedStartPreviewAtFirst = true;
}
