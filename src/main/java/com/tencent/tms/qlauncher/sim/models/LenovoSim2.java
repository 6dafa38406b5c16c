/*
 * Implements the BaseSim dual-SIM operations for a multi-SIM telephony stack that exposes one
 * shared manager for all slots. The ITelephonyMSim binder, MSimSmsManager and MSimTelephonyManager
 * are each fetched on first use and then returned for every index. The slot is chosen by passing
 * the index as the trailing int argument of each method invoked through SimUtils. Each query
 * catches exceptions from reflection and returns false, 0 or null instead, and SMS sending reports
 * RESULT_FAIL the same way.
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

public class LenovoSim2 extends BaseSim {
    private final static String TAG = "LenovoSim2";
    
    public LenovoSim2(Context context) {
        super(context);
    }
    
    /**
     * Shared by both slots. The SMS and telephony managers are held as Object because their
     * classes are reached only through reflection.
     */
    private ITelephonyMSim mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    @Override
    protected void init() {
        // Call logs mark the slot under sim_slot_type and SMS under sub_id, using "0" and "1" for
        // the two slots.
        mCallLogExtraField = "sim_slot_type";
        mMsmExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
        // Case-insensitive substring match on the model string: a model containing "A660E"
        // lowercases to contain "a660e", so its call logs are keyed by sub_id instead.
        String mode = SimUtils.getModel().toLowerCase();
        if (mode.indexOf("a660e") > -1) {
            mCallLogExtraField = "sub_id";
        }
    }

    @Override
    public ITelephonyMSim getSimITelephony(int index) {
        // The index is ignored because one binder serves both slots. If the lookup throws, the
        // field stays null and the next call tries again.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephonyMSim.Stub.asInterface(
                        SimUtils.getBinderByServiceName("phone_msim"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int index) {
        if (mSimSmsManager == null) {
            try {
                // Static getDefault of MSimSmsManager, looked up by class name. On failure the
                // field stays null, so the lookup is retried on the next call.
                mSimSmsManager = SimUtils.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int index) {
        if (mSimTelephonyManager == null) {
            try {
                mSimTelephonyManager = SimUtils.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int index) {
        boolean isReady = false;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                // The slot is passed as the int argument of getSimState. A null result fails
                // unboxing with NullPointerException, which the catch turns into false.
                int state = (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getSimState",
                        new Class[]{int.class},
                        new Object[]{index});
                isReady = (state == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return isReady;
    }

    @Override
    public Uri getSimContactUri(int index) {
        return index <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
    }
    
    @Override
    public int getSimNetworkType(int index) {
        int type = 0;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                // Returns from inside the try, so the default 0 is reached only when the manager
                // is null or the call throws. A null or non-Integer result also lands there,
                // because the cast or the unboxing fails.
                return (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getNetworkType",
                        new Class[] { int.class },
                        new Object[] { index });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return type;
    }

    @Override
    public int getSimCallState(int index) {
        int state = 0;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                return (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getCallState",
                        new Class[] { int.class },
                        new Object[] { index });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return state;
    }

    @Override
    public String getSimImei(int index) {
        String imei = null;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                // A null result is returned as null. A non-String result throws
                // ClassCastException, so the method logs it and returns null.
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getDeviceId",
                        new Class[] { int.class },
                        new Object[] { index });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imei;
    }

    @Override
    public String getSimImsi(int index) {
        String imsi = null;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getSubscriberId",
                        new Class[] { int.class },
                        new Object[] { index });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imsi;
    }

    @Override
    public String getSimPhoneNumber(int index) {
        String number = null;
        Object telephonyManager = this.getSimTelephonyManager(index);
        if (telephonyManager != null) {
            try {
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getLine1Number",
                        new Class[] { int.class },
                        new Object[] { index });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return number;
    }

    @Override
    public int sendMultipartTextMessage(int subId, String des, String sca,
            ArrayList<String> contents, ArrayList<PendingIntent> sentPIs,
            ArrayList<PendingIntent> deliveryPIs) {
        int ret = ResultCode.RESULT_FAIL;
        // The index does not pick the manager; subId goes to the invoked method as its last
        // argument instead.
        Object msm = getSimSmsManager(subId);
        if (msm != null) {
            try {
                // These types give the target signature: List for the three list parameters even
                // though ArrayList values are passed, and a primitive int for the slot, which is
                // boxed in params.
                Class[] paramTypes = new Class[] {
                        String.class, String.class, List.class, List.class,
                        List.class, int.class };
                Object[] params = new Object[] { des, sca, contents, sentPIs,
                        deliveryPIs, subId };
                SimUtils.invokeMethod(msm, "sendMultipartTextMessage",
                        paramTypes, params);
                // Success only means the reflective call returned without throwing; delivery
                // results come through the PendingIntents.
                ret = ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ret;
    }

    /**
     * The slot is put under both "subscription" and "SPECIFIED_SUB". Returns false if
     * startActivity throws. NEW_TASK lets a non-Activity context start the call screen.
     */
    public boolean directCall(int slot, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("subscription", slot);
        intent.putExtra("SPECIFIED_SUB", slot);
        intent.putExtra("Bluetooth", "true");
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
