/*
 * Adapts the dual-SIM model to a phone that has a separate service for each slot. Slot 0 uses the
 * standard phone, "isms" and telephony system services, and slot 1 uses "phone2" and "isms2". Each
 * per-slot handle is looked up the first time it is asked for, stored in a two-entry array and
 * reused after that. The state, network, call, IMEI, IMSI and number queries all fetch the slot's
 * manager object and call an int-taking method on it by reflection. When the manager is missing or
 * the call throws, they fall back to a default. Contacts and calls are routed by content URI and
 * by a boolean intent extra instead.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class CoolPadSimW extends BaseSim{
    private static final String TAG = "CoolPadSimW";
    public CoolPadSimW(Context context) {
        super(context);
    }
    /**
     * Cached binders for slot 0 and slot 1, built on first use by getSimITelephony and null until
     * then.
     */
    private ITelephony[] mSimITelephony = null; //sub0,sub1
    private ISms[] mSimSmsManager = null; //sub0,sub1
    private Object[] mSimTelephonyManager = null; //sub0,sub1

    @Override
    protected void init() {
        // Column names and values that identify a slot in call-log and message rows; slot 0 is
        // tagged "1" and slot 1 "2" in both.
        mCallLogExtraField = "sim_id";
        mMsmExtraField = "slot";
        mMsmNetwork1 = "1";
        mCallNetwork1 = "1";
        
        mMsmNetwork2 = "2";
        mCallNetwork2 = "2";
    }

    public ITelephony getSimITelephony(int simIndex) {
        // The array is created only once; if a lookup throws partway, the entries not yet filled
        // stay null and are not retried on later calls.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
                mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        
        // simIndex must be 0 or 1, since any other value indexes outside the two-entry array and
        // throws.
        return (mSimITelephony != null) ? mSimITelephony[simIndex] : null;
    }

    public ISms getSimSmsManager(int simIndex) {
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
                mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        
        return (mSimSmsManager != null) ? mSimSmsManager[simIndex] : null;
    }
    

    public Object getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
        	// The array is assigned before the try, so after a failed lookup later calls still
        	// return the (possibly null) entry instead of retrying; the entries are used only
        	// through reflection.
        	mSimTelephonyManager = new TelephonyManager[2];
            try {
                mSimTelephonyManager[0] = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        		mSimTelephonyManager[1] = mContext.getSystemService("phone2");
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimTelephonyManager[simIndex];
    }
    
    @Override
    public boolean isSimStateReady(int simIndex) {
        boolean ret = false;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                // Passes simIndex as the argument even though the manager object is already per
                // slot; a missing method or a null boxed result throws and is caught, leaving
                // false.
                int state = (Integer)SimUtils.invokeMethod(o
                        , "getSimState"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
                
                ret = state == TelephonyManager.SIM_STATE_READY;

            }catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }

    @Override
    public Uri getSimContactUri(int simIndex) {
        Uri ret = null;

        if (simIndex <= 0) {
            ret = Uri.parse("content://icc/adn");
        } else {
            ret = Uri.parse("content://icc2/adn");
        }
        
        return ret;
    }
    
    @Override
    public int getSimNetworkType(int simIndex) {
        // Stays 0 when the manager is missing or the reflected call fails.
        int ret = 0;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (Integer)SimUtils.invokeMethod(o
                        , "getNetworkType"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }

    @Override
    public int getSimCallState(int simIndex) {
        // Idle is reported whenever the state cannot be read.
        int ret = TelephonyManager.CALL_STATE_IDLE;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (Integer)SimUtils.invokeMethod(o
                        , "getCallState"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }

    @Override
    public String getSimImei(int simIndex) {
        String ret = null;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (String)SimUtils.invokeMethod(o
                        , "getDeviceId"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
            }catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }
    
    @Override
    public String getSimImsi(int simIndex) {
        String ret = null;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (String)SimUtils.invokeMethod(o
                        , "getSubscriberId"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
            }catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }
    
    @Override
    public String getSimPhoneNumber(int simIndex) {
        String ret = null;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (String)SimUtils.invokeMethod(o
                        , "getLine1Number"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
            }catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        
        return ret;
    }
    
    public boolean directCall(int simIndex, String phoneNumber) {
        boolean result = false;
        
        // Starts a call directly rather than opening the dialer; the slot is chosen only by the
        // boolean extra below.
        Intent localIntent = new Intent( "android.intent.action.CALL", 
                                          Uri.fromParts("tel", phoneNumber, null));
        
        // Indexes of 0 or below select the first slot (extra false), and every other index selects
        // the second (extra true).
        if (simIndex <= 0) {
            localIntent.putExtra("android.phone.extra.slot2", false);
        } else {
            localIntent.putExtra("android.phone.extra.slot2", true);
        }
        
        // Lets the activity start even when mContext is not an Activity, which Android otherwise
        // rejects.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        
        try {
            mContext.startActivity(localIntent);
            // true only means the intent was accepted for launch, not that the call connected.
            result = true;
        } catch (Throwable t) {
            QRomLog.w(TAG, t.toString());
        }        
        
        return result;
    }
}
