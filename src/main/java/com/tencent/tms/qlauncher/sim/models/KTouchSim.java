/*
 * Adapts dual-SIM queries and actions for one device family by sending every per-SIM request
 * through a single shared telephony object, SMS manager and "phone" binder. Each of the three
 * getters builds its object on first use and caches it in a field. The query methods then call
 * index-taking methods such as getSimState(int) by name through SimUtils, and they turn any
 * failure into a fixed fallback value. init fills the inherited column names and SIM tag values
 * that tell the two SIMs apart in the call log and in messages, and it probes the call log first.
 * Contacts come from one of two fixed provider URIs, and calls are placed with an ACTION_CALL
 * intent.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class KTouchSim extends BaseSim
{
    private static final String TAG = "KTouchSim";

    public KTouchSim(Context context)
    {
        super(context);
    }

    /**
     * Lazily filled by getSimITelephony. It stays null while the binder lookup fails, so each
     * later call tries the lookup again.
     */
    private ITelephony mSimITelephony = null;
    /**
     * Cached system telephony service, kept as Object because every call on it goes through
     * SimUtils by method name.
     */
    private Object mSimTelephonyManager = null;
    /**
     * Cached result of SmsManager.getDefault(). The index passed to getSimSmsManager never selects
     * a different instance.
     */
    private Object mSimSmsManager = null;

    @Override
    protected void init()
    {
        // Defaults: call-log rows are told apart by the "simtype" column holding "1" or "2", and
        // message rows by "sub_id" holding "0" or "1".
        mCallLogExtraField = "simtype";
        mMsmExtraField = "sub_id";

        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";

        // A nonzero result from hasField for "simtype" on the call-log URI switches call-log
        // tagging to the "sub_id" column with values "0" and "1", the same as the message
        // settings. A zero result keeps the defaults above.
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
    public ITelephony getSimITelephony(int iSimIndex)
    {
        // The index is ignored: one binder proxy, from the service registered as "phone", serves
        // both SIMs.
        if (null == mSimITelephony)
        {
            try
            {
                mSimITelephony = ITelephony.Stub
                .asInterface(SimUtils.getBinderByServiceName("phone"));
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
                // One default SmsManager is shared by both SIMs. The SIM is chosen later by the
                // int argument passed in sendMultipartTextMessage.
                mSimSmsManager = SmsManager.getDefault();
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
                // If getSystemService returns null or throws, the field stays null and the next
                // call asks again.
                mSimTelephonyManager = mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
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
                // Calls getSimState with the SIM index through SimUtils. A null return fails the
                // unboxing to int, and that NullPointerException lands in the catch and yields
                // false, as any exception from the call does.
                int iSimState = (Integer) SimUtils.invokeMethod(
                        telephonyManager,
                        "getSimState",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                // Only SIM_STATE_READY counts. States such as absent, PIN-required or unknown all
                // give false.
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
        // An index of zero or below maps to the first SIM's contacts, so -1 and 0 both give "adn".
        // Every positive index, for example 1 or 5, maps to "adn_sub2".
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
                // A null result makes intValue() throw, and the catch turns that into
                // NETWORK_TYPE_UNKNOWN, the same as a failed call.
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
        // On failure or a null result the method reports CALL_STATE_IDLE, so callers cannot tell
        // an idle SIM from one that could not be read.
        Object telephonyManager = getSimTelephonyManager(iSimIndex);
        if (null != telephonyManager)
        {
            try
            {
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
                // getDeviceId(int) is called with the SIM index. The String cast lets null
                // through, so a null result means either a failed call or no value.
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
                // Same pattern with getSubscriberId(int). Null comes back both when the manager is
                // missing and when the call throws.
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
                // getLine1Number(int) for the given SIM. Even a successful call may return null
                // here.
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
        // Success means only that the send method was invoked without throwing. Per-part sending
        // and delivery results arrive later through the two PendingIntent lists.
        Object msmManager = getSimSmsManager(iSimIndex);
        if (null != msmManager)
        {
            try
            {
                // The parameter types must match the target signature exactly, including int.class
                // for the trailing SIM index, which is passed boxed as an Integer.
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
                // A failed invocation is logged as a warning and reported as RESULT_FAIL rather
                // than rethrown.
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
        // Uri.fromParts encodes the raw number as the scheme-specific part of a tel: URI, so
        // callers need not escape it.
        Intent localIntent = new Intent(Intent.ACTION_CALL,
                                        Uri.fromParts("tel", sPhoneNumber, null));

        // Intent extra keys are matched exactly and case-sensitively, so "Subscription" with a
        // capital S is a different key from "subscription".
        localIntent.putExtra("Subscription", iSimIndex);
        localIntent.putExtra("Bluetooth", "true");
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity, and starting
        // an activity from another kind of context without this flag throws.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(localIntent);
        }
        catch (Throwable t)
        {
            // The caught Throwable includes a SecurityException when the call permission is
            // missing and ActivityNotFoundException when nothing handles the intent. Both give
            // false.
            QRomLog.w(TAG, t.toString());
            return false;
        }
        // True means only that the intent was started, not that the call connected.
        return true;
    }
}
