/*
 * Applies per-model workarounds: each update method turns a model string into an enum constant
 * name with transformToUnderLine and looks it up in one vendor enum from IMoblieModelConfig. For
 * listed models it clears one or more static flags in MobileIssueSettings. Every case assigns
 * false and none assigns true, so repeated or combined calls only add restrictions. A model
 * missing from the enum makes valueOf throw, and the method returns with nothing changed. A null
 * model throws inside the transform and ends the same way. The singleton holds no state of its
 * own.
 */
package com.tencent.tms.kapalaiadapter;

/**
 * 机型配置
 * 参见IMoblieModelConfig
 */
public class MobileModelConfig implements IMoblieModelConfig {

	private static MobileModelConfig mInstance = null;

	private MobileModelConfig() {
	};

	/**
	 * mInstance is checked before and after taking the class lock, so later calls skip locking and
	 * only one constructor call can happen inside the synchronized block.
	 */
	public static MobileModelConfig getInstance() {
		if (null == mInstance) {
			synchronized (MobileModelConfig.class) {
				if (null == mInstance) {
					mInstance = new MobileModelConfig();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Example: "GT-S5570" becomes "_GT_S5570", matches SAMSUNG._GT_S5570, and clears
	 * isSupportBluetoothInAirplaneMode.
	 */
	public void updateSamSungConfig(String model) {
		SAMSUNG mSAMSUNG = null;
		try {
			mSAMSUNG = SAMSUNG.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		// mSAMSUNG cannot be null here, because every failed lookup has already returned.
		switch (mSAMSUNG) {
			case _GT_S5570:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			// This model clears two flags, bluetooth-in-airplane-mode and
			// add-view-before-flashlight.
			case _GT_I8160:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				MobileIssueSettings.isNeedAddViewBeforeFlashLight = false;
				break;
				
			case _GT_I9008L:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _GT_I9228:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _GT_S5368:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _GT_I9500:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _SHW_M110S:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _SCH_I959:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
				
			case _GT_I9082:
				MobileIssueSettings.isSupportGetMobileDataNetworkState = false;
				break;
				
			case _SCH_N719:
				MobileIssueSettings.isNotSupportMobileNetworkSwitchNoSim = false;
				break;
				
			case _SCH_I739:
				MobileIssueSettings.isSupportFlashLight = false;
				break;
				
			case _I7562:
				MobileIssueSettings.isNotSupportButHasFlashLight = false;
				break;

			case _GT_S5830:
				MobileIssueSettings.isSupportFlashLight = false;
				break;

			case _GT_S5830I:
				MobileIssueSettings.isSupportFlashLight = false;
				break;

			case _GT_I9108:
				MobileIssueSettings.isNotSetTypeForSurfaceHolderInFlashLight = false;
				break;

			default:
				break;
		}
	}

	public void updateHtcConfig(String model) {
		HTC mHTC = null;
		try {
			// Example: "HTC EVO 3D X515m" becomes "_HTC_EVO_3D_X515M", because each space maps to
			// "_" and the case is raised.
			mHTC = HTC.valueOf(transformToUnderLine(model));
		} catch (Exception e) {
			return;
		}

		switch (mHTC) {
			case _HTC_EVO_3D_X515M:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
			case _HTC_SENSATION_XE_WITH_BEATS_AUDIO_Z715E:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;      
			default:
				break;
		}
	}
	
	public void updateMotorolaConfig(String model) {
		MOTOROLA mMOTOROLA = null;
		try {
			mMOTOROLA = MOTOROLA.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mMOTOROLA) {
			case _ME860:
				MobileIssueSettings.isNeedAddViewBeforeFlashLight = false;
				break;

			case _XT883:
				MobileIssueSettings.isNotSetTypeForSurfaceHolderInFlashLight = false;
				break;
				
			default:
				break;
		}
	}
	
	public void updateHuaWeiConfig(String model) {
		HUAWEI mHUAWEI = null;
		try {
			// HUAWEI has no constants, so valueOf always throws and the method returns at the
			// catch; the switch holds only a default.
			mHUAWEI = HUAWEI.valueOf(transformToUnderLine(model));
		} catch (Exception e) {
			return;
		}

		switch (mHUAWEI) {

			default:
				break;
		}
	}
	
	public void updateZteConfig(String model) {
		ZTE mZte = null;
		try {
			mZte = ZTE.valueOf(transformToUnderLine(model));
		} catch (Exception e) {
			return;
		}

		switch (mZte) {
			case _ZTE_U880S:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
			// One model can clear flags in two areas: here both bluetooth-in-airplane-mode and
			// flashlight support.
			case _ZTE_T_U960S:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				MobileIssueSettings.isSupportFlashLight = false;
				break;
			case _ZTE_U880E:
				MobileIssueSettings.isSupportFlashLight = false;
				break;
			case _ZTE_N880E:
				MobileIssueSettings.isSupportOpenDevelopmentSetting = false;
				break;
			default:
				break;
		}
	}
	
	public void updateHisenseConfig(String model) {
		HISENSE mHISENSE = null;
		try {
			// HISENSE is empty, so this method always returns from the catch without changing any
			// flag.
			mHISENSE = HISENSE.valueOf(transformToUnderLine(model));
		} catch (Exception e) {
			return;
		}

		switch (mHISENSE) {

			default:
				break;
		}
	}

	public void updateXiaomiConfig(String model) {
		XIAOMI mXIAOMI = null;
		try {
			// XIAOMI is empty as well; every call ends in the catch.
			mXIAOMI = XIAOMI.valueOf(transformToUnderLine(model));
		} catch (Exception e) {
			return;
		}

		switch (mXIAOMI) {

			default:
				break;
		}
	}

	public void updateMeizuConfig(String model) {
		MEIZU mMeizu = null;
		try {
			mMeizu = MEIZU.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mMeizu) {
			case _M032:
				MobileIssueSettings.isSupportSetVibrateMode = false;
				break;
			case _M040:
				MobileIssueSettings.isSupportSetVibrateMode = false;
				break;
			default:
				break;
		}
	}
	
	public void updateAlpsConfig(String model) {
		ALPS mALPS = null;
		try {
			mALPS = ALPS.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		// Per-model flag sets differ: _U701 clears two data-network flags, _R805 also clears
		// development settings, and _X907 clears only development settings.
		switch (mALPS) {
			case _U701:
				MobileIssueSettings.isSupportMobileDataNetworkSwitch = false;
				MobileIssueSettings.isSupportGetMobileDataNetworkState = false;
				break;
			case _R805:
				MobileIssueSettings.isSupportOpenDevelopmentSetting = false;
				MobileIssueSettings.isSupportMobileDataNetworkSwitch = false;
				MobileIssueSettings.isSupportGetMobileDataNetworkState = false;
				break;
			case _X907:
				MobileIssueSettings.isSupportOpenDevelopmentSetting = false;
				break;
			default:
				break;
		}
	}
	
	public void updateK_TouchConfig(String model) {
		K_TOUCH mK_TOUCH = null;
		try {
			mK_TOUCH = K_TOUCH.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mK_TOUCH) {

			case _K_TOUCH_W619:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
			default:
				break;
		}
	}
	
	public void updateYulongConfig(String model) {
		YULONG mYulong = null;
		try {
			mYulong = YULONG.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mYulong) {
			case _COOLPAD_5890:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;
			// A digit-led model such as "8020" matches _8020 because the transform adds the
			// leading underscore.
			case _8020:
				MobileIssueSettings.isDefaultgetNumberOfCamerasSuccess = false;
				break;
			case _8022:
				MobileIssueSettings.isDefaultgetNumberOfCamerasSuccess = false;
				break;
			case _8150D:
				MobileIssueSettings.isSupportFlashLight = false;
				break;
			case _COOLPAD_W706:
				MobileIssueSettings.isSupportFlashLight = false;
				break;
			default:
				break;
		}
	}
	
	public void updateLenovoConfig(String model) {
		LENOVO mLenovo = null;
		try {
			mLenovo = LENOVO.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mLenovo) {
			case _LENOVO_P700:
				MobileIssueSettings.isSupportFlashLight = false;
				break;
				
			case _LENOVO_A820:
				MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
				break;

            case _LENOVO_A820T:
                MobileIssueSettings.isSupportBluetoothInAirplaneMode = false;
                break;
                
			case _LENOVO_A750:
				MobileIssueSettings.isSupportFlashLight = false;
				break;

			default:
				break;
		}
	}

	public void updateBBKConfig(String model) {
		BBK mBBK = null;
		try {
			mBBK = BBK.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mBBK) {
			// Example: "vivo X1St" becomes "_VIVO_X1ST" and clears isSupportAirplaneModeSetting.
			case _VIVO_X1ST:
				MobileIssueSettings.isSupportAirplaneModeSetting = false;
				break;
			case _VIVO_X3T:
				MobileIssueSettings.isNotNeedStartPreviewAtFirst = false;
				break;
			case _VIVO_S7:
				MobileIssueSettings.isNotSupportButHasFlashLight = false;
				break;
				
			default:
				break;
		}
	}

	public void updateGioneeConfig(String model) {
		GIONEE mGionee = null;
		try {
			mGionee = GIONEE.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mGionee) {
			case _GN100:
				MobileIssueSettings.isSupportOpenDevelopmentSetting = false;
				MobileIssueSettings.isSupportMobileDataNetworkSwitch = false;
				break;
			default:
				break;
		}
	}

	public void updateOtherPhoneConfig(String model) {
		OTHERPHONE mOtherPhone = null;
		try {
			// OTHERPHONE is empty, so every model fails the lookup here and no flag changes.
			mOtherPhone = OTHERPHONE.valueOf((transformToUnderLine(model)));
		} catch (Exception e) {
			return;
		}

		switch (mOtherPhone) {
			
			default:
				break;
		}
	}

	/** Turns a model name into an enum constant name: "_" prefix, dashes and spaces to "_", upper case. */
	private String transformToUnderLine(String model) {
		String underLine = "_";
		StringBuffer mark = new StringBuffer(underLine);
		// Each dash or whitespace character is replaced on its own, so "GT - I9500" yields
		// "_GT___I9500", which matches no constant. toUpperCase uses the default locale, and a
		// null model throws NullPointerException here.
		String tempModel = model.replaceAll("[-\\s]", underLine).toUpperCase();
		String ret = mark.append(tempModel).toString();
		return ret;
	}
}
