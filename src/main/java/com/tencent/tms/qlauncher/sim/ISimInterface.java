package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Vendor-specific SIM access. SimManager picks one implementation per device and forwards
 * slot-indexed calls to it.
 */
public abstract interface ISimInterface
{
  public abstract int getAvailableSimCount();

  public abstract ArrayList<Integer> getAvailableSimIndexList();

  public abstract boolean directCall(int simIndex, String phoneNumber);

  /**
   * SimManager treats a null return as "not this implementation" and tries the next candidate
   * where one exists. It always passes false first; the second argument carries detectData.
   */
  public abstract ISimInterface detect(boolean flag, boolean detectData)
    throws Exception;

  public abstract Uri getSimContactUri(int simIndex);

  public abstract String getSimImei(int simIndex);

  public abstract String getSimImsi(int simIndex);

  public abstract Object getSimITelephony(int simIndex);

  public abstract int getSimNetworkType(int simIndex);

  public abstract String getSimPhoneNumber(int simIndex);

  public abstract int getSimCallState(int simIndex);

  public abstract Object getSimSmsManager(int simIndex);

  public abstract int getSimSlotNum();

  public abstract Object getSimTelephonyManager(int simIndex);

  public abstract boolean isSimStateReady(int simIndex);

  /**
   * SimManager passes the result straight through as its own return code, where 1 means failure,
   * as in ResultCode.
   */
  public abstract int sendMultipartTextMessage(int simIndex, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents);
}
