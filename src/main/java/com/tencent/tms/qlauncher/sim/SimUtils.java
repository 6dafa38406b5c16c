/*
 * Wraps each TelephonyManager and SmsManager call in a try block that logs the exception and
 * returns a fallback, so callers get a value instead of an exception. SMS sends report
 * ResultCode.RESULT_SUCCESS or RESULT_FAIL. The reflection helpers look up public methods and
 * fields by name at run time, which lets code reach android.os.ServiceManager even though the SDK
 * hides it.
 */
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

/**
 * Single-SIM access through the default TelephonyManager and SmsManager, plus the reflection helpers
 * that the makers' adapters use. A failed read (a missing permission, say) answers not ready, 0 or
 * null.
 */
public final class SimUtils
{
  private static final String TAG = "SimUtils";

  public static final class Sms
  {
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
  }

  public static final class Contact
  {
    public static final Uri CONTENT_URI = Uri.parse("content://icc/adn");
  }

  public static String getManufacturer()
  {
    // An empty string replaces null so that callers can compare or concatenate without a null
    // check.
    return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
  }

  public static String getModel()
  {
    return Build.MODEL == null ? "" : Build.MODEL;
  }

  public static String getHardware()
  {
    return Build.HARDWARE == null ? "" : Build.HARDWARE;
  }

  private static TelephonyManager getTelephonyManager(Context context)
  {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static boolean isSimStateReady(Context context)
  {
    try
    {
      return getTelephonyManager(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    return false;
  }

  public static int getNetworkType(Context context)
  {
    try
    {
      return getTelephonyManager(context).getNetworkType();
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    // 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, so a failure looks like an unknown network.
    return 0;
  }

  public static int getCallState(Context context)
  {
    try
    {
      return getTelephonyManager(context).getCallState();
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    // 0 is TelephonyManager.CALL_STATE_IDLE, so a failure reads as no call in progress.
    return 0;
  }

  public static String getImei(Context context)
  {
    try
    {
      return getTelephonyManager(context).getDeviceId();
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    return null;
  }

  public static String getPhoneNumber(Context context)
  {
    try
    {
      return getTelephonyManager(context).getLine1Number();
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    return null;
  }

  public static int sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
  {
    try
    {
      SmsManager.getDefault().sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
      // Success means only that SmsManager accepted the message. Sending and delivery results
      // arrive later through sentIntent and deliveryIntent.
      return ResultCode.RESULT_SUCCESS;
    }
    catch (Exception e)
    {
      QRomLog.w(TAG, e.toString());
    }
    return ResultCode.RESULT_FAIL;
  }

  public static int sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
  {
    try
    {
      // parts must already be split, for example by SmsManager.divideMessage. When the intent
      // lists are given, they pair with parts by index.
      SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
      return ResultCode.RESULT_SUCCESS;
    }
    catch (Exception e)
    {
      QRomLog.w(TAG, e.toString());
    }
    return ResultCode.RESULT_FAIL;
  }

  public static boolean directCall(Context context, String phoneNumber)
  {
    // Uri.fromParts encodes the number as the scheme-specific part, so a character such as '#' is
    // escaped instead of starting a fragment.
    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
    // NEW_TASK lets a Service or application context start the activity, which startActivity
    // otherwise rejects.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try
    {
      // Failures such as a missing CALL_PHONE permission or no activity to handle the call are
      // logged and returned as false.
      context.startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      QRomLog.w(TAG, e.toString());
    }
    return false;
  }

  /**
   * The binder that android.os.ServiceManager holds under this name, or null.
   */
  public static IBinder getBinderByServiceName(String serviceName)
    throws Exception
  {
    // ServiceManager is not in the public SDK, so it is reached by class name. The returned binder
    // can be wrapped by a Stub.asInterface such as ITelephony's.
    return (IBinder) invokeStaticMethod("android.os.ServiceManager", "getService", new Class[] { String.class }, new Object[] { serviceName });
  }

  public static Object invokeMethod(Object owner, String methodName, Class[] argTypes, Object[] args)
    throws Exception
  {
    // getMethod finds public methods only, inherited ones included. argTypes must match the
    // declared types exactly, so an int parameter needs int.class, not Integer.class. Lookup
    // failures propagate, and so does an exception thrown by the target, wrapped in
    // InvocationTargetException.
    return owner.getClass().getMethod(methodName, argTypes).invoke(owner, args);
  }

  public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes, Object[] args)
    throws Exception
  {
    // A null receiver works only when the method is static.
    return Class.forName(className).getMethod(methodName, argTypes).invoke(null, args);
  }

  public static Object getStaticProperty(String className, String fieldName)
    throws Exception
  {
    // getField reaches public fields only, and reading with a null receiver requires the field to
    // be static.
    return Class.forName(className).getField(fieldName).get(null);
  }

  /** Above Android 2.2 (API 8). */
  public static boolean isSDKVersionMore2_2()
  {
    // The comparison is strict, so API 8 gives false and API 9 gives true.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
  }

  public static boolean isSDKVersionMoreOrEqual4_0()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isSDKVersionMoreOrEqual4_1()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * An IMSI is a non-empty run of digits.
   */
  public static boolean isValidImsi(String imsi)
  {
    // isDigitsOnly checks each character with Character.isDigit, not the length. "46000123"
    // passes, while null and "" fail the first test.
    return !TextUtils.isEmpty(imsi) && TextUtils.isDigitsOnly(imsi);
  }
}
