/*
 * Implements the BaseSim dual-SIM operations for a multi-SIM stack that exposes a single
 * ITelephonyMSim binder, MSimSmsManager and MSimTelephonyManager shared by both slots. Each of the
 * three is fetched on first use and cached in a field, and the slot argument does not affect which
 * object is returned. Queries pass the slot as the trailing int argument of a reflectively invoked
 * method and catch any exception, returning false, 0 or null instead. SMS sending uses the same
 * pattern and reports RESULT_FAIL on any exception or missing manager.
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

public class MSimSim extends BaseSim {
    private final static String TAG = "MSimSim";
    
    public MSimSim(Context context) {
        super(context);
    }
    
    /**
     * Shared by both slots; held as Object where the class is reached only through reflection.
     */
    private ITelephonyMSim mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    @Override
    protected void init() {
        // Call logs key the slot by "subscription" and SMS by "sub_id", with "0" for the first
        // slot and "1" for the second.
        mCallLogExtraField = "subscription";
        mMsmExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    @Override
    public ITelephonyMSim getSimITelephony(int subId) {
        // subId is ignored. If the lookup throws, the field stays null and later calls retry.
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
    public Object getSimSmsManager(int subId) {
        if (mSimSmsManager == null) {
            try {
                // Static getDefault looked up by class name. A failure leaves the field null, so
                // the lookup is retried on the next call.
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
    public Object getSimTelephonyManager(int subId) {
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
    public boolean isSimStateReady(int subId) {
        boolean isReady = false;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                // Unboxing a null result throws NullPointerException, which is caught, so the
                // method returns false; only SIM_STATE_READY yields true.
                int state = (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getSimState",
                        new Class[]{int.class},
                        new Object[]{subId});
                isReady = (state == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return isReady;
    }

    @Override
    public Uri getSimContactUri(int index) {
        return index <= 0 ? Uri.parse("content://iccmsim/adn_sub1") : Uri.parse("content://iccmsim/adn_sub2");
    }
    
    @Override
    public int getSimNetworkType(int subId) {
        int type = 0;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                // The early return means the default 0 is reached only when the manager is null or
                // the invocation, cast or unboxing throws.
                return (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getNetworkType",
                        new Class[] { int.class },
                        new Object[] { subId });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return type;
    }

    @Override
    public int getSimCallState(int subId) {
        int state = 0;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                return (Integer) SimUtils.invokeMethod(telephonyManager,
                        "getCallState",
                        new Class[] { int.class },
                        new Object[] { subId });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return state;
    }

    @Override
    public String getSimImei(int subId) {
        String imei = null;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                // A null result is returned as null. A result that is not a String fails the cast
                // and also ends as null through the catch.
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getDeviceId",
                        new Class[] { int.class },
                        new Object[] { subId });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imei;
    }

    @Override
    public String getSimImsi(int subId) {
        String imsi = null;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getSubscriberId",
                        new Class[] { int.class },
                        new Object[] { subId });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imsi;
    }

    @Override
    public String getSimPhoneNumber(int subId) {
        String number = null;
        Object telephonyManager = this.getSimTelephonyManager(subId);
        if (telephonyManager != null) {
            try {
                return (String) SimUtils.invokeMethod(telephonyManager,
                        "getLine1Number",
                        new Class[] { int.class },
                        new Object[] { subId });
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
        // The manager is shared, so subId only reaches the platform as the last invoked argument.
        Object msm = getSimSmsManager(subId);
        if (msm != null) {
            try {
                // List for the three list parameters, although ArrayList values are passed, and a
                // primitive int for the slot.
                Class[] paramTypes = new Class[] {
                        String.class, String.class, List.class, List.class,
                        List.class, int.class };
                // A null service-center address is passed on as an empty string.
                if (sca == null) {
                    sca = "";
                }
                Object[] params = new Object[] { des, sca, contents, sentPIs,
                        deliveryPIs, subId };
                SimUtils.invokeMethod(msm, "sendMultipartTextMessage",
                        paramTypes, params);
                // RESULT_SUCCESS only means the invocation returned; the send and delivery outcome
                // arrives through sentPIs and deliveryPIs.
                ret = ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ret;
    }

    /**
     * Calls the number on the slot named by the "subscription" extra. Any Throwable from
     * startActivity is logged and gives false. NEW_TASK is needed when mContext is not an
     * Activity.
     */
    public boolean directCall(int slot, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("subscription", slot);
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
