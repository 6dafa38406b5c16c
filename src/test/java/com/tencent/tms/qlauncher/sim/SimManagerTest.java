/*
 * Tests how SimManager picks an ISimInterface adapter from the build's maker, model and hardware
 * strings, and how each adapter serves the two SIM slots. With no adapter only slot 0 works,
 * through the default TelephonyManager, SmsManager and a dial intent. Some tests replace the
 * telephony system service with their own objects, SMS sends go to binders registered as isms and
 * isms2, and the chosen adapter is read from the private mSimInterface field. setUp clears the
 * cached singleton and mDetectData so each getInstance builds a new manager for the current build.
 */
package com.tencent.tms.qlauncher.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.models.HTCSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSimW;
import com.tencent.tms.qlauncher.sim.models.KTouchSim;
import com.tencent.tms.qlauncher.sim.models.LaSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim2;
import com.tencent.tms.qlauncher.sim.models.MSimSim;
import com.tencent.tms.qlauncher.sim.models.MTKSim;
import com.tencent.tms.qlauncher.sim.models.MotoSim;
import com.tencent.tms.qlauncher.sim.models.SamsungSim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimManagerTest {
    private Application app;

    /** Stand-in for an MTK phone's telephony object, with the slot-taking "...Gemini" methods. */
    public static class MtkPhone {
        /**
         * Public and mutable so a test can change a slot's state or IMSI after the manager is
         * built.
         */
        public int[] simStates = { TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY };
        public String[] imsis = { "460001234567890", "460017654321098" };

        /**
         * Indexes the arrays directly, so only slots 0 and 1 are valid.
         */
        public int getSimStateGemini(int slot) {
            return simStates[slot];
        }

        public String getDeviceIdGemini(int slot) {
            // Values end with the slot number, so a test can tell which slot was read.
            return "86000000000000" + slot;
        }

        public String getSubscriberIdGemini(int slot) {
            return imsis[slot];
        }

        public String getLine1NumberGemini(int slot) {
            return "1380000000" + slot;
        }

        public int getNetworkTypeGemini(int slot) {
            // Slot 0 and slot 1 answer differently so a crossed slot shows up in the asserts.
            return slot == 0 ? TelephonyManager.NETWORK_TYPE_LTE : TelephonyManager.NETWORK_TYPE_GSM;
        }

        public int getCallStateGemini(int slot) {
            return slot == 0 ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING;
        }

        public String getSimSerialNumberGemini(int slot) {
            return "8986000000000000000" + slot;
        }
    }

    /** Stand-in for an HTC phone's telephony manager, with the card-id-taking "...Ext" methods. */
    public static class HtcPhone extends TelephonyManager {
        /**
         * Extending TelephonyManager lets it be installed as the telephony service where that type
         * is expected.
         */
        public HtcPhone(Context context) {
            super(context);
        }

        public int getIccState(int cardId) {
            // Card id 5 reads as absent, any other id as ready.
            return cardId == 5 ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY;
        }

        /**
         * The id ends in the card id, which shows that slot 0 reads card 2 and slot 1 reads card 1
         * in the test below.
         */
        public String getDeviceIdExt(int cardId) {
            return "35000000000000" + cardId;
        }
    }

    /** Stand-in for a phone's SMS binder. */
    static class SmsBinder extends ISms.Stub {
        /**
         * Each send is recorded as destination:text, with multipart parts in list form.
         */
        final List<String> sent = new ArrayList<String>();

        @Override
        public void sendText(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            sent.add(destAddr + ":" + text);
        }

        @Override
        public void sendMultipartText(String destAddr, String scAddr, List<String> parts, List<PendingIntent> sentIntents,
                List<PendingIntent> deliveryIntents) {
            sent.add(destAddr + ":" + parts);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SimManager.class, "mSimManager", null);
        ReflectionHelpers.setStaticField(SimManager.class, "mDetectData", false);
    }

    private static ISimInterface adapterOf(SimManager simManager) {
        // Read by reflection; null means SimManager chose no adapter.
        return ReflectionHelpers.getField(simManager, "mSimInterface");
    }

    private SmsBinder[] registerSmsBinders() {
        SmsBinder[] binders = { new SmsBinder(), new SmsBinder() };
        // Both binders are registered under the platform's internal ISms interface; the MTK test
        // shows slot 1 sends through isms2.
        ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class, binders[0]);
        ShadowServiceManager.addBinderService("isms2", com.android.internal.telephony.ISms.class, binders[1]);
        return binders;
    }

    private static void setPhone(String manufacturer, String model, String hardware) {
        // Sets the Build fields that adapter selection reads.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ShadowBuild.setHardware(hardware);
    }

    @Test
    public void plainPhoneServesSlotZeroThroughTheDefaultTelephony() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setDeviceId("860000000000001");
        telephony.setLine1Number("13800000000");
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        SimManager sim = SimManager.getInstance(app);
        // The default Robolectric build picks no adapter.
        assertNull(adapterOf(sim));
        assertTrue(sim.isSimStateReady(0));
        assertEquals("860000000000001", sim.getSimImei(0));
        assertEquals("13800000000", sim.getSimPhoneNumber(0));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, sim.getSimNetworkType(0));
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, sim.getSimCallState(0));
        assertEquals(Uri.parse("content://icc/adn"), sim.getSimContactUri(0));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Sends go to the default SmsManager, whose shadow keeps the last parameters.
        assertEquals(ResultCode.RESULT_SUCCESS, sim.sendTextMessage(0, "10086", null, "hello", null, null));
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", sms.getLastSentTextMessageParams().getText());
        ArrayList<String> parts = new ArrayList<String>(Arrays.asList("part one", "part two"));
        assertEquals(ResultCode.RESULT_SUCCESS, sim.sendMultipartTextMessage(0, "10010", null, parts, null, null));
        assertEquals(parts, sms.getLastSentMultipartTextMessageParams().getParts());

        // directCall starts an ACTION_CALL intent with a tel: URI from the app context.
        assertTrue(sim.directCall(0, "10000"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10000"), call.getData());

        // Slot 1 has nothing behind it here: booleans are false, strings and URIs null, ints 0,
        // sends FAIL, and no call is started.
        assertFalse(sim.isSimStateReady(1));
        assertNull(sim.getSimImei(1));
        assertNull(sim.getSimPhoneNumber(1));
        assertNull(sim.getSimContactUri(1));
        assertEquals(0, sim.getSimNetworkType(1));
        assertEquals(0, sim.getSimCallState(1));
        assertEquals(ResultCode.RESULT_FAIL, sim.sendTextMessage(1, "10086", null, "hello", null, null));
        assertEquals(ResultCode.RESULT_FAIL, sim.sendMultipartTextMessage(1, "10086", null, parts, null, null));
        assertFalse(sim.directCall(1, "10000"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void plainPhoneWithoutPermissionReadsNothing() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // Without the read-phone-state permission the getters return null rather than throw.
        telephony.setReadPhoneStatePermission(false);
        telephony.setDeviceId("860000000000001");
        telephony.setLine1Number("13800000000");

        SimManager sim = SimManager.getInstance(app);
        assertNull(sim.getSimImei(0));
        assertNull(sim.getSimPhoneNumber(0));
    }

    @Test
    public void mtkPhoneServesBothSlotsFromItsOwnTelephony() {
        // These build strings select MTKSim, as asserted below.
        setPhone("alps", "MT6589 phone", "mt6589");
        MtkPhone phone = new MtkPhone();
        // MtkPhone shares no type with TelephonyManager, so MTKSim must reach its Gemini methods
        // by reflection on the service object.
        shadowOf(app).setSystemService(Context.TELEPHONY_SERVICE, phone);
        SmsBinder[] sms = registerSmsBinders();

        SimManager sim = SimManager.getInstance(false, app);
        ISimInterface adapter = adapterOf(sim);
        assertTrue(adapter instanceof MTKSim);
        for (int slot = 0; slot < 2; slot++) {
            assertTrue(sim.isSimStateReady(slot));
            assertEquals("86000000000000" + slot, sim.getSimImei(slot));
            assertEquals(phone.imsis[slot], adapter.getSimImsi(slot));
            assertEquals("1380000000" + slot, sim.getSimPhoneNumber(slot));
        }
        assertEquals(TelephonyManager.NETWORK_TYPE_GSM, sim.getSimNetworkType(1));
        assertEquals(TelephonyManager.CALL_STATE_RINGING, sim.getSimCallState(1));
        assertEquals(TelephonyManager.CALL_STATE_IDLE, sim.getSimCallState(0));
        // Both IMSIs are set, so two SIMs count as available.
        assertEquals(2, adapter.getAvailableSimCount());

        assertEquals(ResultCode.RESULT_SUCCESS, sim.sendTextMessage(1, "10086", null, "hello", null, null));
        // The slot 1 message reaches only the isms2 binder.
        assertEquals(Arrays.asList("10086:hello"), sms[1].sent);
        assertTrue(sms[0].sent.isEmpty());

        // An absent state alone leaves the count at 2; removing the IMSI drops it to 1, so the
        // count follows the IMSI.
        phone.simStates[1] = TelephonyManager.SIM_STATE_ABSENT;
        assertEquals(2, adapter.getAvailableSimCount());
        phone.imsis[1] = null;
        assertEquals(1, adapter.getAvailableSimCount());
        // With slot 1 absent and without IMSI, its IMEI reads null and sends fail.
        assertNull(sim.getSimImei(1));
        assertEquals(ResultCode.RESULT_FAIL, sim.sendTextMessage(1, "10086", null, "again", null, null));
    }

    @Test
    public void htcPhoneOfTheSwappedModelsReadsTheCardsItDialsOn() {
        // This maker and model select HTCSim.
        setPhone("HTC", "HTC T528d", "qcom");
        shadowOf(app).setSystemService(Context.TELEPHONY_SERVICE, new HtcPhone(app));
        registerSmsBinders();

        SimManager sim = SimManager.getInstance(false, app);
        assertTrue(adapterOf(sim) instanceof HTCSim);
        // Slot 0 reads card 2 and slot 1 card 1, traced by the last digit of each id.
        assertEquals("350000000000002", sim.getSimImei(0));
        assertEquals("350000000000001", sim.getSimImei(1));
        assertTrue(sim.directCall(0, "10000"));
        // The dial intent carries phone_type 2 for slot 0.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("phone_type", -1));
    }

    @Test
    public void motoPhoneServesSlotOneFromThePrimaryTelephonyWhenThatIsAReadyGsmPhone() {
        setPhone("motorola", "ME860", "robolectric");
        // Only network type and call state are overridden; the stub is registered as the phone2
        // service.
        ITelephony.Stub phone2 = new ITelephony.Stub() {
            @Override
            public int getNetworkType() {
                return TelephonyManager.NETWORK_TYPE_GSM;
            }

            @Override
            public int getCallState() {
                return TelephonyManager.CALL_STATE_IDLE;
            }
        };
        ShadowServiceManager.addBinderService("phone2", com.android.internal.telephony.ITelephony.class, phone2);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // While the primary telephony reports CDMA, slot 1 is served by the phone2 binder.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);

        ISimInterface adapter = adapterOf(SimManager.getInstance(false, app));
        assertSame(phone2, adapter.getSimITelephony(1));
        // Once the primary is a ready GSM phone, slot 1 gets the same ITelephony as slot 0 and its
        // network type and call state follow the primary shadow.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertSame(adapter.getSimITelephony(0), adapter.getSimITelephony(1));
        assertEquals(TelephonyManager.NETWORK_TYPE_EDGE, adapter.getSimNetworkType(1));
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, adapter.getSimCallState(1));
    }

    @Test
    public void picksTheAdapterForEachMakerAndModel() {
        // Registered once; setUp does not remove binder services, so they stay for every row.
        registerSmsBinders();
        // Each row is maker, model, hardware and the expected adapter class, or null for none. The
        // rows show that the model decides, not the maker alone: the two SCH rows differ, and
        // ZTE-T U880 with mt6573 hardware and HS-T96 with mt6589 both get no adapter.
        Object[][] phones = {
                { "samsung", "SCH-I779", "robolectric", SamsungSim.class },
                { "samsung", "SCH-I889", "robolectric", null },
                { "ZTE", "ZTE-T U880", "mt6573", null },
                { "ZTE", "ZTE V970", "robolectric", MTKSim.class },
                { "HUAWEI", "HUAWEI U8812D", "robolectric", MTKSim.class },
                { "motorola", "XT390", "robolectric", MTKSim.class },
                { "motorola", "XT532", "robolectric", KTouchSim.class },
                { "motorola", "ME860", "robolectric", MotoSim.class },
                { "Hisense", "HS-U8", "robolectric", HisenseSim.class },
                { "Hisense", "HS-EG906", "robolectric", HisenseSimW.class },
                { "Hisense", "HS-T96", "mt6589", null },
                { "HTC", "HTC One", "robolectric", null },
                { "K-Touch", "K-Touch W619", "robolectric", KTouchSim.class },
                { "lanix", "LA-M1", "robolectric", LaSim.class },
                { "LENOVO", "Lenovo A278t", "robolectric", LenovoSim.class },
                { "LENOVO", "Lenovo S680", "robolectric", LenovoSim2.class },
                { "Sony", "ST21i", "robolectric", MSimSim.class },
                { "BBK", "vivo X1St", "robolectric", MTKSim.class },
                { "nokia", "N9", "omap", null },
        };
        for (Object[] phone : phones) {
            // Clears the static mSimManager and mDetectData before each row, as setUp does before
            // each test, so each row builds its own manager.
            setUp();
            setPhone((String) phone[0], (String) phone[1], (String) phone[2]);
            ISimInterface adapter = adapterOf(SimManager.getInstance(false, app));
            // assertSame on the Class requires the exact adapter class; the message names maker
            // and model.
            assertSame(phone[0] + " " + phone[1], phone[3], adapter == null ? null : adapter.getClass());
        }
    }
}
