/*
 * Adapts the dual-SIM model to a phone with a single standard telephony manager and SmsManager.
 * Their vendor methods take the slot index (0 or 1) directly as an extra int argument. Detection
 * matches only when the multi-SIM telephony manager class is absent and, if data checks are
 * requested, both the message and call-log tables carry this class's slot columns. Each manager is
 * cached after its first successful lookup and shared by both slots. The queries, contact URI,
 * sending and calling all pass or tag the raw index.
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
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.ResultCode;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HisenseSim extends BaseSim {

    private static final String TAG = "HisenseSim";

    public HisenseSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Slot indexes are stored as-is: slot 0 is "0" and slot 1 "1" in both the "sub_id" message
        // column and the "subtype" call-log column.
        mCallLogExtraField = "subtype";
        mMsmExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    public ISimInterface detect(boolean detail, boolean detectData)
    		throws Exception {
		// Starts false and turns true only if the class lookup below throws, that is, when the
		// class is not present; detail is not used.
		boolean ret = false;
		try
		{
			//only devices without MSimTelephonyManager match
			Class.forName("android.telephony.MSimTelephonyManager");  
			
		}
		catch (Exception exception)
		{
			ret = true;
		}
		
		// With detectData set, both column checks must return 0 from DetectorUtils.hasField, and a
		// failed first check skips the second; without it, only the class check counts.
		if (ret && detectData) {
			ret = DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI,
					mMsmExtraField) == 0;
		}
		
		if (ret && detectData) {
			ret = DetectorUtils.hasField(mContext, CallLog.Calls.CONTENT_URI,
					mCallLogExtraField) == 0;
		}
		
		return ret ? this : null;
	}
    
    private ITelephony mSimITelephony = null;
    public ITelephony getSimITelephony(int simIndex) {
        if (mSimITelephony == null) {
            try {
            	mSimITelephony = ITelephony.Stub.asInterface(SimUtils
						.getBinderByServiceName(Context.TELEPHONY_SERVICE));
            }
            catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        }
        return mSimITelephony;
    }
    
    private TelephonyManager mSimTelephonyManager = null;
    /**
     * simIndex is ignored; one manager serves both slots, and the index is passed to its methods
     * instead.
     */
    public TelephonyManager getSimTelephonyManager(int simIndex)
    {
        if (mSimTelephonyManager == null) {
            try {
            	mSimTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }    

    private SmsManager mSimSmsManager = null;
    public SmsManager getSimSmsManager(int simIndex)
    {
        if (mSimSmsManager == null) {
            try {
            	// Uses the default SmsManager; the slot is chosen by the extra int argument in
            	// sendMultipartTextMessage.
            	mSimSmsManager = SmsManager.getDefault();
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }    	
    
	public boolean isSimStateReady( int simIndex )
	{
        boolean ret = false;
        Object o = getSimTelephonyManager(simIndex);
        
        if (o != null) {
            try {
                int state = (Integer)SimUtils.invokeMethod(o
                        , "getSimState"
                        , new Class[] {int.class}
                        , new Object[] {simIndex});
                
                ret = state == TelephonyManager.SIM_STATE_READY;

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return ret;
	}
	
	public Uri getSimContactUri( int simIndex )
	{
		// Falls back to the SIM phonebook when the manager is missing or isUsimCard cannot be
		// called.
		boolean bUSim = false;
		Object o = getSimTelephonyManager(simIndex);
		if( o != null )
		{
			try
			{
				bUSim = (Boolean)SimUtils.invokeMethod(o, "isUsimCard", new Class[] {int.class}, new Object[] {simIndex} );
			}
			catch (Exception e)
			{
				QRomLog.w(TAG, e.toString());
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("content://icc/");
		if( bUSim )
			sb.append("adn_usim?sub=" );
		else 
			sb.append("adn_sim?sub=" );
		sb.append(simIndex);
		
		return Uri.parse( sb.toString() );
	}
	
	public int sendMultipartTextMessage( int simIndex, String to, String sc, ArrayList<String> parts, ArrayList<PendingIntent> sent,ArrayList<PendingIntent> deliver )
	{
		int result = ResultCode.RESULT_FAIL;
		Object smsManager = getSimSmsManager(simIndex);
		
		if (smsManager == null)
			return result;
		else
		{
			try
			{
				// Reflects into a sendMultipartTextMessage overload with a trailing int for the
				// slot; if none exists, the lookup throws and RESULT_FAIL is returned. Success
				// only means the call returned without throwing.
				SimUtils.invokeMethod(smsManager, "sendMultipartTextMessage", new Class[] { String.class, 
								String.class, 
								List.class, 
								List.class,
								List.class, 
								int.class }
								, new Object[] { to, 
												sc,
												parts,
												sent, 
												deliver, 
												simIndex }
				);
				
				result = ResultCode.RESULT_SUCCESS;
			}
			catch (Exception e)
			{
				 QRomLog.w(TAG, e.toString());
			}
			
			return result;
		}
	}

	public boolean directCall(int simIndex, String phoneNumber)
	{
		boolean result = false;
	      
        Intent localIntent = new Intent( "android.intent.action.CALL",					 
        								Uri.fromParts("tel", phoneNumber, null));
        
	      // The index goes in unchanged under the "Subscription" extra; the new-task flag lets a
	      // non-Activity context start the call.
	      localIntent.putExtra("Subscription", simIndex);     
	      localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	  	try
         {
        	 mContext.startActivity(localIntent);
	        result = true;
         } catch (Throwable t) 
         {
         	QRomLog.w(TAG, t.toString());
         }      
                  
		return result;
	}    
	
}
