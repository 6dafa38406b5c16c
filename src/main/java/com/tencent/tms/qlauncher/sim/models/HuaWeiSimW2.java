/*
 * Adapts a dual-SIM handset to the BaseSim interface using the standard services: an ITelephony
 * binder from "phone", an ISms binder from "isms", and the Context's telephony system service.
 * Each getter creates its object on first use and caches it for both slots. Slot queries
 * reflectively call slot-taking overloads on that telephony manager, and sending goes through the
 * binder's sendMultipartTextOnSubscription. directCall chooses between dialing and calling by
 * device model and SIM count. Lookups or calls that fail are logged and answered with false, 0,
 * null or RESULT_FAIL.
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
import java.util.List;

import qrom.component.log.QRomLog;

public class HuaWeiSimW2 extends BaseSim {

    private static final String TAG = "HuaWeiSimW2";

    public HuaWeiSimW2(Context context) {
        super(context);
    }

    /**
     * One set of handles serves both slots because the getters ignore simId. A null field is
     * looked up again on the next call.
     */
    private ITelephony mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    /**
     * Call logs identify the slot through "subscription" and messages through "sub_id". The first
     * SIM is "0" and the second is "1".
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
     * Wraps the "phone" service binder on first use. Any Throwable, including a missing class,
     * leaves it null.
     */
    public ITelephony getSimITelephony(int simId) {
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimITelephony;
    }

    public Object getSimSmsManager(int simId) {
        if (mSimSmsManager == null) {
            try {
                // The ISms binder is stored as a plain Object so that sending can call it
                // reflectively through SimUtils.invokeMethod.
                mSimSmsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimSmsManager;
    }

    public Object getSimTelephonyManager(int simId) {
        if (mSimTelephonyManager == null) {
            try {
                // Uses the context's TELEPHONY_SERVICE object. The slot queries then look for
                // int-taking overloads of its getters by reflection, and any exception from that
                // lookup or call is caught per method.
                mSimTelephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE);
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
                // A null result makes the unboxing throw, and the catch returns false.
                int state = ((Integer) SimUtils.invokeMethod(localSimTelephonyManager,
                            "getSimState", new Class[] { Integer.TYPE }, new Object[] { slotId })).intValue();
                return (state == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    public Uri getSimContactUri(int index) {
        if (index <= 0) {
            return Uri.parse("content://icc/adn");
        } else {
            return Uri.parse("content://icc/adn_sub2");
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
        // The fallback 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN.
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
        // The fallback 0 is TelephonyManager.CALL_STATE_IDLE, so callers cannot tell a failed read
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
        // null covers both a failed call and a missing ID. The IMSI and number lookups use the
        // same convention.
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
        // Calls the binder's sendMultipartTextOnSubscription with the slot as the final int.
        // RESULT_SUCCESS only means the call did not throw, and sent and delivery results arrive
        // through the PendingIntent lists.
        Object localSimSmsManager = getSimSmsManager(slotId);
        if (localSimSmsManager != null) {
            try {
                SimUtils.invokeMethod(localSimSmsManager, "sendMultipartTextOnSubscription",
                        new Class[] { String.class, String.class, List.class, List.class, List.class, Integer.TYPE },
                        new Object[] { destAddr, scAddr, text, sentIntent, deliveryIntent, slotId });
                return ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ResultCode.RESULT_FAIL;
    }

    public boolean directCall(int slotId, String phoneNumber) {
        Intent intent;

        // The model is lowercased so the match ignores case. For example, "HUAWEI U8661" becomes
        // "huawei u8661" and matches. With two available SIMs it takes the dialer path, and with
        // one SIM it calls directly.
        final String model = SimUtils.getModel().toLowerCase();
        // On these models with more than one SIM, open the dialer instead of calling directly
        if ((model.indexOf("u8661") > -1 || model.indexOf("y210-0010") > -1) && getAvailableSimCount() > 1) {
            intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phoneNumber, null));
            // Targets the contacts app's DialtactsActivity explicitly. If that activity is absent,
            // startActivity throws and the method returns false.
            intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
        } else {
            intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
        }
        // Both branches get a capitalized "Subscription" slot extra and "Bluetooth" set to the
        // string "true". The new-task flag is needed when mContext is not an Activity. A true
        // return means the activity launched, not that a call connected.
        intent.putExtra("Subscription", slotId);
        intent.putExtra("Bluetooth", "true");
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
