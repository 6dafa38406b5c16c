/*
 * Process-wide singleton that picks one ISimInterface backend for the running device, then routes
 * SIM queries, SMS sending and calls to it by SIM index. The constructor runs init, which matches
 * lower-cased manufacturer, model and hardware strings and usually lets the chosen backend run
 * detect. Any Throwable there is logged and leaves the backend null. With no backend, every SIM
 * method serves only simIndex 0 or below, through SimUtils single-SIM helpers. With a backend,
 * every method except isSimStateReady first requires isSimStateReady(simIndex), and otherwise
 * returns 0, null, false or RESULT_FAIL.
 */
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import com.tencent.tms.qlauncher.sim.models.CoolPadSim;
import com.tencent.tms.qlauncher.sim.models.CoolPadSimV;
import com.tencent.tms.qlauncher.sim.models.CoolPadSimW;
import com.tencent.tms.qlauncher.sim.models.HTCSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSimW;
import com.tencent.tms.qlauncher.sim.models.HuaWeiSimW;
import com.tencent.tms.qlauncher.sim.models.HuaWeiSimW2;
import com.tencent.tms.qlauncher.sim.models.KTouchSim;
import com.tencent.tms.qlauncher.sim.models.KTouchSimV2;
import com.tencent.tms.qlauncher.sim.models.LaSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim2;
import com.tencent.tms.qlauncher.sim.models.MSimSim;
import com.tencent.tms.qlauncher.sim.models.MTKSim;
import com.tencent.tms.qlauncher.sim.models.MotoSim;
import com.tencent.tms.qlauncher.sim.models.SamsungSim;
import com.tencent.tms.qlauncher.sim.models.SamsungSim2;
import com.tencent.tms.qlauncher.sim.models.SamsungSimW;
import com.tencent.tms.qlauncher.sim.models.SamsungSimW2;
import com.tencent.tms.qlauncher.sim.models.ZTESim;
import com.tencent.tms.qlauncher.sim.models.ZTESimV2;
import com.tencent.tms.qlauncher.sim.models.ZTESimW2;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SimManager
{
  private static final String TAG = "SimManager";
  /**
   * Shared instance, replaced only inside the synchronized getInstance.
   */
  private static SimManager mSimManager = null;
  /**
   * detectData flag the current instance was built with; init passes it to each detect call.
   */
  private static boolean mDetectData;
  /**
   * Context from the call that built the instance; later getInstance calls ignore their context
   * unless a rebuild happens.
   */
  private Context mContext = null;
  /**
   * Chosen backend. It is null when no branch matched, when a detect returned null, or when init
   * threw, and null sends calls to SimUtils.
   */
  private ISimInterface mSimInterface = null;

  /**
   * Catching Throwable keeps a failed device probe from escaping getInstance; the instance is
   * still returned, with a null backend.
   */
  private SimManager(Context context)
  {
    this.mContext = context;
    try
    {
      init();
    }
    catch (Throwable t)
    {
      QRomLog.e(TAG, t.toString());
    }
  }

  /**
   * Defaults detectData to true, so this overload rebuilds an instance that was first made with
   * false.
   */
  public static SimManager getInstance(Context context)
  {
    return getInstance(true, context);
  }

  /**
   * Synchronized, so concurrent first calls build a single instance. Example: getInstance(false,
   * c) builds with false; a later getInstance(c) sees false stored and true requested, so it
   * builds anew; a further getInstance(false, c) keeps that instance.
   */
  public static synchronized SimManager getInstance(boolean detectData, Context context)
  {
    if (shouldInit(detectData))
    {
      mDetectData = detectData;
      mSimManager = new SimManager(context);
    }
    return mSimManager;
  }

  // Re-creates the instance when none exists or data detection is newly requested.
  private static boolean shouldInit(boolean detectData)
  {
    // A later false request never downgrades an instance built with true.
    return (mSimManager == null) || ((!mDetectData) && (detectData));
  }

  // Picks the vendor-specific SIM implementation from manufacturer, model and hardware.
  private void init()
    throws Throwable
  {
    // Lower-casing both strings makes the literal comparisons below case-insensitive.
    String manufacturer = SimUtils.getManufacturer().toLowerCase();
    String model = SimUtils.getModel().toLowerCase();
    QRomLog.i(TAG, "manufaturer=" + manufacturer + ", model=" + model);
    // Order matters: each matched branch returns, and manufacturer groups are tested before the
    // model-only and hardware tests further down. Within this group, exact and substring model
    // tests pick a backend, and any other model gets the group's default.
    if ("samsung".equals(manufacturer))
    {
      if ((model.equals("gt-s6352")) || (model.indexOf("gt-s6102") > -1))
      {
        this.mSimInterface = new SamsungSimW2(this.mContext).detect(false, mDetectData);
        return;
      }
      if (model.equals("gt-i9082"))
      {
        this.mSimInterface = new SamsungSim2(this.mContext).detect(false, mDetectData);
        return;
      }
      if ((model.indexOf("s7562") > -1) || (model.indexOf("s7572") > -1))
      {
        this.mSimInterface = new SamsungSimW(this.mContext).detect(false, mDetectData);
        return;
      }
      this.mSimInterface = new SamsungSim(this.mContext).detect(false, mDetectData);
      return;
    }
    if ("zte".equals(manufacturer))
    {
      // This model returns with a null backend, so only index 0 or below is served, through
      // SimUtils.
      if (model.indexOf("zte-t u880") > -1)
        return;
      if ((model.indexOf("v970") > -1) || (model.indexOf("v889s") > -1) || (model.indexOf("v889m") > -1) || (model.indexOf("v987") > -1))
      {
        this.mSimInterface = new MTKSim(this.mContext).detect(false, mDetectData);
        return;
      }
      // If all five substrings are absent, the first class is used; if any is present, the second
      // class is tried, and when its detect returns null the third class is used.
      if ((model.indexOf("n855d") <= -1) && (model.indexOf("v788d") <= -1) && (model.indexOf("v889d") <= -1) && (model.indexOf("v955") <= -1) && (model.indexOf("n880g") <= -1))
      {
        this.mSimInterface = new ZTESim(this.mContext).detect(false, mDetectData);
        return;
      }
      this.mSimInterface = new ZTESimV2(this.mContext).detect(false, mDetectData);
      if (this.mSimInterface != null)
        return;
      this.mSimInterface = new ZTESimW2(this.mContext).detect(false, mDetectData);
      return;
    }
    if ("huawei".equals(manufacturer))
    {
      if (model.indexOf("u8812d") > -1)
      {
        this.mSimInterface = new MTKSim(this.mContext).detect(false, mDetectData);
        return;
      }
      // When this detect returns null, the next class is tried, and its result becomes the backend
      // whether or not it is null.
      this.mSimInterface = new HuaWeiSimW(this.mContext).detect(false, mDetectData);
      if (this.mSimInterface != null)
        return;
      this.mSimInterface = new HuaWeiSimW2(this.mContext).detect(false, mDetectData);
      return;
    }
    if (("yulong".equals(manufacturer)) || ("coolpad".equals(manufacturer)))
    {
      // The first list and the final default construct the same class, so only the three tests in
      // between change the outcome.
      if ((model.indexOf("7260") > -1) || (model.indexOf("5910") > -1) || (model.indexOf("5832") > -1) || (model.indexOf("5830") > -1) || (model.indexOf("7230") > -1) || (model.indexOf("7266") > -1) || (model.indexOf("5855") > -1) || (model.indexOf("d539") > -1) || (model.indexOf("5870") > -1))
      {
        this.mSimInterface = new CoolPadSim(this.mContext).detect(false, mDetectData);
        return;
      }
      if (model.indexOf("7019") > -1)
      {
        this.mSimInterface = new CoolPadSimV(this.mContext).detect(false, mDetectData);
        return;
      }
      if (model.indexOf("7728") > -1)
      {
        this.mSimInterface = new CoolPadSimW(this.mContext).detect(false, mDetectData);
        return;
      }
      if ((model.indexOf("7290") > -1) || (model.indexOf("7295") > -1))
      {
        this.mSimInterface = new MTKSim(this.mContext).detect(false, mDetectData);
        return;
      }
      this.mSimInterface = new CoolPadSim(this.mContext).detect(false, mDetectData);
      return;
    }
    if ("motorola".equals(manufacturer))
    {
      // These constructors are used without detect, so this group always leaves a non-null
      // backend.
      if (model.indexOf("xt390") > -1)
      {
        this.mSimInterface = new MTKSim(this.mContext);
        return;
      }
      if (model.indexOf("xt532") > -1)
      {
        this.mSimInterface = new KTouchSim(this.mContext);
        return;
      }
      this.mSimInterface = new MotoSim(this.mContext);
      return;
    }
    if ("hisense".equals(manufacturer))
    {
      if (model.indexOf("hs-u8") > -1)
      {
        this.mSimInterface = new HisenseSim(this.mContext);
        return;
      }
      // A model matching neither substring returns with a null backend.
      if (model.indexOf("hs-eg906") <= -1)
        return;
      this.mSimInterface = new HisenseSimW(this.mContext);
      return;
    }
    // Matches by manufacturer or by model substring; the second class is tried when the first
    // class's detect returns null.
    if (("k-touch".equals(manufacturer)) || (model.indexOf("k-touch") > -1))
    {
      this.mSimInterface = new KTouchSimV2(this.mContext).detect(false, mDetectData);
      if (this.mSimInterface != null)
        return;
      this.mSimInterface = new KTouchSim(this.mContext).detect(false, mDetectData);
      return;
    }
    if ("htc".equals(manufacturer))
    {
      this.mSimInterface = new HTCSim(this.mContext).detect(false, mDetectData);
      return;
    }
    // This test and the next three use the model string alone and construct their backends without
    // detect.
    if (model.indexOf("la-") > -1)
    {
      this.mSimInterface = new LaSim(this.mContext);
      return;
    }
    if ("lenovo a278t".equals(model))
    {
      this.mSimInterface = new LenovoSim(this.mContext);
      return;
    }
    if (("lenovo s680".equals(model)) || ("lenovo s850e".equals(model)) || ("lenovo a600e".equals(model)) || ("lenovo a765e".equals(model)))
    {
      this.mSimInterface = new LenovoSim2(this.mContext);
      return;
    }
    if ((model.indexOf("st21i") > -1) || (model.indexOf("lg-p700") > -1))
    {
      this.mSimInterface = new MSimSim(this.mContext);
      return;
    }
    // This assignment does not return, so the hardware test below can replace it with a detected
    // backend, which may be null.
    if ("bbk".equals(manufacturer))
      this.mSimInterface = new MTKSim(this.mContext);
    // Last resort: the listed manufacturers, or hardware containing "mt" or equal to "qcom", get a
    // detected backend. Anything else keeps what was already set, which is null except after the
    // assignment above.
    String hardware = SimUtils.getHardware().toLowerCase();
    if (("lenovo".equals(manufacturer)) || ("alps".equals(manufacturer)) || ("oppo".equals(manufacturer)) || ("gionee".equals(manufacturer)) || (hardware.contains("mt")) || ("qcom".equals(hardware)))
      this.mSimInterface = new MTKSim(this.mContext).detect(false, mDetectData);
  }

  /**
   * Without a backend, only index 0 or below is answered, by SimUtils; with one, the check is
   * delegated with no further gate.
   */
  public boolean isSimStateReady(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.isSimStateReady(this.mContext);
      return false;
    }
    return this.mSimInterface.isSimStateReady(simIndex);
  }

  /**
   * Without a backend, index 0 or below gets SimUtils.Contact.CONTENT_URI and any other index gets
   * null.
   */
  public Uri getSimContactUri(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.Contact.CONTENT_URI;
    }
    else
    {
      if (!this.mSimInterface.isSimStateReady(simIndex))
        return null;
      return this.mSimInterface.getSimContactUri(simIndex);
    }
    return null;
  }

  /**
   * 0 is returned both for an unready SIM and for an index the fallback does not serve.
   */
  public int getSimNetworkType(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.getNetworkType(this.mContext);
    }
    else
    {
      if (!this.mSimInterface.isSimStateReady(simIndex))
        return 0;
      return this.mSimInterface.getSimNetworkType(simIndex);
    }
    return 0;
  }

  /**
   * As with the network type, 0 covers an unready SIM, an unserved index and a genuine state value
   * of 0.
   */
  public int getSimCallState(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.getCallState(this.mContext);
    }
    else
    {
      if (!this.mSimInterface.isSimStateReady(simIndex))
        return 0;
      return this.mSimInterface.getSimCallState(simIndex);
    }
    return 0;
  }

  /**
   * null covers an unready SIM, an unserved index, or a null from the backend.
   */
  public String getSimImei(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.getImei(this.mContext);
    }
    else
    {
      if (!this.mSimInterface.isSimStateReady(simIndex))
        return null;
      return this.mSimInterface.getSimImei(simIndex);
    }
    return null;
  }

  /**
   * Same gating as getSimImei: SimUtils for index 0 or below without a backend, a readiness check
   * with one.
   */
  public String getSimPhoneNumber(int simIndex)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.getPhoneNumber(this.mContext);
    }
    else
    {
      if (!this.mSimInterface.isSimStateReady(simIndex))
        return null;
      return this.mSimInterface.getSimPhoneNumber(simIndex);
    }
    return null;
  }

  /**
   * The backend interface offers only a multipart send, so the single message and its two intents
   * are wrapped in one-element lists. The SimUtils path sends it as a single message.
   */
  public int sendTextMessage(int simIndex, String destinationAddress, String scAddress, String message, PendingIntent sentIntent, PendingIntent deliveryIntent)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.sendTextMessage(destinationAddress, scAddress, message, sentIntent, deliveryIntent);
    }
    else if (this.mSimInterface.isSimStateReady(simIndex))
    {
      ArrayList<String> messages = new ArrayList<String>();
      messages.add(message);
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
      sentIntents.add(sentIntent);
      ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
      deliveryIntents.add(deliveryIntent);
      return this.mSimInterface.sendMultipartTextMessage(simIndex, destinationAddress, scAddress, messages, sentIntents, deliveryIntents);
    }
    // Reached with no backend and an index above 0, or when the SIM is not ready; RESULT_FAIL is
    // 1.
    return ResultCode.RESULT_FAIL;
  }

  /**
   * Same routing as sendTextMessage, but the lists are passed through unchanged to either SimUtils
   * or the backend.
   */
  public int sendMultipartTextMessage(int simIndex, String destinationAddress, String scAddress, ArrayList<String> messages, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.sendMultipartTextMessage(destinationAddress, scAddress, messages, sentIntents, deliveryIntents);
    }
    else if (this.mSimInterface.isSimStateReady(simIndex))
      return this.mSimInterface.sendMultipartTextMessage(simIndex, destinationAddress, scAddress, messages, sentIntents, deliveryIntents);
    return ResultCode.RESULT_FAIL;
  }

  /**
   * false covers a failed call as well as an unready SIM or an index the fallback does not serve.
   */
  public boolean directCall(int simIndex, String phoneNumber)
  {
    if (this.mSimInterface == null)
    {
      if (simIndex <= 0)
        return SimUtils.directCall(this.mContext, phoneNumber);
    }
    else if (this.mSimInterface.isSimStateReady(simIndex))
      return this.mSimInterface.directCall(simIndex, phoneNumber);
    return false;
  }
}
