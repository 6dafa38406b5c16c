/*
 * Implements the BaseSim dual-SIM operations for a telephony stack that has a separate phone
 * binder service, SmsManager and TelephonyManager for each of two slots, numbered 0 and 1. Each
 * getter builds a two-element array the first time it is called, filling it through SimUtils
 * service lookups or reflective calls to a static getDefault(int). It keeps the array in a field
 * and indexes it by slot. The query methods call the selected TelephonyManager directly and return
 * false, 0 or null when no manager exists for the slot. SMS sending and direct calls catch
 * failures and report them through their return value.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class LenovoSim extends BaseSim {
    private final static String TAG = "LenovoSim";

    public LenovoSim(Context context) {
        super(context);
    }

    /**
     * Per-slot caches, filled lazily on first access: element 0 is the first slot and element 1
     * the second.
     */
    private ITelephony[] mSimITelephony = null;
    private SmsManager[] mSimSmsManager = null;
    private TelephonyManager[] mSimTelephonyManager = null;

    @Override
    protected void init() {
        // 来电信息
        mCallLogExtraField = "phoneid";
        // 短信
        mMsmExtraField = "phone_id";
        // Call-log and SMS records both tell the slots apart by the values "0" and "1", under the
        // inherited key fields set above.
        mCallNetwork1 = "0";
        mCallNetwork2 = "1";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
    }

    @Override
    public ITelephony getSimITelephony(int index) {
        if (mSimITelephony == null) {
            try {
                // The array is assigned before the lookups run, so if a lookup throws, the cache
                // stays non-null with a null entry and later calls return that null without
                // retrying.
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils
                        .getBinderByServiceName("phone0"));
                mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils
                        .getBinderByServiceName("phone1"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // Index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException rather than
        // returning null.
        return mSimITelephony == null ? null : mSimITelephony[index];
    }

    @Override
    public SmsManager getSimSmsManager(int index) {
        if (mSimSmsManager == null) {
            // Allocated outside the try, so a failed reflective call leaves null entries that are
            // cached for good; sendMultipartTextMessage treats a null entry as failure.
            mSimSmsManager = new SmsManager[2];
            try {
                // The int.class entry selects the getDefault overload that takes the slot as a
                // primitive int.
                mSimSmsManager[0] = (SmsManager) SimUtils.invokeStaticMethod(
                        "android.telephony.SmsManager", "getDefault",
                        new Class[] { int.class }, new Object[] { 0 });
                mSimSmsManager[1] = (SmsManager) SimUtils.invokeStaticMethod(
                        "android.telephony.SmsManager", "getDefault",
                        new Class[] { int.class }, new Object[] { 1 });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager[index];
    }

    @Override
    public TelephonyManager getSimTelephonyManager(int index) {
        if (mSimTelephonyManager == null) {
            mSimTelephonyManager = new TelephonyManager[2];
            try {
                // Same reflective pattern as the SMS managers, calling a static
                // TelephonyManager.getDefault(int) once per slot.
                mSimTelephonyManager[0] = (TelephonyManager) SimUtils
                        .invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Class[] { int.class },
                                new Object[] { 0 });
                mSimTelephonyManager[1] = (TelephonyManager) SimUtils
                        .invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Class[] { int.class },
                                new Object[] { 1 });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager[index];
    }

    @Override
    public boolean isSimStateReady(int index) {
        boolean isReady = false;
        TelephonyManager tm = this.getSimTelephonyManager(index);
        if (tm != null) {
            // Only SIM_STATE_READY counts as ready; absent, locked or unknown states give false,
            // as does a missing manager.
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return isReady;
    }

    @Override
    public Uri getSimContactUri(int index) {
        return index <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
    }

    @Override
    public int getSimNetworkType(int index) {
        int type = 0;
        TelephonyManager tm = getSimTelephonyManager(index);
        if (tm != null) {
            type = tm.getNetworkType();
        }
        return type;
    }

    @Override
    public int getSimCallState(int index) {
        int state = 0;
        TelephonyManager tm = getSimTelephonyManager(index);
        if (tm != null) {
            state = tm.getCallState();
        }
        return state;
    }

    @Override
    public String getSimImei(int index) {
        String imei = null;
        TelephonyManager tm = getSimTelephonyManager(index);
        if (tm != null) {
            imei = tm.getDeviceId();
        }
        return imei;
    }

    @Override
    public String getSimImsi(int index) {
        String imsi = null;
        TelephonyManager tm = getSimTelephonyManager(index);
        if (tm != null) {
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    @Override
    public String getSimPhoneNumber(int index) {
        String number = null;
        TelephonyManager tm = getSimTelephonyManager(index);
        if (tm != null) {
            number = tm.getLine1Number();
        }
        return number;
    }

    @Override
    public int sendMultipartTextMessage(int subscription, String des,
            String sca, ArrayList<String> contents,
            ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveryPIs) {
        int ret = ResultCode.RESULT_FAIL;
        // The subscription argument is used directly as the array index, so it must be 0 or 1.
        SmsManager msm = getSimSmsManager(subscription);
        if (msm != null) {
            try {
                msm.sendMultipartTextMessage(des, sca, contents, sentPIs, deliveryPIs);
                // Success only means the call returned without throwing; the outcome of the send
                // arrives later through sentPIs and deliveryPIs.
                ret = ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ret;
    }

    /**
     * Places a call on the given slot through ACTION_CALL with slot-selection extras. Returns
     * false if startActivity throws, for example when no activity handles the intent or the call
     * permission is missing.
     */
    public boolean directCall(int slot, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("phone_id", slot);
        intent.putExtra("Bluetooth", "true");
        intent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
        // from a non-Activity context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mContext.startActivity(intent);
            return true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
            return false;
        }
    }

}
