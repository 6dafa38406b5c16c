/*
 * Implements the BaseSim SIM operations for a device with one multi-SIM object per role: a
 * "phone_msim" ITelephony binder, plus an MSimSmsManager and an MSimTelephonyManager obtained
 * reflectively from static getDefault calls. Each object is fetched lazily, cached in a field and
 * shared by both SIMs. So simIndex selects no object; it is forwarded as a trailing int argument
 * to every reflected query and to the SMS send. Each reflected call is wrapped so that a failure
 * falls back to a fixed default: false, NETWORK_TYPE_UNKNOWN, CALL_STATE_IDLE, null or
 * RESULT_FAIL.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class SamsungSimW extends BaseSim {
	
	private static final String	TAG	= "SamsungSimW";
	
	private ITelephony mSimITelephony = null;
	private Object mSimSmsManager = null;
	private	Object	mSimTelephonyManager = null;
	
	public SamsungSimW(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Both extra field names are "sim_id", and the SIMs are numbered from "0".
		mMsmExtraField		= "sim_id";
		mCallLogExtraField	= "sim_id";
		mMsmNetwork1		= "0";
		mCallNetwork1		= "0";
		mMsmNetwork2		= "1";
		mCallNetwork2		= "1";
	}
	
	@Override
	public ITelephony getSimITelephony(int simIndex) {
		
		// simIndex is ignored because one binder serves both SIMs. A failed lookup leaves the
		// field null, so the next call tries again.
		if(mSimITelephony == null) {
			try{
				mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone_msim"));
			} catch (Throwable t) {
				QRomLog.e(TAG, t.toString());
			}
		}
		
		return mSimITelephony;
		
	}

	@Override
	public Object getSimSmsManager(int simIndex) {
		
		if(mSimSmsManager == null) {
			try {
				// Kept as Object because the class is reached only by name through reflection. A
				// null result leaves the field null and is retried on the next call.
				mSimSmsManager = SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		
		return mSimSmsManager;
	}

	@Override
	public Object getSimTelephonyManager(int simIndex) {
		
		if(mSimTelephonyManager == null) {
			try {
				// Like the SMS manager, this single instance answers for both SIMs through methods
				// that take the slot index.
				mSimTelephonyManager = SimUtils.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault", null, null);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		
		return mSimTelephonyManager;
	}

	@Override
	public boolean isSimStateReady(int simIndex) {
		
		Object obj = getSimTelephonyManager(simIndex);
		
		if(obj != null) {
			try {
				// The result is unboxed from Integer. A null or non-Integer result throws inside
				// the try and ends as false.
				int state = (Integer) SimUtils.invokeMethod(obj, "getSimState",
						new Class[] { int.class }, new Object[] { simIndex });
				return state == TelephonyManager.SIM_STATE_READY;
				
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return false;
	}
	
	@Override
	public Uri getSimContactUri(int simIndex) {
		// Index 0 or below maps to adn and anything above maps to adn_sub2, both on the iccmsim
		// authority.
		return simIndex <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
	}
	
	@Override
	public int getSimNetworkType(int simIndex) {
		
		Object obj = getSimTelephonyManager(simIndex);
		if(obj != null) {
			try {
				// simIndex is passed straight through as the slot argument, so numbering starts at
				// 0, matching init.
				return (Integer) SimUtils.invokeMethod(obj, "getNetworkType",
						new Class[] { int.class }, new Object[] { simIndex });

			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	@Override
	public int getSimCallState(int simIndex) {
		
		Object obj = getSimTelephonyManager(simIndex);
		if(obj != null) {
			try {
				return (Integer) SimUtils.invokeMethod(obj, "getCallState",
						new Class[] { int.class }, new Object[] { simIndex });

			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}
	
	@Override
	public String getSimImei(int simIndex) {
		Object obj = getSimTelephonyManager(simIndex);
		if(obj != null) {
			try {
				
				// A failed or mismatched reflected call is logged and yields null.
				return (String) SimUtils.invokeMethod(obj, "getDeviceId",
						new Class[] { int.class }, new Object[] { simIndex });

			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return null;
	}

	@Override
	public String getSimImsi(int simIndex) {
		Object obj = getSimTelephonyManager(simIndex);
		if(obj != null) {
			try {
				return (String) SimUtils.invokeMethod(obj,
						"getSubscriberId", new Class[] { int.class },new Object[] { simIndex });

			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return null;
	}

	@Override
	public int sendMultipartTextMessage(int simIndex, String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {

		Object manager = getSimSmsManager(simIndex);
		if(manager != null) {
			try {
				// The parameter types are declared as List, not ArrayList, to match a signature
				// that takes List parameters, and the slot index is appended as the final int.
				SimUtils.invokeMethod(manager,"sendMultipartTextMessage",
						new Class[]{String.class, String.class, List.class,
						List.class, List.class, int.class},
                        new Object[]{destinationAddress, scAddress, parts, 
						sentIntents, deliveryIntents, simIndex});
				// RESULT_SUCCESS only means the reflected call returned without throwing.
				return ResultCode.RESULT_SUCCESS;
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
			}
		}
		
		return ResultCode.RESULT_FAIL;
	}
	
	public boolean directCall(int simIndex, String phoneNumber) {
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		// Here the index goes out under the "simId" extra instead of "simSlot".
		intent.putExtra("simId", simIndex);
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
