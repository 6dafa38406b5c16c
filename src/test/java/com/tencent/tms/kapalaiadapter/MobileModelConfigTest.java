/*
 * Checks the per-vendor update methods of MobileModelConfig by reflection. clearedBy resets every
 * public field of MobileIssueSettings to true, invokes one update method by name with a model
 * string, and returns the names of the fields that became false; the tests compare that set with
 * the expected flags. Because the fields are set with setBoolean on null, every public field of
 * MobileIssueSettings must be a static boolean or the reset throws.
 */
package com.tencent.tms.kapalaiadapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MobileModelConfigTest {
    /**
     * Names of flags that several models clear, matched against the field names that reflection
     * returns.
     */
    private static final String BLUETOOTH = "isSupportBluetoothInAirplaneMode";
    private static final String FLASH_LIGHT = "isSupportFlashLight";
    private static final String DEVELOPMENT = "isSupportOpenDevelopmentSetting";
    private static final String DATA_SWITCH = "isSupportMobileDataNetworkSwitch";
    private static final String DATA_STATE = "isSupportGetMobileDataNetworkState";

    /** Sets every flag back to true, runs the update, and names the flags it cleared. */
    private static Set<String> clearedBy(String update, String model) throws Exception {
        Field[] flags = MobileIssueSettings.class.getFields();
        for (Field flag : flags) {
            flag.setBoolean(null, true);
        }
        // Each update method must be public and take a single String; it runs on the
        // MobileModelConfig singleton.
        MobileModelConfig.class.getMethod(update, String.class).invoke(MobileModelConfig.getInstance(), model);
        // A TreeSet makes the comparison independent of field order and keeps the failure message
        // sorted.
        Set<String> cleared = new TreeSet<String>();
        for (Field flag : flags) {
            if (!flag.getBoolean(null)) {
                cleared.add(flag.getName());
            }
        }
        return cleared;
    }

    private static void assertClears(String update, String model, String... flags) throws Exception {
        // The message names the update and model, so a failure shows which case broke.
        assertEquals(update + " " + model, new TreeSet<String>(Arrays.asList(flags)), clearedBy(update, model));
    }

    @Test
    public void listedModelsClearExactlyTheirFlags() throws Exception {
        assertClears("updateSamSungConfig", "GT-S5570", BLUETOOTH);
        // A model can clear more than one flag, as here and in the R805 case with three.
        assertClears("updateSamSungConfig", "GT-I8160", BLUETOOTH, "isNeedAddViewBeforeFlashLight");
        assertClears("updateSamSungConfig", "GT-I9082", DATA_STATE);
        assertClears("updateSamSungConfig", "SCH-N719", "isNotSupportMobileNetworkSwitchNoSim");
        assertClears("updateSamSungConfig", "I7562", "isNotSupportButHasFlashLight");
        assertClears("updateSamSungConfig", "GT-S5830i", FLASH_LIGHT);
        assertClears("updateSamSungConfig", "GT-I9108", "isNotSetTypeForSurfaceHolderInFlashLight");
        assertClears("updateHtcConfig", "HTC EVO 3D X515m", BLUETOOTH);
        assertClears("updateHtcConfig", "HTC Sensation XE with Beats Audio Z715e", BLUETOOTH);
        assertClears("updateMotorolaConfig", "ME860", "isNeedAddViewBeforeFlashLight");
        assertClears("updateMotorolaConfig", "XT883", "isNotSetTypeForSurfaceHolderInFlashLight");
        assertClears("updateZteConfig", "ZTE-T U960s", BLUETOOTH, FLASH_LIGHT);
        assertClears("updateZteConfig", "ZTE N880E", DEVELOPMENT);
        assertClears("updateMeizuConfig", "M040", "isSupportSetVibrateMode");
        assertClears("updateAlpsConfig", "R805", DEVELOPMENT, DATA_SWITCH, DATA_STATE);
        assertClears("updateAlpsConfig", "U701", DATA_SWITCH, DATA_STATE);
        assertClears("updateK_TouchConfig", "K-Touch W619", BLUETOOTH);
        assertClears("updateYulongConfig", "8020", "isDefaultgetNumberOfCamerasSuccess");
        assertClears("updateYulongConfig", "Coolpad W706", FLASH_LIGHT);
        assertClears("updateLenovoConfig", "Lenovo A820t", BLUETOOTH);
        assertClears("updateLenovoConfig", "Lenovo P700", FLASH_LIGHT);
        assertClears("updateBBKConfig", "vivo X1St", "isSupportAirplaneModeSetting");
        assertClears("updateBBKConfig", "vivo X3t", "isNotNeedStartPreviewAtFirst");
        assertClears("updateBBKConfig", "vivo S7", "isNotSupportButHasFlashLight");
        assertClears("updateGioneeConfig", "GN100", DEVELOPMENT, DATA_SWITCH);
    }

    @Test
    public void unlistedNullAndUnknownVendorModelsChangeNothing() throws Exception {
        // This list also covers updaters with no listed model in the test above, such as
        // updateXiaomiConfig and updateOtherPhoneConfig.
        List<String> updates = Arrays.asList("updateSamSungConfig", "updateHtcConfig", "updateMotorolaConfig",
                "updateHuaWeiConfig", "updateZteConfig", "updateHisenseConfig", "updateXiaomiConfig", "updateMeizuConfig",
                "updateAlpsConfig", "updateK_TouchConfig", "updateYulongConfig", "updateLenovoConfig", "updateBBKConfig",
                "updateGioneeConfig", "updateOtherPhoneConfig");
        for (String update : updates) {
            // GT-S5570. differs from a listed model only by a trailing dot, so any match that is
            // not exact would fail here; null must leave every flag set without throwing.
            for (String model : new String[] { "GT-I9300", "GT-S5570.", null, "U8812D", "MI 2S" }) {
                assertEquals(update + " " + model, Collections.emptySet(), clearedBy(update, model));
            }
        }
    }
}
