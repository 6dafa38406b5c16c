/*
 * Adapts a dual-SIM handset to the BaseSim interface by calling the multi-SIM telephony classes
 * through reflection and placing calls with a slot extra. The getters create an ITelephonyMSim
 * binder from "phone_msim", an MSimTelephonyManager and an MSimSmsManager the first time they are
 * needed, then reuse them for both slots. Slot queries take the telephony manager handle and
 * reflectively call a method whose last argument is the slot. When the handle is null or the call
 * throws, they log and return false, 0, null or RESULT_FAIL.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HuaWeiSimW extends BaseSim {

    private static final String TAG = "HuaWeiSimW";

    public HuaWeiSimW(Context context) {
        super(context);
    }

    /**
     * Shared across slots because the simId parameters of the getters are not used. A lookup that
     * fails stays null and is retried on the next call.
     */
    private ITelephonyMSim mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    /**
     * Call-log rows carry the slot in a "subscription" field and messages in "sub_id". The first
     * slot is identified as "0" and the second as "1".
     */
    protected void init() {
        mCallLogExtraField = "subscription";
        mMsmExtraField = "sub_id";

        mMsmNetwork1 = String.valueOf(0);
        mCallNetwork1 = String.valueOf(0);
        mMsmNetwork2 = String.valueOf(1);
        mCallNetwork2 = String.valueOf(1);
    }

    /**
     * Builds the interface from the "phone_msim" binder on first use. Catching Throwable also
     * covers a missing interface class, which leaves the field null.
     */
    public ITelephonyMSim getSimITelephony(int simId) {
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephonyMSim.Stub.asInterface(SimUtils.getBinderByServiceName("phone_msim"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimITelephony;
    }

    public Object getSimSmsManager(int simId) {
        if (mSimSmsManager == null) {
            try {
                // MSimSmsManager is not in the public SDK, so its static getDefault is reached
                // reflectively with no arguments.
                mSimSmsManager = SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    public Object getSimTelephonyManager(int simId) {
        if (mSimTelephonyManager == null) {
            try {
                // Every slot query below depends on this handle. If it stays null, they all return
                // their fallbacks without trying the call.
                mSimTelephonyManager = SimUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                // The Integer cast and unboxing throw on a null result. The catch maps that to
                // false, the same as a missing method.
                int state = ((Integer) SimUtils.invokeMethod(localSimTelephonyManager,
                            "getSimState", new Class[] { Integer.TYPE }, new Object[] { slotId })).intValue();
                return (state == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * Any index at or below zero selects the first SIM's adn table. Every positive index, for
     * example 1 or 3, selects adn_sub2.
     */
    public Uri getSimContactUri(int index) {
        if (index <= 0) {
            return Uri.parse("content://iccmsim/adn");
        } else {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
    }

    @Override
    public int getSimNetworkType(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                int networkType = ((Integer) SimUtils.invokeMethod(localSimTelephonyManager,
                            "getNetworkType", new Class[] { Integer.TYPE }, new Object[] { slotId })).intValue();
                return networkType;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // The 0 fallback is TelephonyManager.NETWORK_TYPE_UNKNOWN.
        return 0;
    }

    @Override
    public int getSimCallState(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                int state = ((Integer) SimUtils.invokeMethod(localSimTelephonyManager,
                            "getCallState", new Class[] { Integer.TYPE }, new Object[] { slotId })).intValue();
                return state;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // The 0 fallback is TelephonyManager.CALL_STATE_IDLE, so a failure is indistinguishable
        // from an idle line.
        return 0;
    }

    @Override
    public String getSimImei(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                String imei = (String) SimUtils.invokeMethod(localSimTelephonyManager,
                        "getDeviceId", new Class[] { Integer.TYPE }, new Object[] { slotId });
                return imei;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // Returns null both when the lookup fails and when the platform itself has no ID. The IMSI
        // and line-number methods behave the same way.
        return null;
    }

    @Override
    public String getSimImsi(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                String imsi = (String) SimUtils.invokeMethod(localSimTelephonyManager,
                        "getSubscriberId", new Class[] { Integer.TYPE }, new Object[] { slotId });
                return imsi;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int slotId) {
        Object localSimTelephonyManager = getSimTelephonyManager(slotId);
        if (localSimTelephonyManager != null) {
            try {
                String number = (String) SimUtils.invokeMethod(localSimTelephonyManager,
                        "getLine1Number", new Class[] { Integer.TYPE }, new Object[] { slotId });
                return number;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public int sendMultipartTextMessage(int slotId, String destAddr, String scAddr,
            ArrayList<String> text, ArrayList<PendingIntent> sentIntent,
            ArrayList<PendingIntent> deliveryIntent) {
        // Looks up the six-argument overload, with three List parameters and an int slot, and
        // passes the ArrayLists as those lists. Success means only that no exception was thrown,
        // and sending progress comes back through the PendingIntent lists.
        Object localSimSmsManager = getSimSmsManager(slotId);
        if (localSimSmsManager != null) {
            try {
                SimUtils.invokeMethod(localSimSmsManager, "sendMultipartTextMessage",
                        new Class[] { String.class, String.class, List.class, List.class, List.class, Integer.TYPE },
                        new Object[] { destAddr, scAddr, text, sentIntent, deliveryIntent, slotId });
                return ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ResultCode.RESULT_FAIL;
    }

    /**
     * Fires ACTION_CALL with the slot in a "subscription" extra. The new-task flag lets a
     * non-Activity context start it. Any Throwable, such as a security refusal for the call
     * permission, is logged and returns false.
     */
    public boolean directCall(int slotId, String phoneNumber) {
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.fromParts("tel", phoneNumber, null));
        intent.putExtra("subscription", slotId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
            return false;
        }
        return true;
    }

}
