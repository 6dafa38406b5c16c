/*
 * Adapts the shared SIM abstraction to a dual-SIM phone that provides one TelephonyManager per
 * slot through the static getDefault and getSecondary factories, plus separate "phone"/"phone2"
 * and "isms"/"isms2" binder services. Once the managers are looked up by reflection, state,
 * network type, call state, device id, subscriber id and line number all come from ordinary
 * TelephonyManager calls on the slot's instance. detect filters by device model before deferring
 * to the base detection. SMS sending sends a single-part message as one text. Handles are cached
 * in two-element arrays indexed by slot.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SamsungSim extends BaseSim {

    private static final String TAG = "SamsungSim";

    public SamsungSim(Context context) {
        super(context);

    }

    private ITelephony mSimITelephony[] = null;
    private ISms mSimSmsManager[] = null;
    private TelephonyManager mSimTelephonyManager[] = null;

    @Override
    protected void init() {
        // Call logs mark the slots as 1 and 2, while messages use 0 and 1.
        mCallLogExtraField = "simnum";
        mMsmExtraField = "phonetype";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
        // When hasField gives a non-zero result for "phonetype" on the SMS content URI, the
        // message extra field switches to "band".
        if (DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI, mMsmExtraField) != 0) {
            mMsmExtraField = "band";
        }

    }

    @Override
    public ISimInterface detect(boolean detail, boolean detectData) throws Exception {

        // A model containing i779 or w999 is accepted as this type with no further checks, i889 is
        // rejected with null, and any other model goes through the base detection. Example:
        // "SCH-W999" lowercases to a string containing "w999" and returns this.
        String model = SimUtils.getModel().toLowerCase();
        if (model.indexOf("i779") <= -1 && model.indexOf("w999") <= -1) {
            if (model.indexOf("i889") > -1)
                return null;
            return super.detect(detail, detectData);
        }
        return this;

    }

    @Override
    public ITelephony getSimITelephony(int slot) {
        // Both binders are fetched together on first use. If one lookup throws, its entry stays
        // null and is not retried, because the array already exists.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("phone"));
                mSimITelephony[1] = ITelephony.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("phone2"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        // slot indexes the array directly, so only 0 and 1 are valid.
        if (mSimITelephony != null)
            return mSimITelephony[slot];
        return null;
    }

    @Override
    public ISms getSimSmsManager(int slot) {
        if (mSimSmsManager == null) {
            try {

                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("isms"));
                mSimSmsManager[1] = ISms.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("isms2"));

            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        if (mSimSmsManager != null)
            return mSimSmsManager[slot];
        return null;
    }

    @Override
    public TelephonyManager getSimTelephonyManager(int slot) {
        if (mSimTelephonyManager == null) {
            // The array is created before the reflective calls, so the return below never
            // dereferences null. If getSecondary fails, entry 1 stays null and the callers fall
            // back to false, 0 or null. Slots other than 0 and 1 throw
            // ArrayIndexOutOfBoundsException.
            mSimTelephonyManager = new TelephonyManager[2];
            try {
                mSimTelephonyManager[0] = (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.TelephonyManager","getDefault", null, null);
                mSimTelephonyManager[1] = (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.TelephonyManager","getSecondary", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager[slot];
    }

    @Override
    public boolean isSimStateReady(int slot) {
        TelephonyManager telMgr = getSimTelephonyManager(slot);

        if (telMgr != null)
            return telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;

        return false;
    }

    @Override
    public Uri getSimContactUri(int slot) {
        // Slot 0 and below use the icc authority and higher slots the icc2 authority, both with
        // the adn path.
        return slot <= 0 ? Uri.parse("content://icc/adn") : Uri
                .parse("content://icc2/adn");

    }

    @Override
    public int getSimNetworkType(int slot) {

        TelephonyManager telMgr = getSimTelephonyManager(slot);

        // The fallback 0 equals NETWORK_TYPE_UNKNOWN.
        if (telMgr != null)
            return telMgr.getNetworkType();
        return 0;

    }

    @Override
    public int getSimCallState(int slot) {
        TelephonyManager telMgr = getSimTelephonyManager(slot);
        if (telMgr != null)
            return telMgr.getCallState();
        // The fallback 0 equals CALL_STATE_IDLE, so a missing manager reads as an idle line.
        return 0;
    }

    @Override
    public String getSimImei(int slot) {

        TelephonyManager telMgr = getSimTelephonyManager(slot);

        if (telMgr != null)
            return telMgr.getDeviceId();
        return null;
    }

    @Override
    public String getSimImsi(int slot) {

        TelephonyManager telMgr = getSimTelephonyManager(slot);

        if (telMgr != null)
            return telMgr.getSubscriberId();
        return null;
    }

    @Override
    public String getSimPhoneNumber(int slot) {
        TelephonyManager telMgr = getSimTelephonyManager(slot);    
        if (telMgr != null)
           return telMgr.getLine1Number();
        return null;
        
    }

    @Override
    public int sendMultipartTextMessage(int simIndex, String destinationAddress, String scAddress, ArrayList<String> messages,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // Returns RESULT_FAIL when the slot has no SMS binder or the send throws, and
        // RESULT_SUCCESS otherwise. Success only means the binder accepted the request.
        ISms mISms = getSimSmsManager(simIndex);
        if (mISms != null)
            try {

                // A null messages list throws here and is reported as RESULT_FAIL by the outer
                // catch.
                if (messages.size() > 1) {
                    mISms.sendMultipartText(destinationAddress, scAddress,
                            messages, sentIntents, deliveryIntents);
                } else {
                    PendingIntent sentIntent = null;
                    PendingIntent deliveryIntent = null;
                    // Only the first sent and delivery intents are used for a one-part message. A
                    // null or empty list leaves the matching intent null.
                    if (sentIntents != null && sentIntents.size() > 0) {
                        sentIntent = sentIntents.get(0);
                    }
                    if (deliveryIntents != null && deliveryIntents.size() > 0) {
                        deliveryIntent = deliveryIntents.get(0);
                    }
                    try {
                        mISms.sendText(destinationAddress, scAddress,
                                messages.get(0), sentIntent, deliveryIntent);
                    } catch (Throwable t) {
                        // When sendText throws, the same message is resent through
                        // sendMultipartText with the full intent lists. An exception from that
                        // retry reaches the outer catch.
                        QRomLog.w(TAG, t.toString());
                        mISms.sendMultipartText(destinationAddress, scAddress,
                                messages, sentIntents, deliveryIntents);
                    }
                }
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
                return ResultCode.RESULT_FAIL;
            }
        else {
            return ResultCode.RESULT_FAIL;
        }
        return ResultCode.RESULT_SUCCESS;
    }

	public boolean directCall(int simIndex, String phoneNumber) {
		Intent localIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
		try {
			// The simnum extra carries the slot's call-log network value, so index 0 sends 1 and
			// any other index sends 2. A parse failure or a startActivity exception returns false.
			int param = Integer
					.parseInt(simIndex == 0 ? mCallNetwork1 : mCallNetwork2);
			localIntent.putExtra("simnum", param);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(localIntent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
			return false;
		}
	}

}
