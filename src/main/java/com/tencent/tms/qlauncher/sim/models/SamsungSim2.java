/*
 * Implements the BaseSim SIM operations for a device that exposes each SIM through its own
 * services: telephony binders "phone" and "phone2", SMS binders "isms" and "isms2", and one
 * TelephonyManager per slot from MultiSimTelephonyManager.getDefault, reached by reflection. Each
 * getter builds a two-slot array on first use and caches it. The query methods read through
 * getSimTelephonyManager and return a fixed default when the slot is null. Outgoing calls use an
 * ACTION_CALL intent tagged with the slot.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SamsungSim2 extends BaseSim{
	private static final String	TAG	= "SamsungSim2";
	
	private ITelephony[] mSimITelephony = null;
	private ISms[] mSimSmsManager = null;
	private TelephonyManager[] mSimTelephonyManager = null;
	
	public SamsungSim2(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Sets the base-class field names and the per-SIM values; both calls and messages number
		// the SIMs "0" and "1".
		mCallLogExtraField = "sim_id";
		mMsmExtraField = "sim_slot";
		mCallNetwork1 = "0";
		mCallNetwork2 = "1";
		mMsmNetwork1 = "0";
		mMsmNetwork2 = "1";
	}
	
	@Override
	public ITelephony getSimITelephony(int simIndex) {
		
		// Both binders are fetched on the first request and cached. The array is assigned before
		// the lookups, so a throw leaves the later slots null, and those nulls are returned on
		// later calls without another lookup.
		if(mSimITelephony == null) {
			try {
				mSimITelephony = new ITelephony[2];
				mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
				mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
				
			} catch (Throwable t) {
				QRomLog.e(TAG, t.toString());
			}
		}
		
		// simIndex must be 0 or 1, because any other value falls outside the two-slot array.
		return mSimITelephony == null ? null : mSimITelephony[simIndex];
	}

	@Override
	public ISms getSimSmsManager(int simIndex) {
		
		if(mSimSmsManager == null) {
			try {
				mSimSmsManager = new ISms[2];
				mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
				mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
			}catch (Throwable t) { 
				QRomLog.e(TAG, t.toString());
			}
		}
		
		return mSimSmsManager == null ? null : mSimSmsManager[simIndex];
		
	}
	
	
	@Override
	public TelephonyManager getSimTelephonyManager(int simIndex) {
		
		if(mSimTelephonyManager == null) {
			// The array is created outside the try, so it is non-null from here on and callers
			// only check the returned slot. A failed reflective call leaves that slot, and any
			// slot after it, null.
			mSimTelephonyManager = new TelephonyManager[2];
			
			// Init both managers here and return the requested one;
			try{
				mSimTelephonyManager[0] = (TelephonyManager) SimUtils.invokeStaticMethod(
						"android.telephony.MultiSimTelephonyManager", "getDefault",
						new Class[]{int.class}, new Object[]{0});
				mSimTelephonyManager[1] = (TelephonyManager) SimUtils.invokeStaticMethod(
						"android.telephony.MultiSimTelephonyManager", "getDefault",
						new Class[]{int.class}, new Object[]{1});				
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimTelephonyManager[simIndex];
		
	}
	
	@Override
	public boolean isSimStateReady(int simIndex) {
		
		TelephonyManager tm = getSimTelephonyManager(simIndex);
		
		// A missing manager is reported as not ready rather than throwing.
		return tm != null ? (tm.getSimState() == TelephonyManager.SIM_STATE_READY) : false;
	}
	
	@Override
	public Uri getSimContactUri(int simIndex) {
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

	@Override
	public int sendMultipartTextMessage(int simIndex, String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {

		ISms mgr = getSimSmsManager(simIndex);
		if(mgr != null) {
			try {
				mgr.sendMultipartText(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
				// Success means only that the binder call returned without throwing; a null binder
				// or an exception both yield RESULT_FAIL.
				return ResultCode.RESULT_SUCCESS;
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
			}
		}
		
		return ResultCode.RESULT_FAIL;
	}
	
	public boolean directCall(int simIndex, String phoneNumber) {
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		// The slot index goes unchanged into the "simSlot" extra. NEW_TASK lets the activity start
		// from a non-Activity context.
		intent.putExtra("simSlot", simIndex);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
			return false;
		}
	}
}
