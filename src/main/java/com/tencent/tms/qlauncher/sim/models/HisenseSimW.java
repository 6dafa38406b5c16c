/*
 * Adapts a dual-SIM handset to the BaseSim interface: it reaches the multi-SIM telephony and SMS
 * classes through reflection, and it places calls with a slot extra. Three handles are fetched
 * lazily by their getters and cached in fields shared by both slots: an ITelephonyMSim binder from
 * the "phone_msim" service, an MSimTelephonyManager and an MSimSmsManager. Each query method first
 * gets the telephony manager handle, then reflectively invokes a method that takes the slot
 * number. If the handle is missing or anything throws, it logs and returns a fallback value.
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

public class HisenseSimW extends BaseSim {

    private static final String TAG = "HisenseSimW";

    public HisenseSimW(Context context) {
        super(context);
    }

    /**
     * Cached handles. The simId argument of their getters is ignored, so one instance serves both
     * slots. A failed lookup leaves the field null, so the next call tries again.
     */
    private ITelephonyMSim mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    /**
     * Sets this device's extra names and slot identifiers. Slot one maps to "0" and slot two to
     * "1" for both messages and call logs. Call-log rows are told apart by a "subtype" field, and
     * messages use "sub_id".
     */
    protected void init() {
        mCallLogExtraField = "subtype";
        mMsmExtraField = "sub_id";

        mMsmNetwork1 = String.valueOf(0);
        mCallNetwork1 = String.valueOf(0);
        mMsmNetwork2 = String.valueOf(1);
        mCallNetwork2 = String.valueOf(1);
    }

    /**
     * Creates the binder interface on first use from the "phone_msim" service. Throwable is
     * caught, so a missing class or service yields null instead of crashing the caller.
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

    /**
     * Gets the MSimSmsManager singleton by calling its static getDefault reflectively. A null
     * return means the class or method could not be reached.
     */
    public Object getSimSmsManager(int simId) {
        if (mSimSmsManager == null) {
            try {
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
                // If the reflective call returns null, the unboxing throws, and the catch turns
                // that into false, the same as a missing method.
                int state = ((Integer) SimUtils.invokeMethod(localSimTelephonyManager,
                            "getSimState", new Class[] { Integer.TYPE }, new Object[] { slotId })).intValue();
                // Only SIM_STATE_READY counts, so absent, locked and unknown states all read as
                // not ready.
                return state == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * Picks the ICC phonebook URI by index. Zero or any negative value gives the adn table, and
     * any positive value gives adn_sub2, so index 1 and index 5 both map to the second SIM.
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
        // 0 on failure is TelephonyManager.NETWORK_TYPE_UNKNOWN, so an unreadable slot reports an
        // unknown network.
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
        // 0 on failure equals TelephonyManager.CALL_STATE_IDLE, so a slot whose state cannot be
        // read looks idle to callers.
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
        // null means the device ID could not be read. The IMSI and line-number methods below
        // follow the same convention.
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
        // Passes the slot as the last argument of the manager's sendMultipartTextMessage overload.
        // RESULT_SUCCESS only means the reflective call returned without throwing. Whether the
        // parts were actually sent or delivered is reported later through the sentIntent and
        // deliveryIntent lists.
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
     * Starts ACTION_CALL for the number, with the slot in a "subscription" extra.
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity. Any launch
     * failure, such as a missing call permission, is logged and returns false. True only means the
     * activity was started, not that the call connected.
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
