/*
 * Adapts the shared SIM abstraction to a dual-SIM stack where one "phone" system service answers
 * for both slots through Gemini-suffixed methods that take a slot number and are reached by
 * reflection via SimUtils.invokeMethod. init resolves each slot to a database id through
 * getSimIccId and getSimId, then stores the extra-field names and per-slot network values kept by
 * BaseSim. Telephony and SMS handles are looked up on first use and cached in fields, so later
 * queries reuse them. Every query catches its exceptions, logs them and falls back to false, 0 or
 * null.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class MTKSim extends BaseSim {

    private static final String TAG = "MTKSim";

    public MTKSim(Context context) {
        super(context);

    }

    private Object mSimITelephony = null;
    private ISms mSimSmsManager[] = null;
    private Object mSimTelephonyManager = null;

    @Override
    protected void init() {
        // Call-log and message records use separate extra-field names, while both network pairs
        // below receive the same per-slot value.
        mCallLogExtraField = "simid";
        mMsmExtraField = "sim_id";
        int id;
        // A negative id means no database match, so slot 0 falls back to "0" and slot 1 to "1".
        // Example: getSimId(1) returning 5 sets mCallNetwork2 and mMsmNetwork2 to "5", while -1
        // sets them to "1".
        id = getSimId(0);
        mCallNetwork1 = mMsmNetwork1 = id < 0 ? "0" : String.valueOf(id);
        id = getSimId(1);
        mCallNetwork2 = mMsmNetwork2 = id < 0 ? "1" : String.valueOf(id);
    }

    @Override
    public Object getSimITelephony(int slot) {
        // One ITelephony binder serves both slots, so the slot argument is ignored. If the lookup
        // throws, the field stays null and the next call tries again.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephony.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("phone"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }

        }

        return mSimITelephony;
    }

    @Override
    public ISms getSimSmsManager(int slot) {
        // The array is assigned before the two lookups. If one lookup throws, the array keeps a
        // null entry and is never rebuilt, so that slot keeps returning null.
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("isms"));

                mSimSmsManager[1] = ISms.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("isms2"));

            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        // slot indexes the array directly, so only 0 and 1 are valid. Any other value throws
        // ArrayIndexOutOfBoundsException.
        if (mSimSmsManager != null)
            return mSimSmsManager[slot];
        return null;
    }

    @Override
    public Object getSimTelephonyManager(int slot) {
        if (mSimTelephonyManager == null) {
            try {
                // A single service object covers both slots here; each reflected Gemini call below
                // passes the slot as its argument instead.
                mSimTelephonyManager = mContext.getSystemService("phone");
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {

            try {
                // A missing method, a thrown exception or a null result all end in the catch
                // block, whose unboxing failure is also caught, so the method reports not ready.
                Integer objSimState = (Integer) SimUtils.invokeMethod(objTelMgr, "getSimStateGemini", new Class[] { int.class }, new Object[] { slot });

                return objSimState.intValue() == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    @Override
    public Uri getSimContactUri(int slot) {
       try{
    	   // Asks a vendor contacts helper class for the slot's SIM contacts URI. If that call
    	   // cannot be made, slot 0 or below maps to adn1 and any higher slot to adn2.
    	   return (Uri) SimUtils.invokeStaticMethod("com.mediatek.providers.contacts.SimCardUtils",
					"getSimUri", new Class[] { int.class }, new Object[] { slot });
	        	   
         }catch(Exception e)
         {
           QRomLog.e(TAG, e.toString());
           return (slot <= 0) ? Uri.parse("content://icc/adn1") : Uri.parse("content://icc/adn2");
         }
    }

    @Override
    public int getSimNetworkType(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {
            try {

                // The fallback 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN, so a failed lookup
                // cannot be told apart from an unknown network.
                Integer objNetType = (Integer) SimUtils.invokeMethod(objTelMgr, "getNetworkTypeGemini", new Class[] { int.class }, new Object[] { slot });
                return objNetType.intValue();
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    @Override
    public int getSimCallState(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {

            try {
                // The fallback 0 equals TelephonyManager.CALL_STATE_IDLE, so an unreadable call
                // state reads as idle.
                Integer objCallState = (Integer) SimUtils.invokeMethod(objTelMgr, "getCallStateGemini", new Class[] { int.class }, new Object[] { slot });
                return objCallState.intValue();

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }

        }
        return 0;
    }

    @Override
    public String getSimImei(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {
            try {

                // Returns the device id for the slot, or null when no service object exists or the
                // reflective call fails.
                return (String) SimUtils.invokeMethod(objTelMgr, "getDeviceIdGemini", new Class[] { int.class }, new Object[] { slot });

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimImsi(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {
            try {
                return (String) SimUtils.invokeMethod(objTelMgr, "getSubscriberIdGemini", new Class[] { int.class }, new Object[] { slot });

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int slot) {
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {
            try {

                return (String) SimUtils.invokeMethod(objTelMgr, "getLine1NumberGemini", new Class[] { int.class }, new Object[] { slot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

	/**
	 * Picks the call route by platform level. Below 4.0 it broadcasts a custom outgoing-call
	 * action with the number and slot. Below 4.1 it broadcasts straight to the phone app's
	 * OutgoingCallReceiver. Otherwise it starts an ACTION_CALL activity. A true result only means
	 * the broadcast or startActivity did not throw.
	 */
	public boolean directCall(int simIndex, String phoneNumber) {
		
		if (!SimUtils.isSDKVersionMoreOrEqual4_0()) {
			Intent outGoingCallIntent = new Intent("out_going_call_to_phone_app");
			outGoingCallIntent.putExtra("number", phoneNumber);
			outGoingCallIntent.putExtra("simId", simIndex);
			outGoingCallIntent.putExtra("com.android.phone.extra.slot", simIndex);
			outGoingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				mContext.sendBroadcast(outGoingCallIntent);
				return true;
			} catch (Exception e) {
				QRomLog.d(TAG, e.toString());
			}
		}
		// Reached on 4.0.x. It is also reached below 4.0 when the first broadcast threw, because
		// both version checks hold there.
		if (!SimUtils.isSDKVersionMoreOrEqual4_1()) {
			Intent receiverIntent = new Intent("com.android.phone.OutgoingCallReceiver");
			receiverIntent.putExtra("com.android.phone.extra.slot", simIndex);
			receiverIntent.putExtra("simId", simIndex);
			receiverIntent.putExtra("com.android.phone.force.slot", true);
			receiverIntent.setClassName("com.android.phone",
					"com.android.phone.OutgoingCallReceiver");
			// Here the number travels as a tel: URI in the intent data instead of as an extra.
			receiverIntent.setData(Uri.fromParts("tel", phoneNumber, null));
			try {
				mContext.sendBroadcast(receiverIntent);
				return true;
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
				return false;
			}
		}
		Intent localIntent = new Intent("android.intent.action.CALL", Uri.fromParts(
				"tel", phoneNumber, null));
		localIntent.putExtra("simId", simIndex);
		localIntent.putExtra("com.android.phone.extra.slot", simIndex);
		
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Context that is
		// not an Activity.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(localIntent);
			return true;
		} catch (Throwable t) {
			QRomLog.e(TAG, t.toString());
			return false;
		}
	}
    /**
     * Reads the slot's SIM serial number through getSimSerialNumberGemini. It returns null on any
     * failure, which leads getSimId to its index-based lookup.
     */
    private String getSimIccId(int slotId) {
        Object objTelMgr = getSimTelephonyManager(slotId);
        if (objTelMgr != null) {
            try {
                return (String) SimUtils.invokeMethod(objTelMgr, "getSimSerialNumberGemini", new Class[] { int.class }, new Object[] { slotId });

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * Tries the ICC-id match first and falls back to the slot-index lookup when no ICC id was read
     * or the match is negative. The result may still be negative, and init then replaces it with
     * the slot default.
     */
    private int getSimId(int slotId) {
        int id = -1;
        String iccId = getSimIccId(slotId);
        if (iccId != null) {
            id = DetectorUtils.get_idInDBBySimIccId(mContext, iccId);
        }

        if (id < 0) {
            id = DetectorUtils.get_idInDBBySimIndex(mContext, slotId);
        }
        return id;
    }

}
