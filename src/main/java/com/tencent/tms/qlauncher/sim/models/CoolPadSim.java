/*
 * Adapts the interface to a vendor dual-SIM API reached only through reflection. A vendor
 * telephony manager and SMS manager come from static getDefault() factories, and their getDual*
 * methods are called with a 1-based slot number, simIndex + 1. The binder and both managers are
 * looked up lazily on first use and kept in fields that both slots share. init() sets the provider
 * columns used for detection and picks the SMS column by probing the SMS provider. Reflection
 * failures are logged and reported as 0, null, false or RESULT_FAIL.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class CoolPadSim extends BaseSim {

	private static final String TAG = "CoolPadSim";
	/**
	 * The getters fill these fields lazily. Their null initializers run after BaseSim's
	 * constructor and init(), and a failed lookup leaves a field null, so the next call tries
	 * again.
	 */
	private ITelephony mSimITelephony = null;
	private Object mSimSmsManager = null;
	private Object mSimTelephonyManager = null;

	public CoolPadSim(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Call-log rows are told apart by the moduletype column, with slot values "1" and "2"
		// passed to DetectorUtils.
		mCallLogExtraField = "moduletype";
		mMsmExtraField = "itemInfoid";

		mMsmNetwork1 = "1";
		mCallNetwork1 = "1";
		mMsmNetwork2 = "2";
		mCallNetwork2 = "2";

		// Any nonzero hasField result for itemInfoid switches the SMS column to network_type; only
		// a result of 0 keeps itemInfoid. Because this runs inside the BaseSim constructor,
		// building the object queries the SMS provider.
		int findItemInfoid = DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI,
				"itemInfoid");
		if (findItemInfoid != 0) {
			mMsmExtraField = "network_type";
		}
	}

	@Override
	public ITelephony getSimITelephony(int simIndex) {
		// Unlike BaseSim, the binder is fetched once and reused; simIndex is ignored.
		if (mSimITelephony == null) {
			try {
				mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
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
				// Found by class name through reflection. If the vendor class is missing, the
				// field stays null and detect() returns null.
				mSimSmsManager = SimUtils.invokeStaticMethod(
						"com.yulong.android.telephony.CPSmsManager",
						"getDefault", null, null);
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
				mSimTelephonyManager = SimUtils.invokeStaticMethod(
						"com.yulong.android.telephony.CPTelephonyManager",
						"getDefault", null, null);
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
				// The vendor API numbers its slots from 1
				int state = (Integer) SimUtils.invokeMethod(manager,
						"getDualSimState", new Class[] { int.class },
						new Object[] { simIndex + 1 });
				// Any state other than SIM_STATE_READY, or a failed reflective call, marks the
				// slot as not ready.
				return (state == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return false;
	}

	@Override
	public Uri getSimContactUri(int simIndex) {
		// Slot 0 and negative indexes use the ICC ADN URI; every other slot uses the gsm sub-path.
		if (simIndex <= 0) {
			return Uri.parse("content://icc/adn");
		} else {
			return Uri.parse("content://icc/adn/gsm/");
		}
	}

	@Override
	public int getSimNetworkType(int simIndex) {
		Object manager = getSimTelephonyManager(simIndex);
		if (manager != null) {
			// 0 is returned both for a failed reflective call and for a missing manager. For
			// example, simIndex 1 queries vendor slot 2.
			int networkType = 0;
			try {
				networkType = (Integer) SimUtils.invokeMethod(manager,
						"getDualNetworkType", new Class[] { int.class },
						new Object[] { simIndex + 1 });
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
						"getDualCallState", new Class[] { int.class },
						new Object[] { simIndex + 1 });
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
			// This and the next two getters follow one pattern: a getDual* call with simIndex + 1,
			// returning null on failure or when the manager is absent.
			String imei = null;
			try {
				imei = (String) SimUtils.invokeMethod(manager, "getDualDeviceId",
						new Class[] { int.class }, new Object[] { simIndex + 1 });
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
						"getDualSubscriberId", new Class[] { int.class },
						new Object[] { simIndex + 1 });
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
						"getDualLine1Number", new Class[] { int.class },
						new Object[] { simIndex + 1 });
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
				// The whole list is passed even for a single part, with the 1-based slot as the
				// last argument. Address and parts are not checked here, and success means only
				// that the reflective call did not throw.
				SimUtils.invokeMethod(smsManager,
						"sendDualMultipartTextMessage", 
						new Class[] { String.class, String.class, List.class,
						List.class, List.class, int.class },
						new Object[] { destinationAddress, scAddress, messages,
						sentIntents, deliveryIntents, simIndex + 1 });
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
				return ResultCode.RESULT_FAIL;
			}
			return ResultCode.RESULT_SUCCESS;
		}
		return ResultCode.RESULT_FAIL;
	}

	/**
	 * Dials through a CALL intent and picks the line with a netmode extra: slot 0 and below send
	 * nettype2, and other slots send nettype1.
	 */
	public boolean directCall(int simIndex, String phoneNumber) {
		Intent localIntent = new Intent("android.intent.action.CALL",
				Uri.fromParts("tel", phoneNumber, null));
		if (simIndex <= 0) {
			localIntent.putExtra("netmode", "nettype2");
		} else {
			localIntent.putExtra("netmode", "nettype1");
		}
		// FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Returns false if startActivity throws, for example when no activity handles the
			// intent.
			mContext.startActivity(localIntent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
		}
		return false;
	}
}
