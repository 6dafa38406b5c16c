/*
 * Robolectric tests of the KapalaiAdapterUtil singleton: each test changes a system setting, the
 * activity stack or the shadowed SIM state and checks that the method's answer or side effect
 * follows it.
 */
package com.tencent.tms.kapalaiadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.tms.qlauncher.sim.SimManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KapalaiAdapterUtilTest {
    private Application app;
    /**
     * The same shared instance from getKAUInstance serves every test.
     */
    private final KapalaiAdapterUtil util = KapalaiAdapterUtil.getKAUInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bluetoothIsUnsupportedWhileAirplaneModeIsOn() {
        assertFalse(util.getNotSupportBluetoothInAirplaneMode(app));
        // The airplane-mode key is written through Settings.System; the answer turns true at 1 and
        // back to false at 0.
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(util.getNotSupportBluetoothInAirplaneMode(app));
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(util.getNotSupportBluetoothInAirplaneMode(app));
    }

    @Test
    public void mobileNetworkSettingOpensTheRoamingSettings() {
        // A fully set-up activity is needed so its shadow can capture the intent the util starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        util.openMobileNetworkSetting(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, started.getAction());
        // No component is set, so the intent is resolved by its action alone.
        assertNull(started.getComponent());
    }

    @Test
    public void vibrateWhenRingingIsWritten() throws Exception {
        util.setSoundVibrateMode(app, true);
        // true writes 1 and false writes 0 to the vibrate-when-ringing setting.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));
        util.setSoundVibrateMode(app, false);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));
    }

    @Test
    public void networkSwitchWithoutSimSucceedsOnlyWhenNoSlotIsReady() {
        // Clears the cached SimManager so it is rebuilt against this test's telephony shadow
        // rather than one left by another test.
        ReflectionHelpers.setStaticField(SimManager.class, "mSimManager", null);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the slot absent the switch counts as successful; once the slot is ready it does
        // not.
        assertTrue(util.isSuccessByMobileNetworkSwitchNoSim(app));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertFalse(util.isSuccessByMobileNetworkSwitchNoSim(app));
    }
}
