/*
 * Provides the dual-SIM operations on top of multi-SIM system classes. The binder comes from the
 * "phone_msim" service, and the telephony and SMS managers come from the static getDefault() of
 * android.telephony.MSimTelephonyManager and android.telephony.MSimSmsManager, which SimUtils
 * reaches by class name. Each manager is created once, on first use, and cached in a field, so the
 * queries for both SIMs share it and pass the SIM index to index-taking methods called by name.
 * Failures are logged and mapped to fallbacks: false, NETWORK_TYPE_UNKNOWN, CALL_STATE_IDLE, null
 * or RESULT_FAIL. init sets the call-log and message column names and SIM values after probing the
 * call log.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class KTouchSimV2 extends BaseSim
{
    private static final String TAG = "KTouchSimV2";

    public KTouchSimV2(Context context)
    {
        super(context);
    }

    /**
     * Typed as the multi-SIM binder interface. The two Object fields below are used only through
     * SimUtils calls by name.
     */
    private ITelephonyMSim mSimITelephony = null;
    /**
     * Cached MSimSmsManager instance. It stays null while lookups fail, so each later call
     * retries.
     */
    private Object mSimSmsManager = null;
    /**
     * Cached MSimTelephonyManager instance, shared by every query method regardless of the SIM
     * index passed to them.
     */
    private Object mSimTelephonyManager = null;

    @Override
    protected void init()
    {
        // Defaults: the call log is tagged through "simtype" with "1" and "2" for the first and
        // second SIM, and messages through "sub_id" with "0" and "1".
        mCallLogExtraField = "simtype";
        mMsmExtraField = "sub_id";

        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";

        // When hasField returns nonzero for "simtype" on CallLog.Calls.CONTENT_URI, the call-log
        // field becomes "sub_id" and its values shift down to "0" and "1". A result of zero keeps
        // "simtype" with "1" and "2".
        int iHasOldSimTypeExtra = DetectorUtils.hasField(mContext,
                                                         CallLog.Calls.CONTENT_URI,
                                                         "simtype");
        if (0 != iHasOldSimTypeExtra)
        {
            mCallLogExtraField = "sub_id";

            mCallNetwork1 = "0";
            mCallNetwork2 = "1";
        }
    }

    @Override
    public ITelephonyMSim getSimITelephony(int iSimIndex)
    {
        // The SIM index plays no part: one proxy serves both SIMs once it is obtained.
        if (null == mSimITelephony)
        {
            try
            {
                // Wraps the binder registered under "phone_msim". Throwable is caught, so a
                // linkage error from the stub class leaves the field null instead of crashing the
                // caller.
                mSimITelephony = ITelephonyMSim.Stub
                .asInterface(SimUtils.getBinderByServiceName("phone_msim"));
            }
            catch (Throwable t)
            {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int iSimIndex)
    {
        if (null == mSimSmsManager)
        {
            try
            {
                // Null parameter types and arguments ask SimUtils for the no-argument getDefault()
                // of a class named by string. If that throws, it is logged and null is returned,
                // and the next call tries again.
                mSimSmsManager = SimUtils
                .invokeStaticMethod("android.telephony.MSimSmsManager",
                                    "getDefault",
                                    null,
                                    null);
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int iSimIndex)
    {
        if (null == mSimTelephonyManager)
        {
            try
            {
                // Same lazy lookup for the multi-SIM telephony manager. Every query method below
                // returns its fallback while this stays null.
                mSimTelephonyManager = SimUtils
                        .invokeStaticMethod("android.telephony.MSimTelephonyManager",
                                            "getDefault",
                                            null,
                                            null);
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            boolean bReady = false;
            try
            {
                // Calls getSimState(int) with the SIM index. A null return breaks the unboxing to
                // int, and the NullPointerException is caught like any other failure, giving
                // false.
                int iSimState = (Integer) SimUtils.invokeMethod(
                        telephonyManager,
                        "getSimState",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                // Only SIM_STATE_READY gives true. Locked, absent or unknown SIMs all read as not
                // ready.
                bReady = (iSimState == TelephonyManager.SIM_STATE_READY);
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
                bReady = false;
            }
            return bReady;
        }
        return false;
    }

    @Override
    public Uri getSimContactUri(int iSimIndex)
    {
        // Two fixed URIs: index 0 or any negative value gives "adn", and 1 or any larger value
        // gives "adn_sub2".
        if (iSimIndex <= 0)
        {
            return Uri.parse("content://iccmsim/adn");
        }
        else
        {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
    }

    @Override
    public int getSimNetworkType(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
                // A null Integer here makes intValue() throw, and the catch maps it to
                // NETWORK_TYPE_UNKNOWN.
                Integer iNetworkType = (Integer) SimUtils.invokeMethod(
                        telephonyManager,
                        "getNetworkType",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                return iNetworkType.intValue();
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public int getSimCallState(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
                // Any failure, including a null result, makes the method report CALL_STATE_IDLE,
                // so "idle" can also mean "could not be read".
                Integer iCallState = (Integer) SimUtils.invokeMethod(
                        telephonyManager,
                        "getCallState",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                return iCallState.intValue();
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public String getSimImei(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
                // getDeviceId(int) for the given SIM. Null comes back when the manager is missing,
                // the call throws, or the target itself returns null.
                String sSimImei = (String) SimUtils.invokeMethod(
                        telephonyManager,
                        "getDeviceId",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                return sSimImei;
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimImsi(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
                // getSubscriberId(int) for the given SIM, with the same three routes to null as
                // above.
                String sSimImsi = (String) SimUtils.invokeMethod(
                        telephonyManager,
                        "getSubscriberId",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                return sSimImsi;
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int iSimIndex)
    {
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
                // getLine1Number(int) for the given SIM. A successful call may still return null.
                String sSimISDN = (String) SimUtils.invokeMethod(
                        telephonyManager,
                        "getLine1Number",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                return sSimISDN;
            }
            catch (Exception e)
            {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public int sendMultipartTextMessage(int iSimIndex,
                                        String sDest,
                                        String sScAddress,
                                        ArrayList<String> listMessage,
                                        ArrayList<PendingIntent> listSentIntent,
                                        ArrayList<PendingIntent> listDeliveryIntent)
    {
        // Returns RESULT_FAIL without trying to send when the MSimSmsManager could not be
        // obtained.
        Object msmManager = getSimSmsManager(iSimIndex);
        if (null != msmManager)
        {
            try
            {
                // The declared types must match the target's signature exactly: three List
                // parameters and a trailing int, for which the SIM index is boxed. Success only
                // means no exception was thrown; per-part outcomes come through the PendingIntent
                // lists.
                SimUtils.invokeMethod(msmManager,
                                      "sendMultipartTextMessage",
                                      new Class<?> []
                                      {
                                        String.class,
                                        String.class,
                                        List.class,
                                        List.class,
                                        List.class,
                                        int.class
                                    },
                                      new Object []
                                      {
                                        sDest, sScAddress, listMessage,
                                        listSentIntent, listDeliveryIntent,
                                        Integer.valueOf(iSimIndex)
                                    });
            }
            catch (Exception e)
            {
                // Send failures are logged at warning level and turned into RESULT_FAIL, never
                // rethrown.
                QRomLog.w(TAG, e.toString());
                return ResultCode.RESULT_FAIL;
            }
        }
        else
        {
            return ResultCode.RESULT_FAIL;
        }
        return ResultCode.RESULT_SUCCESS;
    }

    public boolean directCall(int iSimIndex, String sPhoneNumber)
    {
        // Uri.fromParts encodes the number into a tel: URI, so callers pass it unescaped.
        Intent localIntent = new Intent(Intent.ACTION_CALL, Uri
                .fromParts("tel", sPhoneNumber, null));
        // The SIM index goes in the lowercase "subscription" extra. Extra keys are case-sensitive.
        localIntent.putExtra("subscription", iSimIndex);
        localIntent.putExtra("Bluetooth", "true");
        // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an Activity.
        // Without it, startActivity from such a context throws.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(localIntent);
        }
        catch (Throwable t)
        {
            // Any Throwable, for example a SecurityException without the call permission or
            // ActivityNotFoundException, makes the method return false.
            QRomLog.w(TAG, t.toString());
            return false;
        }
        // True only means the intent was started, not that a call connected.
        return true;
    }
}
