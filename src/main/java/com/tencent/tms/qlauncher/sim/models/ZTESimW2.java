/*
 * Implements the BaseSim dual-SIM operations over the stock single-SIM services, whose methods
 * accept a slot index. These are the "phone" ITelephony binder, the "isms" ISms binder and
 * TelephonyManager.getDefault(), the last two reached by reflection. Queries fetch a lazily cached
 * handle, call the slot overload by name, and fall back to false, 0 or null on any failure. One
 * set of handles serves both slots. The structure mirrors ZTESimV2, differing in the services, the
 * contact URIs, the SMS method name and the dial extra key.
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

/**
 * Description: 中兴双卡手机实体类
 */
public class ZTESimW2 extends BaseSim {
    private static final String TAG = "ZTESimW2";

    public ZTESimW2(Context context) {
        super(context);
    }

    /** 单卡接口 **/
    private ITelephony mSimITelephony = null;

    /** 单卡短信 **/
    private Object mSimSmsManager = null;

    /** 单卡相关 **/
    private Object mSimTelephonyManager = null;


    /**
     * SIM identifiers differ per table: mode_id in the call log uses "1"/"2", while sub_id for SMS
     * uses "0"/"1".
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
     * The slot is ignored, and one "phone" binder proxy is cached for both cards. A failed lookup
     * leaves null, so later calls retry.
     */
    @Override
    public ITelephony getSimITelephony(int slot) {
        if (null == mSimITelephony) {
            try {
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int slot) {
        // The SMS handle here is the raw ISms binder proxy, not an SmsManager. That is why sending
        // below calls the binder's own method name.
        if (null == mSimSmsManager) {
            try {
                mSimSmsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int slot) {
        // The hidden static TelephonyManager.getDefault() is invoked reflectively once, and its
        // result is shared by every per-slot query. A failure keeps the field null, so the lookup
        // is retried.
        if (null == mSimTelephonyManager) {
            try {
                mSimTelephonyManager = SimUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int slot) {
        // Stays false when the manager is unavailable, when the int-taking getSimState overload is
        // missing, or when its result fails to unbox.
        boolean flag = false;
        Object obj = getSimTelephonyManager(slot);
        if (obj != null) {
            try {
                int simState = (Integer) SimUtils.invokeMethod(obj, "getSimState", new Class[] { int.class },
                        new Object[] { slot });
                flag = simState == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return flag;

    }

    @Override
    public Uri getSimContactUri(int slot) {
        if (slot <= 0) {
            return Uri.parse("content://icc/adn_sub1");
        } else {
            return Uri.parse("content://icc/adn_sub2");
        }
    }

    @Override
    public int getSimNetworkType(int slot) {
        // Returns 0, TelephonyManager.NETWORK_TYPE_UNKNOWN, whenever the reflective call cannot be
        // made.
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
        // The default 0 coincides with CALL_STATE_IDLE, so callers see idle when the query fails.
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
        // The string getters return null both on failure and when the device reports no value.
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
        // Calls sendMultipartTextOnSubscription on the ISms proxy, with the slot as the final int
        // after the address, service-centre, parts and intent lists.
        Object obj = getSimSmsManager(slot);
        if (obj != null) {
            try {
                SimUtils.invokeMethod(obj, "sendMultipartTextOnSubscription", new Class[] { String.class, String.class,
                        List.class, List.class, List.class, int.class }, new Object[] { strDestAddr, strSrcAddr, msg,
                        sentIntent, deliveryIntent, slot });
                // Success here means the binder call returned. Sent and delivery outcomes arrive
                // later through the PendingIntents.
                return ResultCode.RESULT_SUCCESS;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ResultCode.RESULT_FAIL;
    }

    /**
     * Places an immediate ACTION_CALL for the number, tagging the card with the capitalised
     * "Subscription" extra.
     */
    public boolean directCall(int slot, String number) {
        Intent localIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
        localIntent.putExtra("Subscription", slot);
        // NEW_TASK lets the call screen start from a non-Activity context.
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
