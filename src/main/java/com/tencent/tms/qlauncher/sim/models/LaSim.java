/*
 * Implements the dual-SIM operations with multi-SIM system classes: a binder from the "phone_msim"
 * service, and telephony and SMS managers obtained from the static getDefault() of
 * MSimTelephonyManager and MSimSmsManager by class name through SimUtils. Each is fetched once on
 * first use and cached, and a failed fetch leaves it null so the next call retries. Query methods
 * pass the SIM index to index-taking methods called by name and return fixed fallbacks on any
 * failure. init sets fixed zero-based SIM tags with no probing, and sending replaces a null
 * service-centre address before the call.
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

public class LaSim extends BaseSim
{
    private static final String TAG = "LaSim";

    public LaSim(Context context)
    {
        super(context);
    }

    /**
     * Cached multi-SIM binder interface, shared for both SIM indexes.
     */
    private ITelephonyMSim mSimITelephony = null;
    /**
     * Cached MSimSmsManager, used only through SimUtils calls by name.
     */
    private Object mSimSmsManager = null;
    /**
     * Cached MSimTelephonyManager that backs every query method in this class.
     */
    private Object mSimTelephonyManager = null;

    @Override
    protected void init()
    {
        // No column probing happens here. Both messages and the call log are tagged through
        // "sub_id", with "0" for the first SIM and "1" for the second.
        mMsmExtraField = "sub_id";
        mCallLogExtraField = "sub_id";

        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    @Override
    public ITelephonyMSim getSimITelephony(int iSimIndex)
    {
        // The index argument is ignored, so both SIMs get the same proxy.
        if (null == mSimITelephony)
        {
            try
            {
                // Looks up the binder registered as "phone_msim". Throwable is caught, so a
                // linkage failure leaves the field null and null is returned.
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
                // Null types and arguments select the no-argument getDefault(). On an exception
                // the error is logged, the field stays null, and the next call tries again.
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
                // Same lazy lookup for the telephony manager. Until it succeeds, every query below
                // returns its fallback value.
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
                // Calls getSimState(int) by name. A null result cannot unbox to int, and that
                // NullPointerException is caught and yields false.
                int iSimState = (Integer) SimUtils.invokeMethod(
                        telephonyManager,
                        "getSimState",
                        new Class<?> [] {int.class},
                        new Object [] {iSimIndex});
                // True only for SIM_STATE_READY. Any other state, such as absent or locked, is
                // reported as not ready.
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
        // Index 0 or below, for example -1, selects "adn". Index 1 or above, for example 3,
        // selects "adn_sub2".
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
                // A null Integer makes intValue() throw, and the catch returns
                // NETWORK_TYPE_UNKNOWN, as it does for a failed call.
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
                // Failure or a null result falls through to CALL_STATE_IDLE, which callers cannot
                // tell apart from a real idle state.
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
                // getDeviceId(int) for the given SIM. The String cast passes null through, so null
                // can mean either no value or a failed call.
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
                // getSubscriberId(int) for the given SIM, with the same null handling as above.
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
                // getLine1Number(int) for the given SIM. It may legitimately return null even when
                // the call succeeds.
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
        // Without an SMS manager the method returns RESULT_FAIL at once and nothing is sent.
        Object msmManager = getSimSmsManager(iSimIndex);
        if (null != msmManager)
        {
            try
            {
                // A null sScAddress is replaced by an empty string before the call, so the target
                // never receives null for this argument. Other values pass unchanged.
                sScAddress = sScAddress == null ? "" : sScAddress;
                // The types must match the target's signature exactly, with int.class for the SIM
                // index that is passed boxed. RESULT_SUCCESS only means the call did not throw;
                // per-part results come back through the PendingIntent lists.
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
                // A failed send is logged as a warning and reported as RESULT_FAIL rather than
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
        // Uri.fromParts encodes the raw number into a tel: URI.
        Intent localIntent = new Intent(Intent.ACTION_CALL, Uri
                .fromParts("tel", sPhoneNumber, null));
        // The SIM index travels in the lowercase "subscription" extra, and extra keys are
        // case-sensitive.
        localIntent.putExtra("subscription", iSimIndex);
        localIntent.putExtra("Bluetooth", "true");
        // "Cdma_Supp" is put as a boolean true, while "Bluetooth" above is the string "true", so
        // code reading these extras sees two different value types.
        localIntent.putExtra("Cdma_Supp", true);
        // FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity, and starting
        // an activity from such a context without it throws.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(localIntent);
        }
        catch (Throwable t)
        {
            // Any Throwable, such as a SecurityException when the call permission is missing or
            // ActivityNotFoundException, results in false.
            QRomLog.w(TAG, t.toString());
            return false;
        }
        // True means only that startActivity returned without throwing, not that a call was
        // placed.
        return true;
    }
}
