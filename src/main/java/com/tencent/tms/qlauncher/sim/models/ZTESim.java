/*
 * Implements the BaseSim SIM operations for a device whose second SIM is reached through extended
 * methods on the ordinary TelephonyManager. The first SIM (simIndex 0 or below) uses the stock
 * TelephonyManager calls. The second reflectively invokes int-argument overloads with the value 2,
 * and its ITelephony comes from getITelephonyExtend(2). SMS binders come from "isms" and "isms2".
 * The second SIM counts as ready when its IMSI is non-null, and outgoing calls carry a
 * dialing-mode number derived from the init values and the SDK version.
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

public class ZTESim extends BaseSim {
	private static final String	TAG	= "ZTESim";
	
	private ITelephony[] mSimITelephony = null;
	private ISms[] mSimSmsManager = null;
	
	public ZTESim(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// SIMs are numbered from 1 here, so "1" is the first SIM and "2" the second. directCall
		// parses these strings as integers.
		mCallLogExtraField = "mode_id";
		mMsmExtraField = "mode";
		mMsmNetwork1 = "1";
		mCallNetwork1 = "1";
		mMsmNetwork2 = "2";
		mCallNetwork2 = "2";
	}
	
	@Override
	public ITelephony getSimITelephony(int simIndex) {
		
		if(mSimITelephony == null) {
			try {
				mSimITelephony = new ITelephony[2];
				mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
				// The second SIM's interface comes from a reflected extension method on the
				// telephony service, not from a named binder.
				mSimITelephony[1] = (ITelephony) SimUtils.invokeMethod(mContext.getSystemService(Context.TELEPHONY_SERVICE),
						"getITelephonyExtend", new Class[] { int.class }, new Object[] { 2 });
				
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
				// The array is assigned before the lookups, so a throw leaves the later slot null
				// for all later calls.
				mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
				mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
				
			} catch (Throwable t) {
				QRomLog.e(TAG, t.toString());
			}
		}
		
		return mSimSmsManager == null ? null : mSimSmsManager[simIndex];

	}

	@Override
	public boolean isSimStateReady(int simIndex) {
		
		// For the second SIM a readable IMSI stands in for readiness. Null means not ready,
		// including when reflection fails.
		return simIndex <= 0 ? SimUtils.isSimStateReady(mContext) : getSimImsi(simIndex) != null;
		
	}

	@Override
	public int getSimNetworkType(int simIndex) {
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(simIndex <= 0) {
			// Any index at or below 0 takes this direct path; every other index goes through the
			// reflected overload with 2.
			return tm.getNetworkType();
		}
		
		try{
			return (Integer) SimUtils.invokeMethod(tm, "getNetworkType",
					new Class[] { int.class }, new Object[] { 2});
		} catch (Exception e) {
			QRomLog.e(TAG, e.toString());
		}
		
		// Reached only when the reflected second-SIM call throws.
		return TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	@Override
	public int getSimCallState(int simIndex) {
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(simIndex <= 0) {
			return tm.getCallState();
		}
		
		try{
			return (Integer) SimUtils.invokeMethod(tm, "getCallState",
					new Class[] { int.class }, new Object[] { 2});
		} catch (Exception e) {
			QRomLog.e(TAG, e.toString());
		}
		
		return TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public String getSimImei(int simIndex) {
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(simIndex <= 0) {
			return tm.getDeviceId();
		}
		
		try{
			return (String) SimUtils.invokeMethod(tm, "getDeviceId",
					new Class[] { int.class }, new Object[] { 2});
		} catch (Exception e) {
			QRomLog.e(TAG, e.toString());
		}
		
		return null;
	}

	@Override
	public String getSimImsi(int simIndex) {
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(simIndex <= 0) {
			return tm.getSubscriberId();
		}
		
		try{
			return (String) SimUtils.invokeMethod(tm, "getSubscriberId",
					new Class[] { int.class }, new Object[] { 2});
		} catch (Exception e) {
			QRomLog.e(TAG, e.toString());
		}
		
		return null;
	}
	

	public boolean directCall(int simIndex, String phoneNumber) {
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		
		if(simIndex != -1) {
			// An index of -1 leaves the extra off. Otherwise the mapped string is parsed; for
			// example, simIndex 0 on a newer SDK gives "2", which is sent as 2.
			intent.putExtra("com.android.phone.DialingModeNo", Integer.valueOf(getCallDbAddedFieldValue(simIndex)));
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
			return false;
		}
	}
	

	private String getCallDbAddedFieldValue(int simIndex) {
		// isSDKVersionMore2_2 swaps the mapping. When it is true, simIndex 0 gets mCallNetwork2
		// ("2") and 1 gets mCallNetwork1 ("1"); otherwise 0 gets "1" and 1 gets "2".
		if (SimUtils.isSDKVersionMore2_2()) {// Calc the dial parameter;
			return simIndex <= 0 ? mCallNetwork2 : mCallNetwork1;
		} else {
			return simIndex <= 0 ? mCallNetwork1 : mCallNetwork2;
		}
	}
}
