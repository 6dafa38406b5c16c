/*
 * Tests RemoteUtil under Robolectric. It checks the network test against the shadow
 * ConnectivityManager's active network, the app settings with QubeRemoteConstants blanked, and the
 * Chinese-locale check on contexts built from a copy of the app configuration.
 */
package com.tencent.tms.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RemoteUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkIsConnectedOnlyWithAConnectedActiveNetwork() {
        // Robolectric starts with a connected active network, so the check passes before the
        // shadow is changed.
        assertTrue(RemoteUtil.isNetWorkConnected(app));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // This network exists and is marked available (the true argument) but is DISCONNECTED, and
        // it must give false. So the check depends on the connected state, not just on there being
        // an active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(RemoteUtil.isNetWorkConnected(app));
        // Having no active network at all, and then passing a null context, both give false rather
        // than an exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(RemoteUtil.isNetWorkConnected(app));
        assertFalse(RemoteUtil.isNetWorkConnected(null));
    }

    @Test
    public void appSettingsComeFromTheConfigClass() {
        // All four constants are blanked. The getters are still expected to return fixed package,
        // key and channel values, and the process name is expected to be the app's own package
        // name.
        QubeRemoteConstants.APP_PACKAGE_NAME_DB = "";
        QubeRemoteConstants.APP_KEY = "";
        QubeRemoteConstants.APP_CHANNEL = "";
        QubeRemoteConstants.PROCESSNAME = "";
        assertEquals("com.tencent.tms", RemoteUtil.getAppPackageName());
        assertEquals("tms_engine", RemoteUtil.getAppKey());
        assertEquals("10000", RemoteUtil.getChannel());
        assertEquals(app.getPackageName(), RemoteUtil.getProcessName());
        assertEquals("com.tencent.tms:tcm_service", QubeRemoteConstants.REMOTE_PROCESS_NAME);
    }

    @Test
    public void chineseLocalesAreTheDefault() {
        // Both the mainland China and Taiwan locales count as Chinese; the US locale does not.
        assertTrue(RemoteUtil.isCHDefaultLocale(withLocale(Locale.CHINA)));
        assertTrue(RemoteUtil.isCHDefaultLocale(withLocale(Locale.TAIWAN)));
        assertFalse(RemoteUtil.isCHDefaultLocale(withLocale(Locale.US)));
    }

    private android.content.Context withLocale(Locale locale) {
        // Copies the app configuration so setLocale changes only the new context, not the
        // application's own resources.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(locale);
        return app.createConfigurationContext(configuration);
    }
}
