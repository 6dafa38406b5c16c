/*
 * Provides the default two-slot implementation of ISimInterface, built on the platform "phone" and
 * "isms" binder services and on TelephonyManager; device-specific subclasses override parts of it.
 * The constructor stores the context and then calls init(), where a subclass fills the protected
 * column-name and value fields. detect() then checks that services resolve for slots 0 and 1 and
 * can also probe the SMS and call-log providers with those fields. Most lookups here ignore the
 * slot index and query one default service, so both slots report the same values. Service errors
 * are logged and turned into 0, null or RESULT_FAIL.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

@SuppressWarnings("rawtypes")
public abstract class BaseSim implements ISimInterface {

	private static final String TAG = "BaseSim";

	protected Context mContext;
	/**
	 * These column names and per-slot values drive detectSms and detectCallLog; a subclass sets
	 * them in init(), and leaving any field of a group null makes that probe pass without a query.
	 */
	protected String mCallLogExtraField;
	protected String mMsmExtraField;
	protected String mMsmNetwork1;
	protected String mMsmNetwork2;
	protected String mCallNetwork1;
	protected String mCallNetwork2;

	/**
	 * Runs from the constructor before any subclass field initializers, so an override can rely on
	 * mContext; a subclass field assigned here would be reset afterward by its own initializer.
	 */
	protected abstract void init();

	public BaseSim(Context context) {
		mContext = context;
		// mContext must be set before init() because overrides read it, e.g. to query the SMS
		// provider.
		init();
	}

	/**
	 * Returns this only when the telephony and SMS services resolve for both slots 0 and 1; with
	 * detectData, both provider probes must pass too. A probe that reports RESULT_NO_DATA throws
	 * out of this method rather than returning null.
	 */
	public ISimInterface detect(boolean detail, boolean detectData)
			throws Exception {

		if (getSimITelephony(0) != null && getSimITelephony(1) != null
				&& getSimSmsManager(0) != null && getSimSmsManager(1) != null) {
			if (detectData) {
				// If detectSms fails, detectCallLog is not run.
				if (!detectSms(detail) || !detectCallLog(detail)) {
					return null;
				}
			}
			return this;
		}
		return null;
	}

	@Override
	public Object getSimITelephony(int simIndex) {
		try {
			// simIndex is unused, so both slots get an interface to the same "phone" service; any
			// failure yields null.
			return ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
		} catch (Throwable t) {
			QRomLog.e(TAG, t.toString());
		}
		return null;
	}

	@Override
	public Object getSimSmsManager(int simIndex) {
		try {
			// Same pattern as getSimITelephony, with the "isms" service.
			return ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
		} catch (Throwable t) {
			QRomLog.e(TAG, t.toString());
		}
		return null;
	}

	@Override
	public Object getSimTelephonyManager(int simIndex) {
		return mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public Uri getSimContactUri(int simIndex) {
		return SimUtils.Contact.CONTENT_URI;
	}

	@Override
	public int getSimNetworkType(int simIndex) {
		// Gives 0 both when the binder is unavailable and when the call throws, so a failure looks
		// like network type 0.
		try {
			ITelephony iTelephony = ITelephony.Stub.asInterface(SimUtils
					.getBinderByServiceName("phone"));
			if (iTelephony == null)
				return 0;
			return iTelephony.getNetworkType();
		} catch (Throwable t) {
			QRomLog.e(TAG, t.toString());
		}
		return 0;
	}

	@Override
	public int getSimCallState(int simIndex) {
		// Gives 0 on a missing binder or an exception, as getSimNetworkType does.
		try {
			ITelephony iTelephony = ITelephony.Stub.asInterface(SimUtils
					.getBinderByServiceName("phone"));
			if (iTelephony == null)
				return 0;
			return iTelephony.getCallState();
		} catch (Throwable t) {
			QRomLog.e(TAG, t.toString());
		}
		return 0;
	}

	@Override
	public boolean isSimStateReady(int simIndex) {
		return SimUtils.isSimStateReady(mContext);
	}

	@Override
	public String getSimImei(int simIndex) {
		return SimUtils.getImei(mContext);
	}

	@Override
	public String getSimImsi(int simIndex) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Slot 0 and any negative index use the public no-argument getSubscriberId(). Higher slots
		// call a getSubscriberId(int) overload by reflection, which yields null if that call
		// throws.
		if (simIndex <= 0) {
			return telephonyManager.getSubscriberId();
		}

		try {
			return (String) SimUtils.invokeMethod(telephonyManager,
					"getSubscriberId", new Class[] { int.class },
					new Object[] { simIndex });
		} catch (Exception e) {
			QRomLog.e(TAG, e.toString());
		}
		
		return null;
	}

	@Override
	public String getSimPhoneNumber(int simIndex) {
		return SimUtils.getPhoneNumber(mContext);
	}

	@Override
	public int sendMultipartTextMessage(int simIndex, String destinationAddress,
			String scAddress, ArrayList<String> messages,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		
		// The service is checked before the arguments, so with no ISms service the result is
		// RESULT_FAIL even for an empty address or message list. Otherwise, bad arguments throw
		// IllegalArgumentException.
		Object simSmsManager = getSimSmsManager(simIndex);
		if (simSmsManager == null || !(simSmsManager instanceof ISms)) {
			return ResultCode.RESULT_FAIL;
		}

		if (TextUtils.isEmpty(destinationAddress)) {
			throw new IllegalArgumentException("Invalid destinationAddress");
		}

		if ((messages == null) || (messages.size() < 1)) {
			throw new IllegalArgumentException("Invalid message body");
		}

		ISms service = (ISms) simSmsManager;
		try {
			// Two or more parts go through sendMultipartText with the full intent lists. A single
			// part goes through sendText with only the first sent and delivery intents; for
			// example, one message with null sentIntents is sent with a null sentIntent.
			if (messages.size() > 1) {
				service.sendMultipartText(destinationAddress, scAddress,
						messages, sentIntents, deliveryIntents);
			} else {
				PendingIntent sentIntent = null;
				if ((sentIntents != null) && (sentIntents.size() > 0))
					sentIntent = sentIntents.get(0);
				PendingIntent deliveryIntent = null;
				if ((deliveryIntents != null) && (deliveryIntents.size() > 0))
					deliveryIntent = deliveryIntents.get(0);
				service.sendText(destinationAddress, scAddress,
						messages.get(0), sentIntent, deliveryIntent);
			}
		} catch (Exception e) {
			QRomLog.w(TAG, e.toString());
			return ResultCode.RESULT_FAIL;
		}
		return ResultCode.RESULT_SUCCESS;
	}

	/**
	 * With isDetail, detectField checks mMsmExtraField against both slot values; without it,
	 * hasField only looks for the column. RESULT_FAIL gives false, RESULT_NO_DATA throws, and any
	 * other code gives true, as does an unset field.
	 */
	protected boolean detectSms(boolean isDetail) throws Exception {

		boolean result = true;
		if (null != mMsmExtraField && null != mMsmNetwork2
				&& null != mMsmNetwork1) {

			int smsResult;
			if (isDetail) {
				// The second-slot value is passed before the first here, the reverse of the order
				// in detectCallLog.
				smsResult = DetectorUtils.detectField(mContext,
						SimUtils.Sms.CONTENT_URI, mMsmExtraField, mMsmNetwork2,
						mMsmNetwork1);
			} else {
				smsResult = DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI,
						mMsmExtraField);
			}

			if (ResultCode.RESULT_NO_DATA == smsResult) {
				throw new Exception("detectSms: " + "RESULT_NO_DATA");
			}

			if (ResultCode.RESULT_FAIL == smsResult) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Works like detectSms, but against CallLog.Calls, with the call-log column and the values
	 * passed first-slot first.
	 */
	protected boolean detectCallLog(boolean isDetail) throws Exception {

		boolean result = true;
		if (null != mCallLogExtraField && null != mCallNetwork1
				&& null != mCallNetwork2) {

			int callResult;
			if (isDetail) {
				callResult = DetectorUtils.detectField(mContext,
						CallLog.Calls.CONTENT_URI, mCallLogExtraField, mCallNetwork1,
						mCallNetwork2);
			} else {
				callResult = DetectorUtils.hasField(mContext,
						CallLog.Calls.CONTENT_URI, mCallLogExtraField);
			}

			if (ResultCode.RESULT_NO_DATA == callResult) {
				throw new Exception("detectCallLog: " + "RESULT_NO_DATA");
			}

			if (ResultCode.RESULT_FAIL == callResult) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public int getSimSlotNum() {
		return 2;
	}

	@Override
	public ArrayList<Integer> getAvailableSimIndexList() {
		
		ArrayList<Integer> ret = new ArrayList<Integer>();
		
		int size = getSimSlotNum();
		for (int i = 0; i < size; i++) {
			if (isSimStateReady(i)
					|| SimUtils.isValidImsi(getSimImsi(i))) {
				ret.add(i);
			}
		}

		return ret;
	}

	@Override
	public int getAvailableSimCount() {
		ArrayList<Integer> simIndexList = getAvailableSimIndexList();
		if (simIndexList != null) {
			return simIndexList.size();
		} else {
			return 0;
		}
	}
}
