/*
 * Holds device-specific fallback answers and actions on one lazily created instance. Several
 * methods return fixed values. The others make small platform calls: reading the airplane-mode
 * setting, opening the mobile network settings screen, checking that neither SIM slot is ready,
 * and writing the vibrate-when-ringing setting. The methods share no state and can be called in
 * any order.
 */
package com.tencent.tms.kapalaiadapter;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tencent.tms.qlauncher.sim.SimManager;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

/**
 *卡拍赖Adapter公共类
 *由于卡拍赖机型的处理与各业务模块的场景相关性很强，
 *本类提供方法以供业务模块提供特殊处理。
 */
public class KapalaiAdapterUtil {
	
	/** disable constructor */
    private KapalaiAdapterUtil() {
    }

    /** lazy singleton */
    private static class KAUHolder {        
        /**
         * The JVM initialises KAUHolder only when getKAUInstance first reads this field, so the
         * instance is created once, on demand, without explicit locking.
         */
        public static final KapalaiAdapterUtil kauInstance = new KapalaiAdapterUtil();
    }

    public static KapalaiAdapterUtil getKAUInstance() {
        return KAUHolder.kauInstance;
    }

	public boolean getSupportFlashLight(){
		return false;
	}
	
	public boolean getNotSupportButHasFlashLight(){
		return true;
	}
	
	public boolean getNotSupportBluetoothInAirplaneMode(Context context) {
		boolean airplaneModeOn = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver != null) {
			// The global AIRPLANE_MODE_ON key is read through Settings.System with a default of 0.
			// Only a stored 1 counts as on, and a null resolver leaves the result false.
			airplaneModeOn = 1 == Settings.System.getInt(resolver,Settings.Global.AIRPLANE_MODE_ON, 0);
		}
		
		return airplaneModeOn;	
	}
	
	public void openMobileNetworkSetting(Context context){
		Intent intentMobileNetworkSetting = new Intent();
		intentMobileNetworkSetting.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
		// Below API 14 the intent is also pinned to the phone app's Settings activity, not left to
		// action resolution alone.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings"); 
			intentMobileNetworkSetting.setComponent(cName);
		}
		// A failed launch, such as one where no activity handles the intent, is only logged as a
		// warning and is not rethrown to the caller.
		try {
			context.startActivity(intentMobileNetworkSetting);
		} catch (Exception e) {
			QRomLog.w("KapalaiAdapterUtil", e.getMessage());
		}
	}		
	
	public String getDevelopmentSettingAction(){
		return "com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS";
	}		
	
	public boolean isSuccessGetMobileDataNetworkState(){
		return false;
	}
	
	public boolean isSuccessByMobileNetworkSwitchNoSim(Context context){
        boolean result = false;
        // neither the first nor the second SIM slot is ready
        if (!SimUtils.isSimStateReady(context) && !SimManager.getInstance(context).isSimStateReady(1)) {
            result = true;
        }
        return result;
	}
	
	public int getNumberOfCamera(){
	    return 1;
	}

	public String getAirplaneModeSettingAction(){
		return "android.settings.SETTINGS";
	} 
	
	/**
	 * open=true writes 1 and open=false writes 0 to VIBRATE_WHEN_RINGING; no other setting is
	 * touched.
	 */
	public void setSoundVibrateMode(Context context, boolean open){
		if (open) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 1);
		} else {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0);
		}	
	}
	
}
