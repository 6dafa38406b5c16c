/*
 * Drives the statistics service through Robolectric: it seeds the stat tables, sends report or
 * open/close actions as service intents, and settles background work with drain. The tests check
 * what reached the upload file, what stayed in the tables, and which handler messages are pending.
 * Together they cover a report on Wi-Fi, a report held back until Wi-Fi returns, an operations
 * report that queues a follow-up pass, closing and reopening all statistics, and the delayed QIMEI
 * fetch that becomes the crash user id.
 */
package com.tencent.tms.engine.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QubeStatServiceTest extends StatTestSupport {

    private ServiceController<QubeStatService> service;

    /**
     * create() runs the service's onCreate. drain then settles any start-up work before the
     * singleton manager is read.
     */
    private UserStatActionManager startService() {
        service = Robolectric.buildService(QubeStatService.class).create();
        drain();
        return UserStatActionManager.getInstance();
    }

    private void send(int action) {
        // Delivers the action to onStartCommand under EXTRES_STAT_ACTION, with flags 0 and start
        // id 1.
        service.withIntent(new Intent().putExtra(UserStatActionManager.EXTRES_STAT_ACTION, action)).startCommand(0, 1);
    }

    /**
     * Idles only the main looper, where the broadcast is delivered, so the new Wi-Fi state is
     * seen. Queued AsyncTasks stay queued.
     */
    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void reportSendsTheRowsOnWifiAndDeletesThem() throws Exception {
        setWifi(true);
        // One row is seeded straight into table 0 and one flow event is recorded through the API.
        // Both must appear in a single upload, in that order.
        insertRow(0, "first", "1");
        UserStatAction.init(app);
        UserStatAction.triggerUserFlowListByWifi("second", "[]", "aplus");
        drain();
        UserStatActionManager manager = startService();

        send(UserStatActionManager.REPORT_STAT_ACTION_TYPE);
        drain();

        assertEquals(Arrays.asList("first {sDataValue=1, sDateType=sDataTypeCount}",
                "second {sDataValue=[], sDateType=sDataTypeFlow, sMDataVersion=aplus}"), uploadedEvents());
        assertEquals(Collections.emptyList(), rows(0));
        // After a successful report the report time is stored, the first-report flag clears,
        // ACTION_UPLOAD is the latest broadcast, and the kill timer is armed. drain never moves
        // the clock, so the timer stays pending.
        assertNotEquals(0L, UserStatActionManager.getReportTime(app));
        assertFalse(UserStatActionManager.getFirstReport(app));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(UserStatActionManager.ACTION_UPLOAD, broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(manager.mHandler.hasMessages(MSG_KILL_PROCESS));
    }

    @Test
    public void reportWithoutWifiKeepsTheRowsAndALaterReportOnWifiSendsThem() throws Exception {
        insertRow(0, "kept", "1");
        insertRow(1, "kept opt", "1");
        UserStatActionManager manager = startService();

        send(UserStatActionManager.REPORT_STAT_ACTION_TYPE);
        drain();
        // Without Wi-Fi nothing is sent and nothing is deleted, yet the kill timer is armed all
        // the same.
        assertEquals(Collections.emptyList(), uploadedEvents());
        assertEquals(1, rows(0).size());
        assertTrue(manager.mHandler.hasMessages(MSG_KILL_PROCESS));
        send(UserStatActionManager.REPORT_STAT_ACTION_OPT);
        drain();
        assertEquals(1, rows(1).size());
        assertTrue(manager.mHandler.hasMessages(MSG_KILL_PROCESS));

        setWifi(true);
        // With Wi-Fi back, the type report sends only table 0. The operations row is not part of
        // this upload.
        connectivityChanged();
        send(UserStatActionManager.REPORT_STAT_ACTION_TYPE);
        drain();
        assertEquals(Collections.singletonList("kept {sDataValue=1, sDateType=sDataTypeCount}"), uploadedEvents());
        assertEquals(Collections.emptyList(), rows(0));
    }

    @Test
    public void operationsReportSendsTableOneAndQueuesAPassForARequestThatComesMeanwhile() throws Exception {
        setWifi(true);
        insertRow(1, "opt1", "1");
        UserStatActionManager manager = startService();

        // Two operations requests arrive before any task runs. runOneTask runs just the first
        // upload, after which a follow-up MSG_REPORT_OPT waits on the main looper and the kill
        // timer is not yet armed.
        send(UserStatActionManager.REPORT_STAT_ACTION_OPT);
        send(UserStatActionManager.REPORT_STAT_ACTION_OPT);
        runOneTask();
        assertEquals(Collections.singletonList("opt1 {sDataValue=1, sDateType=sDataTypeCount}"), uploadedEvents());
        assertTrue(manager.mHandler.hasMessages(MSG_REPORT_OPT));
        assertFalse(manager.mHandler.hasMessages(MSG_KILL_PROCESS));

        // A row inserted while the follow-up waits is picked up by it. Both rows end up sent,
        // table 1 ends up empty, and only then is the kill timer armed.
        insertRow(1, "opt2", "2");
        drain();
        assertEquals(Arrays.asList("opt1 {sDataValue=1, sDateType=sDataTypeCount}",
                "opt2 {sDataValue=2, sDateType=sDataTypeCount}"), uploadedEvents());
        assertEquals(Collections.emptyList(), rows(1));
        assertTrue(manager.mHandler.hasMessages(MSG_KILL_PROCESS));
    }

    @Test
    public void closingAllStatisticsStopsReportingUntilItIsOpenedAgain() throws Exception {
        setWifi(true);
        UserStatAction.init(app);
        UserStatActionManager manager = startService();
        // Lists the stat service as running, so code that looks for it among running services
        // finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, QubeStatService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // Closing everything leaves getCloseAll answering false. ANR monitoring stops, a caught
        // exception is not stored, and exactly one service start carries
        // OPEN_OR_CLOSE_STAT_ACTION_TYPE.
        UserStatAction.setCloseAll(app, true);
        drain();
        assertFalse(UserStatActionManager.getCloseAll(app));
        assertFalse(ANRReport.isMonitorRunning());
        UserStatAction.handleCatchException(new IllegalStateException(), "closed", null);
        assertEquals(0, UserStatAction.countExceptionDatas(app));
        assertEquals(Collections.singletonList(UserStatActionManager.OPEN_OR_CLOSE_STAT_ACTION_TYPE), startedStatActions());

        // Once the service has handled the close, a report on Wi-Fi sends nothing and the seeded
        // row stays.
        send(UserStatActionManager.OPEN_OR_CLOSE_STAT_ACTION_TYPE);
        insertRow(0, "closed", "1");
        send(UserStatActionManager.REPORT_STAT_ACTION_TYPE);
        drain();
        assertEquals(Collections.emptyList(), uploadedEvents());
        assertEquals(1, rows(0).size());

        // Reopening reverses each effect: getCloseAll answers true, monitoring runs, exceptions
        // are stored again, and another single open/close start is sent.
        UserStatAction.setCloseAll(app, false);
        drain();
        assertTrue(UserStatActionManager.getCloseAll(app));
        assertTrue(ANRReport.isMonitorRunning());
        UserStatAction.handleCatchException(new IllegalStateException(), "open", null);
        assertEquals(1, UserStatAction.countExceptionDatas(app));
        assertEquals(Collections.singletonList(UserStatActionManager.OPEN_OR_CLOSE_STAT_ACTION_TYPE), startedStatActions());

        // After the open reaches the service, the row held back while statistics were closed is
        // sent.
        send(UserStatActionManager.OPEN_OR_CLOSE_STAT_ACTION_TYPE);
        send(UserStatActionManager.REPORT_STAT_ACTION_TYPE);
        drain();
        assertEquals(Collections.singletonList("closed {sDataValue=1, sDateType=sDataTypeCount}"), uploadedEvents());
        manager.mHandler.removeMessages(MSG_KILL_PROCESS);
    }

    @Test
    public void qimeiIsFetchedFiveSecondsAfterStartAndBecomesTheCrashUserId() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        UserStatAction.init(app);
        startService();
        // Before the delay the stored QIMEI is empty, and getQIMEI falls back to the device id set
        // on the telephony shadow.
        assertEquals("", UserStatActionManager.getQImei(app));
        assertEquals("860000000000001", UserStatAction.getQIMEI(app));

        // Advancing the main looper 5 s fires the delayed fetch, and drain then runs the
        // background work it queued.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        drain();
        String qimei = UserStatActionManager.getQImei(app);
        // Checks only that the QIMEI is a non-empty alphanumeric token, not a particular value.
        assertTrue(qimei, qimei.matches("[0-9a-zA-Z]+"));
        assertEquals(qimei, UserStatAction.getQIMEI(app));

        UserStatAction.triggerUserActionCntByWifi("sets_user_id");
        UserStatAction.handleCatchException(new IllegalStateException(), "with user", null);
        // The record check reads the first file listed, so it relies on this test's record being
        // the file in the record directory.
        File[] records = new File(app.getFilesDir(), CrashReport.RECORD_DIR).listFiles();
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(record, record.endsWith("\nuser: " + qimei + "\n"));
    }
}
