/*
 * Tests QubeDisplayManager under Robolectric. Each case switches the emulated screen with resource
 * qualifiers, then checks the sizes, densities, rotation, resource rewriting and status-bar window
 * flags the manager reports. Two static fields of the manager are reset by reflection before every
 * test and again each time onScreen changes the screen, and a new instance is then taken from
 * getInstance with the application as context. Several cases compare the instance's values with
 * the static density helpers, which take the same context. The status-bar test also sets the
 * public static PublicDeviceUtils.isMx3 flag and clears it in a finally block.
 */
package com.tencent.tms.qube.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.tms.utils.PublicDeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QubeDisplayManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets before every test as well as in onScreen, so no test relies on what an earlier
        // one left in the manager's static fields.
        resetDisplay();
    }

    private void resetDisplay() {
        // The fields are found by name at run time, so renaming either field in QubeDisplayManager
        // still compiles but makes this call throw.
        ReflectionHelpers.setStaticField(QubeDisplayManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(QubeDisplayManager.class, "sAdaptedDensity", 0f);
    }

    private QubeDisplayManager onScreen(String qualifiers) {
        // The qualifiers are applied before the reset and getInstance, so the instance is obtained
        // only after the new screen configuration is current.
        RuntimeEnvironment.setQualifiers(qualifiers);
        resetDisplay();
        return QubeDisplayManager.getInstance(app);
    }

    /**
     * Each row holds the qualifiers, the pixel width and height, the expected instance density and
     * dpi, and then the density the static helpers should give. In w540dp-h960dp-mdpi the mdpi
     * density of 1 is expected back as 1.5 with dpi 240. In the landscape w960dp-h540dp-mdpi row
     * the instance reports 2 and 320, but the static helpers report 1.5, the same as the portrait
     * row whose width is the shorter side 540.
     */
    @Test
    public void metricsFollowTheScreenWithDensityRaisedToItsWidthBucket() {
        // qualifiers, width, height, adapted density and dpi, density taken on the shorter side
        Object[][] screens = {
                { "w320dp-h480dp-mdpi", 320, 480, 1f, 160, 1f },
                { "w540dp-h960dp-mdpi", 540, 960, 1.5f, 240, 1.5f },
                { "w360dp-h640dp-xhdpi", 720, 1280, 2f, 320, 2f },
                { "w960dp-h540dp-mdpi", 960, 540, 2f, 320, 1.5f },
                { "w360dp-h640dp-xxhdpi", 1080, 1920, 3f, 480, 3f },
                { "w411dp-h731dp-xxxhdpi", 1644, 2924, 4f, 480, 4f },
        };
        for (Object[] screen : screens) {
            QubeDisplayManager display = onScreen((String) screen[0]);
            // The qualifier string is passed as each assertion's message, so a failure names the
            // row it came from.
            String name = (String) screen[0];
            // The cell is an Integer, so this resolves to the Object overload and passes only if
            // the boxed int returned equals it.
            assertEquals(name, screen[1], display.getScreenWidth());
            assertEquals(name, screen[2], display.getScreenHeight());
            // The Float and Integer casts unbox the cells so the delta overload compares numbers,
            // and a delta of 0 demands exact equality.
            assertEquals(name, (Float) screen[3], display.getScreenDensity(), 0f);
            assertEquals(name, (Integer) screen[4], display.getScreenDensityDpi(), 0f);
            assertEquals(name, (Float) screen[5], QubeDisplayManager.getAdaptedDensity(app), 0f);
            // The expected dpi is 160 per density unit, so 1.5 gives 240 and 4 gives 640.
            assertEquals(name, 160 * (Float) screen[5], QubeDisplayManager.getAdaptedDensityDpi(app), 0f);
            assertEquals(name, display.getScreenWidth(), display.getDrawingWidth());
            assertTrue(name, display.getStatusbarHeight() > 0);
            // The drawing height is the screen height less the status bar, for example 480 minus
            // whatever positive status-bar height the emulated device reports.
            assertEquals(name, display.getScreenHeight() - display.getStatusbarHeight(), display.getDrawingHeight());
            // Real height may equal the screen height here; it must only never be smaller.
            assertTrue(name, display.getRealScreenHeight() >= display.getScreenHeight());
        }
    }

    /**
     * The instance method is expected to differ from the static helper on the same screens. It
     * gives 2 rather than 1.5 for the landscape 960-wide mdpi screen and 3 rather than 4 for the
     * 411-wide xxxhdpi screen, while the 320-wide mdpi screen stays at 1.
     */
    @Test
    public void adaptedDensityOfTheInstanceUsesTheCurrentWidthAndKeepsTheBucket() {
        assertEquals(2f, onScreen("w960dp-h540dp-mdpi").getAdaptedDensity(), 0f);
        assertEquals(1f, onScreen("w320dp-h480dp-mdpi").getAdaptedDensity(), 0f);
        assertEquals(3f, onScreen("w411dp-h731dp-xxxhdpi").getAdaptedDensity(), 0f);
    }

    @Test
    public void screenSizeAndRotation() {
        QubeDisplayManager display = onScreen("w360dp-h640dp-xhdpi");
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The diagonal in inches is built from 720, the 360dp width at xhdpi (2x), and the real
        // height, each divided by its axis dpi. The next line rounds it to one decimal, so 5.04
        // becomes round(50.4) = 50 and then 5.0.
        double inches = Math.sqrt(Math.pow(720 / dm.xdpi, 2) + Math.pow(display.getRealScreenHeight() / dm.ydpi, 2));
        assertEquals(Math.round(inches * 10) / 10.0, display.getScreenSize(), 0);

        assertEquals(Surface.ROTATION_0, display.getScreenRotation());
        // The same instance is expected to report the new rotation after the shadow display is
        // rotated, so the test requires rotation to be read on each call rather than fixed when
        // the instance is made.
        shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Surface.ROTATION_90, display.getScreenRotation());
    }

    @Test
    public void adaptResourcesRewritesMetricsOnlyWhenTheyDiffer() {
        onScreen("w540dp-h960dp-mdpi");
        // A new Resources reset to default metrics differs from the adapted 1.5 of the 540-wide
        // screen, so the first adaptResources call has something to change.
        Resources resources = new Resources(app.getAssets(), new DisplayMetrics(), new Configuration());
        resources.getDisplayMetrics().setToDefaults();

        // A true result means the metrics were rewritten: density, scaledDensity and densityDpi
        // all take the adapted 1.5 and 240.
        assertTrue(QubeDisplayManager.adaptResources(resources, app));
        assertEquals(1.5f, resources.getDisplayMetrics().density, 0f);
        assertEquals(1.5f, resources.getDisplayMetrics().scaledDensity, 0f);
        assertEquals(240, resources.getDisplayMetrics().densityDpi);
        // A second call finds the metrics already equal and reports false; null resources also
        // give false rather than an exception.
        assertFalse(QubeDisplayManager.adaptResources(resources, app));
        assertFalse(QubeDisplayManager.adaptResources(null, app));
    }

    @Test
    public void statusBarIsHiddenAndShownThroughWindowFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QubeDisplayManager display = QubeDisplayManager.getInstance(activity);
        // Mask over the two flags that decide full screen; each flag check below looks only at
        // these bits.
        int fullScreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

        display.hideStatusBar(activity);
        assertTrue(display.isWindowFullScreen(activity));
        // Hiding leaves FLAG_FULLSCREEN set and FORCE_NOT_FULLSCREEN clear.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, activity.getWindow().getAttributes().flags & fullScreenFlags);
        display.showStatusBar(activity);
        assertFalse(display.isWindowFullScreen(activity));
        // Showing is expected to leave both bits set, and isWindowFullScreen still reports false
        // with that combination.
        assertEquals(fullScreenFlags, activity.getWindow().getAttributes().flags & fullScreenFlags);

        // With isMx3 set, a new activity that already carries FORCE_NOT_FULLSCREEN is used. The
        // display was obtained from the first activity, but each call acts on the activity it is
        // given.
        PublicDeviceUtils.isMx3 = true;
        try {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            display.hideStatusBar(activity);
            assertTrue(display.isWindowFullScreen(activity));
            display.showStatusBar(activity);
            assertFalse(display.isWindowFullScreen(activity));
            int layoutFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            // After showing on this path, LAYOUT_IN_SCREEN is the only one left set among
            // FULLSCREEN, LAYOUT_IN_SCREEN and LAYOUT_INSET_DECOR.
            assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, activity.getWindow().getAttributes().flags & layoutFlags);
        } finally {
            // Cleared in finally so a failed assertion does not leave the static flag set for
            // later tests.
            PublicDeviceUtils.isMx3 = false;
        }
    }
}
