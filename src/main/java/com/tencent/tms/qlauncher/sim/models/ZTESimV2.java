/*
 * Adapts the dual-SIM operations declared by BaseSim to a phone that exposes multi-SIM services: a
 * "phone_msim" binder and the MSimSmsManager and MSimTelephonyManager classes, which are reached
 * by reflection through SimUtils. Each query fetches a lazily cached manager and invokes the
 * per-slot method by name, passing the slot as its int argument. When the manager is missing or
 * the call throws, it falls back to false, 0 or null. The cached handles are shared by both slots,
 * and dialing and SMS report success only when the launch or invocation did not throw.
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

/**
 * Description: 中兴双卡手机实体类V2
 */
public class ZTESimV2 extends BaseSim {
    private static final String TAG = "ZTESimV2";

    public ZTESimV2(Context context) {
        super(context);
    }

    /** 双卡接口 **/
    private ITelephonyMSim mSimITelephony = null;

    /** 双卡短信 **/
    private Object mSimSmsManager = null;

    /** 双卡相关 **/
    private Object mSimTelephonyManager = null;

    /**
     * Call-log and SMS columns use different numbering, so the first SIM is matched as "1" under
     * mode_id but as "0" under sub_id.
     */
    @Override
    protected void init() {
        // 通话相关变量
        mCallLogExtraField = "mode_id";
        // 短信相关变量
        mMsmExtraField = "sub_id";

        mCallNetwork1 = "1";
        mCallNetwork2 = "2";

        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
    }


    /**
     * The slot argument is ignored, because one multi-SIM binder proxy serves both slots. A failed
     * lookup leaves the field null, so the next call tries again.
     */
    @Override
    public ITelephonyMSim getSimITelephony(int slot) {
        if (null == mSimITelephony) {
            try {
                mSimITelephony = ITelephonyMSim.Stub.asInterface(SimUtils.getBinderByServiceName("phone_msim"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int slot) {
        // The manager is obtained once through its static getDefault() and reused for every slot.
        // A null result or exception keeps the cache empty, so the lookup is retried on later
        // calls.
        if (null == mSimSmsManager) {
            try {
                mSimSmsManager = SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null,
                        null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int slot) {
        // Every per-slot query below depends on this shared handle. If the MSimTelephonyManager
        // class cannot be reached, they all return their defaults.
        if (null == mSimTelephonyManager) {
            try {
                mSimTelephonyManager = SimUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int slot) {
        // The result stays false when the manager is null, when the reflective call fails, or when
        // a null result fails to unbox.
        boolean flag = false;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                int simState = (Integer) SimUtils.invokeMethod(obj, "getSimState", new Class[] { int.class },
                        new Object[] { slot });
                // Only SIM_STATE_READY counts. States such as absent, PIN-locked or unknown all
                // give false.
                flag = simState == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return flag;

    }

    @Override
    public Uri getSimContactUri(int slot) {
        // Any non-positive slot maps to the first card's table, and any positive slot to the
        // second. For example, slot -1 gives "adn" and slot 3 gives "adn_sub2".
        if (slot <= 0) {
            return Uri.parse("content://iccmsim/adn");
        } else {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
    }


    @Override
    public int getSimNetworkType(int slot) {
        // The fallback 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN, so a failed lookup reads as
        // an unknown network.
        int value = 0;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                value = (Integer) SimUtils.invokeMethod(obj, "getNetworkType", new Class[] { int.class },
                        new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return value;
    }

    @Override
    public int getSimCallState(int slot) {
        // The fallback 0 equals TelephonyManager.CALL_STATE_IDLE, so a failure here cannot be told
        // apart from an idle line.
        int value = 0;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                value = (Integer) SimUtils.invokeMethod(obj, "getCallState", new Class[] { int.class },
                        new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return value;
    }

    @Override
    public String getSimImei(int slot) {
        // The IMEI, IMSI and line-number getters share one pattern: a null result means either
        // that the manager is missing or that the reflective call failed or returned null.
        String value = null;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                value = (String) SimUtils.invokeMethod(obj, "getDeviceId", new Class[] { int.class },
                        new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return value;
    }

    @Override
    public String getSimImsi(int slot) {
        String value = null;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                value = (String) SimUtils.invokeMethod(obj, "getSubscriberId", new Class[] { int.class },
                        new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return value;
    }

    @Override
    public String getSimPhoneNumber(int slot) {
        String value = null;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                value = (String) SimUtils.invokeMethod(obj, "getLine1Number", new Class[] { int.class },
                        new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return value;
    }



    @Override
    public int sendMultipartTextMessage(int slot, String strDestAddr, String strSrcAddr, ArrayList<String> msg,
            ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent) {
        // The multi-SIM SMS manager takes the slot as a trailing int after the usual destination,
        // service-centre, parts and intent lists.
        Object obj = getSimSmsManager(slot);
        if (obj != null) {
            try {
                SimUtils.invokeMethod(obj, "sendMultipartTextMessage", new Class[] { String.class, String.class,
                        List.class, List.class, List.class, int.class }, new Object[] { strDestAddr, strSrcAddr, msg,
                        sentIntent, deliveryIntent, slot });

                // RESULT_SUCCESS only means the invocation returned without throwing. Delivery is
                // reported later through the supplied PendingIntents.
                return ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ResultCode.RESULT_FAIL;
    }

    /**
     * Dials immediately with ACTION_CALL and selects the card through the "subscription" extra.
     * Extra keys are case-sensitive, and ZTESimW2 uses "Subscription" instead.
     */
    public boolean directCall(int slot, String number) {
        Intent localIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
        localIntent.putExtra("subscription", slot);
        // NEW_TASK is required when mContext is not an Activity, otherwise startActivity throws.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(localIntent);
            return true;
        } catch (Throwable ex) {
            QRomLog.w(TAG, ex.toString());
        }
        return false;
    }
}
