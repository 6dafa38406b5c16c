/*
 * Adapts the interface to a device whose standard SmsManager and TelephonyManager have extra
 * overloads that take an int slot index. These are called through reflection with the 0-based
 * simIndex unchanged. The SMS manager and telephony manager are fetched lazily and kept in fields
 * that both slots share. Every reflective call that fails is logged and reported as 0, null, false
 * or RESULT_FAIL. init() sets the detection column for both providers to sub_id, with values "0"
 * and "1".
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class CoolPadSimV extends BaseSim {

	private static final String TAG = "CoolPadSimV";
	/**
	 * All three fields start null after BaseSim's constructor and stay null after a failed lookup,
	 * so the next getter call tries again.
	 */
	private ITelephony mSimITelephony = null;
	private Object mSimSmsManager = null;
	private Object mSimTelephonyManager = null;

	public CoolPadSimV(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Both providers use the same sub_id column, with slot values that match the 0-based
		// simIndex.
		mMsmExtraField = "sub_id";

		mCallLogExtraField = "sub_id";

		mMsmNetwork1 = "0";
		mCallNetwork1 = "0";
		mMsmNetwork2 = "1";
		mCallNetwork2 = "1";
	}

	@Override
	public ITelephony getSimITelephony(int simIndex) {
		if (mSimITelephony == null) {
			try {
				mSimITelephony = ITelephony.Stub.asInterface(SimUtils
						.getBinderByServiceName("phone"));
			} catch (Throwable t) {
				QRomLog.e(TAG, t.toString());
			}
		}
		return mSimITelephony;
	}

	@Override
	public Object getSimSmsManager(int simIndex) {
		if (mSimSmsManager == null) {
			try {
				// Uses the platform default SmsManager rather than the isms binder that BaseSim
				// uses; sendMultipartTextMessage calls an int-slot overload on it.
				mSimSmsManager = SmsManager.getDefault();
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimSmsManager;
	}

	@Override
	public Object getSimTelephonyManager(int simIndex) {
		if (mSimTelephonyManager == null) {
			try {
				mSimTelephonyManager = mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimTelephonyManager;
	}

	@Override
	public boolean isSimStateReady(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			try {
				// Only SIM_STATE_READY from the getSimState(int) overload counts as ready; any
				// other state, or a failure, gives false.
				int state = (Integer) SimUtils.invokeMethod(manager,
						"getSimState", new Class[] { int.class },
						new Object[] { simIndex });
				return (state == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return false;
	}

	@Override
	public Uri getSimContactUri(int simIndex) {
		// Slot 0 and negative indexes use the ICC ADN URI; every other slot uses the adn_sub2
		// path.
		if (simIndex <= 0) {
			return Uri.parse("content://icc/adn");
		} else {
			return Uri.parse("content://icc/adn_sub2");
		}
	}

	@Override
	public int getSimNetworkType(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			int networkType = 0;
			try {
				// These overloads take simIndex directly with no +1 shift, so simIndex 1 passes 1;
				// a failed call leaves 0.
				networkType = (Integer) SimUtils.invokeMethod(manager,
						"getNetworkType", new Class[] { int.class },
						new Object[] { simIndex });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
			return networkType;
		}

		return 0;
	}

	@Override
	public int getSimCallState(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			int callState = 0;
			try {
				callState = (Integer) SimUtils.invokeMethod(manager,
						"getCallState", new Class[] { int.class },
						new Object[] { simIndex});
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
			return callState;
		}
		return 0;
	}

	@Override
	public String getSimImei(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			String imei = null;
			try {
				// Gives null on a failed call or a missing manager, as do the IMSI and line-number
				// getters below.
				imei = (String) SimUtils.invokeMethod(manager, "getDeviceId",
						new Class[] { int.class }, new Object[] { simIndex });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
			return imei;
		}

		return null;
	}

	@Override
	public String getSimImsi(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			String imsi = null;
			try {
				imsi = (String) SimUtils.invokeMethod(manager,
						"getSubscriberId", new Class[] { int.class },
						new Object[] { simIndex});
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
			return imsi;
		}
		return null;
	}

	@Override
	public String getSimPhoneNumber(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			String phoneNumber = null;
			try {
				phoneNumber = (String) SimUtils.invokeMethod(manager,
						"getLine1Number", new Class[] { int.class },
						new Object[] { simIndex});
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
			return phoneNumber;
		}
		return null;
	}

	@Override
	public int sendMultipartTextMessage(int simIndex, String destinationAddress,
			String scAddress, ArrayList<String> messages,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		Object smsManager = getSimSmsManager(simIndex);
		if (smsManager != null) {
			try {
				// The list is passed even for one part, and the arguments are not checked. Success
				// means only that the reflective call returned without throwing.
				SimUtils.invokeMethod(smsManager, "sendMultipartTextMessage",
						new Class[] { String.class, String.class, List.class,
						List.class, List.class, int.class }, new Object[] {
						destinationAddress, scAddress, messages, sentIntents,
						deliveryIntents, simIndex });
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
				return ResultCode.RESULT_FAIL;
			}
			return ResultCode.RESULT_SUCCESS;
		}
		return ResultCode.RESULT_FAIL;
	}

	public boolean directCall(int simIndex, String phoneNumber) {
		// Dials through a CALL intent that carries the slot index as the Subscription extra, plus
		// a Bluetooth extra.
		Intent localIntent = new Intent("android.intent.action.CALL",
				Uri.fromParts("tel", phoneNumber, null));
		localIntent.putExtra("Subscription", simIndex);
		localIntent.putExtra("Bluetooth", "true");
		// FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Writes the callback_priority_enabled system setting before dialing. A failure, such
			// as lacking permission to write system settings, is logged at debug level and does
			// not stop the call.
			Settings.System.putInt(mContext.getContentResolver(),
					"callback_priority_enabled", 1);
		} catch (Exception e) {
			QRomLog.d(TAG, e.toString());
		}
		try {
			// Returns false if startActivity throws.
			mContext.startActivity(localIntent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
		}
		return false;
	}
}
