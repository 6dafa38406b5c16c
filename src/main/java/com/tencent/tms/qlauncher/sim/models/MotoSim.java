/*
 * Adapts the shared SIM abstraction to a dual-mode phone whose two radios sit behind separate
 * services: "phone" and "isms" for one, "phone2" and "isms2" for the other. Callers pass a logical
 * index, where 0 means the CDMA side and 1 the GSM side. getRealIndexBySimIndex turns that into a
 * physical service index by checking whether the primary service holds a ready GSM SIM. Binder and
 * manager handles are cached in two-element arrays. Status queries call TelephonyManager directly
 * for the primary service and use reflection for "phone2". Failures are logged and become false, 0
 * or null.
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

public class MotoSim extends BaseSim {

    private static final String TAG = "MotoSim";

    public MotoSim(Context context) {
        super(context);

    }

    /**
     * Intent extra key that directCall fills with the network name from getNetWorkNameBySimIndex.
     */
    private final String PHONE_EXTR = "phone";
    private ITelephony mSimITelephony[] = null;
    private ISms mSimSmsManager[] = null;
    private Object mSimTelephonyManager[] = null;

    @Override
    protected void init() {
        // Call logs number the slots 1 then 2, while messages use the reverse order, 2 then 1.
        mCallLogExtraField = "network";
        mMsmExtraField = "mode";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "2";
        mMsmNetwork2 = "1";
    }

    @Override
    public ITelephony getSimITelephony(int simIndex) {
        // Both binders are looked up together on first use. The array exists before the lookups,
        // so a failed lookup leaves a null entry that later calls return without retrying.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("phone"));

                mSimITelephony[1] = ITelephony.Stub
                        .asInterface(SimUtils
                                .getBinderByServiceName("phone2"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }

        // The logical index is mapped first, so index 1 gets the primary "phone" binder whenever
        // the primary SIM is a ready GSM card.
        if (mSimITelephony != null)
            return mSimITelephony[getRealIndexBySimIndex(simIndex)];
        return null;
    }

    @Override
    public ISms getSimSmsManager(int simIndex) {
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
        // Uses the same physical-index mapping as getSimITelephony, choosing between the "isms"
        // and "isms2" binders.
        if (mSimSmsManager != null)
            return mSimSmsManager[getRealIndexBySimIndex(simIndex)];
        return null;
    }

    @Override
    public Object getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
            // getSystemService returns null for a service name the device does not provide, so
            // entry 1 can be null on devices without "phone2".
            mSimTelephonyManager = new Object[2];
            try {
                mSimTelephonyManager[0] = mContext.getSystemService("phone");
                mSimTelephonyManager[1] = mContext.getSystemService("phone2");
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        if (mSimTelephonyManager != null)
            return mSimTelephonyManager[getRealIndexBySimIndex(simIndex)];
        return null;
    }

    @Override
    public boolean isSimStateReady(int simIndex) {
        // Worked case: for index 1, a ready GSM SIM on the primary service returns true at once. A
        // ready CDMA SIM there falls through to the "phone2" query.
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
        // The primary service counts as the slot only when its phone type matches: CDMA for slot 0
        // or lower, GSM otherwise.
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = simIndex <= 0 ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM;
            if (telMgr.getPhoneType() == phoneType) {
                return true;
            }
        }
        // the second slot is served by the separate "phone2" service
        if (simIndex==1) {
            try {
                Object objTelMgr = mContext.getSystemService("phone2");

                if (objTelMgr == null) {
                    return false;
                }

                // getSimState takes no arguments on this object, so null type and argument arrays
                // are passed. A null result fails to unbox and is caught below.
                Integer objSimState = (Integer) SimUtils.invokeMethod(objTelMgr, "getSimState", null, null);

                return objSimState.intValue() == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // Index 0 ends here whenever the primary service is not a ready CDMA SIM, and so does any
        // index other than 0 or 1.
        return false;
    }

    @Override
    public Uri getSimContactUri(int simIndex) {
        Uri uri;
        // The URI follows the physical index, so index 1 also gets the plain adn URI when the
        // primary service holds a ready GSM SIM.
        if (getRealIndexBySimIndex(simIndex) == 0) {
            uri = Uri.parse("content://icc/adn");
        } else {
            uri = Uri.parse("content://icc/adn2");
        }
        return uri;
    }

    @Override
    public int getSimNetworkType(int simIndex) {
        // Slots that getRealIndexBySimIndex maps to 0 read the primary service directly; the others
        // go to "phone2".
        if (getRealIndexBySimIndex(simIndex) == 0) {
            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
            return telMgr.getNetworkType();
        }
        try {
            Object objTelMgr = mContext.getSystemService("phone2");

            // With no "phone2" service the method returns 0, which equals
            // TelephonyManager.NETWORK_TYPE_UNKNOWN.
            if (objTelMgr == null) {
                return 0;
            }

            Integer objNetType = (Integer) SimUtils.invokeMethod(objTelMgr, "getNetworkType", null, null);

            return objNetType.intValue();
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
            return 0;
        }
    }

    @Override
    public int getSimCallState(int simIndex) {
        // Routes the same way as getSimNetworkType. The fallback 0 equals CALL_STATE_IDLE, so
        // failures read as idle.
        if (getRealIndexBySimIndex(simIndex) == 0) {
            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
            return telMgr.getCallState();
        }
        try {
            Object objTelMgr = mContext.getSystemService("phone2");

            if (objTelMgr == null) {
                return 0;
            }

            Integer objCallState = (Integer) SimUtils.invokeMethod(objTelMgr, "getCallState", null, null);

            return objCallState.intValue();
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
            return 0;
        }
    }

    @Override
    public String getSimImei(int simIndex) {

        // Decides like isSimStateReady rather than getRealIndexBySimIndex. The primary service
        // answers only when its ready SIM has the phone type expected for the index, and otherwise
        // only index 1 is tried on "phone2". Example: index 0 with a ready GSM primary returns
        // null.
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = simIndex <= 0 ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM;
            if (telMgr.getPhoneType() == phoneType) {
                return telMgr.getDeviceId();
            }
        }
        if (simIndex == 1) {
            try {
                Object objTelMgr = mContext.getSystemService("phone2");

                if (objTelMgr == null) {
                    return null;
                }

                return (String) SimUtils.invokeMethod(objTelMgr, "getDeviceId", null, null);

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimImsi(int simIndex) {
        // Uses the same slot decision as getSimImei but reads the subscriber id instead of the
        // device id.
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = simIndex <= 0 ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM;
            if (telMgr.getPhoneType() == phoneType) {
                return telMgr.getSubscriberId();
            }
        }
        if (simIndex == 1) {
            try {
                Object objTelMgr = mContext.getSystemService("phone2");

                if (objTelMgr == null) {
                    return null;
                }

                return (String) SimUtils.invokeMethod(objTelMgr, "getSubscriberId", null, null);

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int slot) {
        // Unlike the other queries, this one goes through the cached handle from
        // getSimTelephonyManager. The physical index therefore picks the service, and
        // getLine1Number is called on it reflectively.
        Object objTelMgr = getSimTelephonyManager(slot);
        if (objTelMgr != null) {
            try {

                return (String) SimUtils.invokeMethod(objTelMgr, "getLine1Number", null, null);

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

	/**
	 * An index of -1 sends the call intent without the network extra. Any other index adds "CDMA",
	 * "GSM" or "UNKNOWN". The method returns false only when startActivity throws.
	 */
	public boolean directCall(int simIndex, String phoneNumber) {
		Intent localIntent = new Intent("android.intent.action.CALL", Uri.fromParts(
				"tel", phoneNumber, null));
		if (simIndex != -1) {
			localIntent.putExtra(PHONE_EXTR, getNetWorkNameBySimIndex(simIndex));
		}
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(localIntent);
			return true;
		} catch (Throwable t) {
			QRomLog.w(TAG, t.toString());
			return false;
		}
	}
    /**
     * 获取真正的SIM卡索引
     */
    private int getRealIndexBySimIndex(int simIndex) {
        // Zero and negative indexes always map to the primary service. A positive index also maps
        // there when the primary holds a ready GSM SIM, and to the second service otherwise.
        // Example: index 1 or 2 with a ready CDMA primary both give 1.
        if (simIndex <= 0) {
            return 0;
        }
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService("phone");
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                return 0;
            }
        }
        return 1;

    }

    /**
     * Every index except 0 and 1 gives "UNKNOWN".
     */
    public String getNetWorkNameBySimIndex(int simIndex) {
    	if (simIndex == 0)
          return "CDMA";
        else if(simIndex == 1)
          return "GSM";
        else
      	  return "UNKNOWN";
    }

}
