/*
 * Adapts the dual-SIM model to a phone where one telephony manager, one phone binder and one
 * "isms" binder serve both slots. The slot is chosen by a card id passed to vendor "Ext" methods.
 * init() picks the card ids and the call-log and message column values, with a second set for the
 * models it lists. Every query maps the caller's index to that id through GetCardIdByIndex before
 * reflecting into the shared manager. Detection accepts the device only when the base check passes
 * and both slots report distinct device ids. Sending and calling parse the call-network strings as
 * integers, so those strings must stay numeric.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HTCSim extends BaseSim{
    private static final String TAG = "HTCSim";
    public HTCSim(Context context) {
        super(context);
    }

    private ITelephony mSimITelephony = null; 
    private TelephonyManager mSimTelephonyManager = null; 
    private ISms mSimSmsManager = null;
    
    @Override
    protected void init() {
        // Default mapping: slot 0 is tagged "1" and slot 1 "5" in call-log and message rows, and
        // the same values serve as card ids.
        mCallLogExtraField = "phone_type";
        mMsmExtraField = "sim_slot";
        
        mMsmNetwork1 = "1";
        mCallNetwork1 = "1";
        
        mMsmNetwork2 = "5";
        mCallNetwork2 = "5";

        mCardId1 = 1;
        mCardId2 = 5;
        
        //these models use other card ids and sms fields
        String model = SimUtils.getModel().toLowerCase();
        // Substring match on the lower-cased model string, so any model merely containing one of
        // these tokens also switches to the alternate set.
        if (model.indexOf("t528d") > -1 || 
        	model.indexOf("t328d") > -1 ||
        	model.indexOf("z510d") > -1 ||
        	model.indexOf("802d") > -1 ||
        	model.indexOf("jeldd") > -1||
        	model.indexOf("x720d") > -1 ) {
            // The alternate set reorders the ids: slot 0 becomes card 2 and slot 1 card 1.
            // Messages are told apart by an "is_cdma_format" flag (1 for slot 0, 0 for slot 1)
            // rather than by slot number.
            mCallNetwork1 = "2";
            mCallNetwork2 = "1";
        	
            mMsmExtraField = "is_cdma_format";
        	mMsmNetwork1 = "1";
        	mMsmNetwork2 = "0";
        	
	    	mCardId1 = 2;
	    	mCardId2 = 1;
        }
        
    }

    /**
     * Set by init(), which BaseSim's constructor calls before this class's field initializers run,
     * so these fields take no initializers that would overwrite init()'s values.
     */
    private int mCardId1;
    private int mCardId2;
    
    /**
     * Only index 0 maps to mCardId1, and every other value, negative included, maps to mCardId2;
     * with the default set, 0 gives 1 and 1 gives 5.
     */
    private int GetCardIdByIndex(  int simIndex )
    {
    	return simIndex == 0 ? mCardId1 : mCardId2;
    }

    @Override
	public ISimInterface detect(boolean detail, boolean detectData) throws Exception {
		// The base result is used only as a null check; on success this object itself is returned.
		ISimInterface ret = super.detect(detail, detectData);
        
    	if(ret != null)
    	{
    		// Both ids are read through getDeviceIdExt with the card ids, so a manager lacking
    		// that method yields null here and the device is rejected.
    		String imei1 = getSimImei(0);
            String imei2 = getSimImei(1);
			
			//only accept the device when both slots report distinct imeis
    		if(!TextUtils.isEmpty(imei1) && !TextUtils.isEmpty(imei2) && !imei1.equals(imei2))
                return this;
    	}
    	
		return null;
	}
    

    /**
     * simIndex is ignored because one binder serves both slots; a failed lookup leaves the field
     * null, so the next call tries again.
     */
    public ITelephony getSimITelephony(int simIndex) {
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimITelephony;
    }

    public Object getSimSmsManager(int simIndex) {
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimSmsManager;
    }
    

    /**
     * Also ignores simIndex; this shared manager is what every reflected Ext call receives,
     * together with the card id.
     */
    public TelephonyManager getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
            try {
            	mSimTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int simIndex) {
        boolean ret = false;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                // Queries getIccState with the card id, not the raw index; any failure, including
                // unboxing a null result, leaves false.
                int state = (Integer)SimUtils.invokeMethod(o
                        , "getIccState"
                        , new Class[] {int.class}
                        , new Object[] {GetCardIdByIndex(simIndex)});
                
                ret = state == TelephonyManager.SIM_STATE_READY;

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public Uri getSimContactUri(int simIndex) {
         String phoneType = (simIndex == 0) ? mCallNetwork1 : mCallNetwork2; 
         if (phoneType.equals("2")) {
             return Uri.parse("content://icc/ruim/phonebook");
         } else if (phoneType.equals("5")) {
             return Uri.parse("content://icc/subsim/phonebook");
         } else {
             return Uri.parse("content://icc/sim/phonebook");
         }
    }
    

    @Override
    public int getSimNetworkType(int simIndex) {
        int ret = 0;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
                try {
	                ret = (Integer)SimUtils.invokeMethod(o
	                        , "getNetworkTypeExt"
	                        , new Class[] {int.class}
	                        , new Object[] {GetCardIdByIndex(simIndex)});
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
        }
        
        return ret;
    }

    @Override
    public int getSimCallState(int simIndex) {
        int ret = TelephonyManager.CALL_STATE_IDLE;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                ret = (Integer)SimUtils.invokeMethod(o
                        , "getCallStateExt"
                        , new Class[] {int.class}
                        , new Object[] {GetCardIdByIndex(simIndex)});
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
                        , "getDeviceIdExt"
                        , new Class[] {int.class}
                        , new Object[] {GetCardIdByIndex(simIndex)});
            }catch (Exception e) {
                e.printStackTrace();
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
                        , "getSubscriberIdExt"
                        , new Class[] {int.class}
                        , new Object[] {GetCardIdByIndex(simIndex)});
            }catch (Exception e) {
                e.printStackTrace();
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
                        , "getLine1NumberExt"
                        , new Class[] {int.class}
                        , new Object[] {GetCardIdByIndex(simIndex)});
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return ret;
    }
    
    @Override
	public int sendMultipartTextMessage(int simIndex, String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {

		int result = ResultCode.RESULT_FAIL;
        // The card id comes from the call-network string, not mCardId; both sets keep the two
        // equal (default 1/5, alternate 2/1). Indexes of 0 or below take the first slot's value.
        String phoneType = (simIndex <= 0) ? mCallNetwork1 : mCallNetwork2;      
        Object smsManager = getSimSmsManager(simIndex);
        
        if (smsManager != null) {
            try {
            	// A non-numeric value would throw here and end as RESULT_FAIL.
            	int nCardId = Integer.parseInt(phoneType);
            	// No extra options are passed, so the Ext methods receive a null Bundle.
            	Bundle data = null;

            	// More than one part goes through the multipart call with the full lists; a single
            	// part goes through the single-text call.
            	if(parts.size() > 1)
            	{
					SimUtils.invokeMethod(smsManager
                            , "sendMultipartTextExt"
                            , new Class[] { String.class, 
                                            String.class, 
                                            List.class, 
                                            List.class,
                                            List.class, 
                                            Bundle.class, 
                                            int.class }
                            , new Object[] { destinationAddress, 
                                             scAddress,
                                             parts, 	
                                             sentIntents,     
                                             deliveryIntents, 
                                             data, 
                                             nCardId });
            	}
            	else
            	{
					// The single-text call takes at most one sent and one delivery intent, so only
					// the first of each list is used, and null or empty lists become null.
					PendingIntent si = null, di = null;
					if (sentIntents != null && 0 < sentIntents.size()) {
						si = sentIntents.get(0);
					}
					if (deliveryIntents != null && 0 < deliveryIntents.size()) {
						di = deliveryIntents.get(0);
					} 
            		// An empty parts list makes parts.get(0) throw, which is caught and reported
            		// as RESULT_FAIL.
            		SimUtils.invokeMethod(smsManager,
							"sendTextExt",
							new Class[] { String.class, String.class,
									String.class, PendingIntent.class,
									PendingIntent.class, Bundle.class,
									int.class },
							new Object[] { destinationAddress, scAddress,
									parts.get(0), si, di, data, nCardId });
            	}
            	
            	// Success means the reflected call returned without throwing; its return value is
            	// not checked.
            	result = ResultCode.RESULT_SUCCESS;
                
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
            
        }
        
       return result;
	}

    public boolean directCall(int simIndex, String phoneNumber) {
		boolean result = false;
	    
        Intent localIntent = new Intent( "android.intent.action.CALL", 
        		 						Uri.fromParts("tel", phoneNumber, null));
        
        String phoneType = (simIndex <= 0) ? mCallNetwork1 : mCallNetwork2; 
        
        // The slot goes in as an int extra keyed by the call-log column name, e.g. index 1 on the
        // default set puts phone_type=5; the new-task flag lets a non-Activity context start the
        // call.
        localIntent.putExtra(mCallLogExtraField, Integer.parseInt(phoneType));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        
        
        try {
        	mContext.startActivity(localIntent);
            result = true;
        } catch (Throwable t) {
            QRomLog.w(TAG, t.toString());
        }
        
        
        return result;
    }
}
