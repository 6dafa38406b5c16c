/*
 * Contract for a SIM backend addressed by SIM index, to which SimManager delegates once it has
 * picked one. Telephony, SMS and ITelephony handles are typed as Object, so callers must cast
 * them.
 */
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.net.Uri;

import java.util.ArrayList;

public interface ISimInterface
{
  public int getAvailableSimCount();

  public ArrayList<Integer> getAvailableSimIndexList();

  public boolean directCall(int simIndex, String phoneNumber);

  /**
   * SimManager stores the returned object as its backend and, in several branches, treats a null
   * return as no match and tries another class.
   */
  public ISimInterface detect(boolean detail, boolean detectData)
    throws Exception;

  public Uri getSimContactUri(int simIndex);

  public String getSimImei(int simIndex);

  public String getSimImsi(int simIndex);

  public Object getSimITelephony(int simIndex);

  public int getSimNetworkType(int simIndex);

  public String getSimPhoneNumber(int simIndex);

  public int getSimCallState(int simIndex);

  public Object getSimSmsManager(int simIndex);

  public int getSimSlotNum();

  public Object getSimTelephonyManager(int simIndex);

  public boolean isSimStateReady(int simIndex);

  public int sendMultipartTextMessage(int simIndex, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents);
}
