/*
 * Implements the BaseSim SIM operations for a device that registers a separate system service per
 * SIM. It uses telephony binders "phone1" and "phone2", SMS binders "isms" and "isms2", and
 * TelephonyManager instances from getSystemService with "phone1" and "phone2". Each getter fills a
 * two-slot array on first use and caches it. The query methods read through getSimTelephonyManager
 * and return a fixed fallback when a slot is null. Outgoing calls tag the intent with a SimCardID
 * enum constant resolved by reflection rather than with a plain index.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class SamsungSimW2 extends BaseSim {
	private static final String	TAG	= "SamsungSimW2";
	
	private ITelephony[] mSimITelephony = null;
	private ISms[] mSimSmsManager = null;
	private TelephonyManager[] mSimTelephonyManager = null;
	
	public SamsungSimW2(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Both extra field names are "sim_id", and the SIMs are numbered from "0".
		mMsmExtraField = "sim_id";
		mCallLogExtraField = "sim_id";
		mMsmNetwork1 = "0";
		mCallNetwork1 = "0";
		mMsmNetwork2 = "1";
		mCallNetwork2 = "1";
		
	}
	
	@Override
	public ITelephony getSimITelephony(int simIndex) {
		
		if(mSimITelephony == null) {
			try {
				// The array is assigned before the lookups, so a failure leaves the remaining
				// slots null for all later calls.
				mSimITelephony = new ITelephony[2];
				mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone1"));
				mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
			} catch (Throwable t) {
				QRomLog.e(TAG, t.toString());
			}
		}
		
		// Valid indexes are 0 and 1 only.
		return mSimITelephony == null ? null : mSimITelephony[simIndex];
	}

	@Override
	public ISms getSimSmsManager(int simIndex) {
		
		if(mSimSmsManager == null) {
			try {
				mSimSmsManager = new ISms[2];
				mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
				mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
			} catch (Throwable t) {
				QRomLog.e(TAG,t.toString());
			}
		}
		
		return mSimSmsManager == null ? null : mSimSmsManager[simIndex];
	}

	@Override
	public TelephonyManager getSimTelephonyManager(int simIndex) {
		if(mSimTelephonyManager == null) {
			// Created before the try, so a failure below leaves null slots, never a null array.
			mSimTelephonyManager = new TelephonyManager[2];

			try {
				// The cast throws ClassCastException if the service is not a TelephonyManager; the
				// catch below handles it and leaves the slot null.
				mSimTelephonyManager[0] =
                        (TelephonyManager) mContext.getSystemService("phone1");
				mSimTelephonyManager[1] = 
                        (TelephonyManager) mContext.getSystemService("phone2");
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimTelephonyManager[simIndex];		
	}

	@Override
	public boolean isSimStateReady(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		// A null manager counts as not ready.
		return tm != null ? (tm.getSimState() == TelephonyManager.SIM_STATE_READY) : false;
	}
	
	@Override
	public Uri getSimContactUri(int simIndex) {
		// Index 0 or below gives icc and anything above gives icc2.
		return simIndex <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
	}

	@Override
	public int getSimNetworkType(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		return tm != null ? tm.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	@Override
	public int getSimCallState(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		return tm != null ? tm.getCallState() : TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public String getSimImei(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		return tm != null ? tm.getDeviceId() : null;
	}

	@Override
	public String getSimImsi(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		return tm != null ? tm.getSubscriberId() : null;
	}
	
	@Override
	public String getSimPhoneNumber(int simIndex) {
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		return tm != null ? tm.getLine1Number() : null;
	}
	
	
	public boolean directCall(int simIndex, String phoneNumber) {

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		
		try {
			// The enum constant is put as a Serializable extra. If reflection in getSimCardID
			// fails, the exception is caught below, false is returned and no call is started.
			intent.putExtra("simId", getSimCardID(simIndex));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
		}

		return false;
	}

	// Reflects into com.android.internal.telephony.RILConstants$SimCardID;
	private Enum<?> getSimCardID(int simIndex) throws Exception {
		// Index 0 or below selects ID_ZERO and anything above selects ID_ONE. A missing class or
		// field propagates as an exception to directCall.
		return simIndex <= 0 ? (Enum<?>) SimUtils.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ZERO")
				: (Enum<?>) SimUtils.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ONE");
	}
}
