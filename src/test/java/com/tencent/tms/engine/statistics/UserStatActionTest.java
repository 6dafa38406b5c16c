/*
 * Exercises the static UserStatAction facade end to end: events are kept only between init and
 * destory, count, state and flow events land in table 0 while operation flows land in table 1, and
 * ready-report checks start an upload depending on Wi-Fi, time since the stored report time and
 * the row count. Each step queues work that drain() runs before results are read through rows(n),
 * written as key|value|type|extra, and through startedStatActions(). The assertions rely on
 * startedStatActions returning only the actions started since its previous call, since an empty
 * list is expected right after a non-empty one.
 */
package com.tencent.tms.engine.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.tms.remote.StatKeyCode;
import com.tencent.tms.remote.utils.QubeRemoteConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class UserStatActionTest extends StatTestSupport {

    @Test
    public void recordsEachKindOfEventAfterInitOnly() {
        // Sent before init, so the expected rows below leave it out.
        UserStatAction.triggerUserActionCntByWifi("before_init");
        drain();

        UserStatAction.init(app);
        // With no count given, the stored value is 1, as the first expected row shows.
        UserStatAction.triggerUserActionCntByWifi("count");
        UserStatAction.triggerUserActionCntByWifi("count_value", 7);
        // The trailing string becomes the fourth field; calls without it store the text null
        // there.
        UserStatAction.triggerUserActionCntByWifi("count_version", 3, "aplus");
        UserStatAction.triggerUserStateNewByWifi("state", "on");
        UserStatAction.triggerUserFlowListByWifi("flow", "[{\"v\":1,\"f\":\"a0\"}]", "zplus");
        drain();

        // After destory the facade drops events, so the after_destory state never appears in
        // either table.
        UserStatAction.destory();
        UserStatAction.triggerUserStateNewByWifi("after_destory", "off");
        drain();

        assertEquals(Arrays.asList("count|1|sDataTypeCount|null", "count_value|7|sDataTypeCount|null",
                "count_version|3|sDataTypeCount|aplus", "state|on|sDataTypeState|null",
                "flow|[{\"v\":1,\"f\":\"a0\"}]|sDataTypeFlow|zplus"), rows(0));
        // None of these five kinds of event reach table 1.
        assertEquals(Collections.emptyList(), rows(1));
    }

    @Test
    public void operationsEventGoesToTableOneAndStartsTheUploadOnWifiOnly() {
        UserStatAction.init(app);
        // Stored even without Wi-Fi; only the upload waits for it.
        UserStatAction.triggerUserOptFlowListByWifi("opt_mobile", "a");
        drain();
        assertEquals(Collections.emptyList(), startedStatActions());

        setWifi(true);
        // Both operation rows are now pending, yet a single REPORT_STAT_ACTION_OPT start is
        // asserted.
        UserStatAction.triggerUserOptFlowListByWifi("opt_wifi", "b", "aplus");
        drain();

        assertEquals(Arrays.asList("opt_mobile|a|sDataTypeFlow|null", "opt_wifi|b|sDataTypeFlow|aplus"), rows(1));
        assertEquals(Collections.emptyList(), rows(0));
        assertEquals(Collections.singletonList(UserStatActionManager.REPORT_STAT_ACTION_OPT), startedStatActions());
    }

    @Test
    public void readyReportSchedulesTheFirstReportAndStoresTheReportTime() {
        UserStatAction.init(app);
        setWifi(true);
        // The first check stores the report time at once but delays the upload, so nothing has
        // started right after drain.
        UserStatAction.triggerReadyReport(app);
        drain();

        assertNotEquals(0L, UserStatActionManager.getReportTime(app));
        assertEquals(Collections.emptyList(), startedStatActions());
        // Running the main looper two minutes ahead releases the delayed start, so the delay is at
        // most two minutes.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList(UserStatActionManager.REPORT_STAT_ACTION_TYPE), startedStatActions());

        // A second call within 4 hours and with few rows asks for nothing more.
        UserStatAction.triggerReadyReport(app);
        drain();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.emptyList(), startedStatActions());
    }

    @Test
    public void readyReportAsksForAReportAfterFourHoursOrAThousandRows() {
        UserStatAction.init(app);
        setWifi(true);
        // Marking the first report as done skips the delayed first-report path seen in the
        // previous test, so the start happens right after drain.
        UserStatActionManager.setFirstReport(app);
        // Back-dates report_time by exactly FOUR_HOUR, so an age equal to four hours already
        // counts as due.
        app.getSharedPreferences("common_pref", 0).edit()
                .putLong("report_time", System.currentTimeMillis() - QubeRemoteConstants.FOUR_HOUR).commit();
        UserStatAction.triggerReadyReport(app);
        drain();
        assertEquals(Collections.singletonList(UserStatActionManager.REPORT_STAT_ACTION_TYPE), startedStatActions());

        // Resetting the time to now leaves the row count as the only trigger.
        UserStatActionManager.setReportTime(app);
        // 999 rows are one short of the 1000 needed; the single insert after the check reaches it.
        for (int i = 0; i < 999; i++) {
            insertRow(0, "row" + i, "1");
        }
        UserStatAction.triggerReadyReport(app);
        drain();
        assertEquals(Collections.emptyList(), startedStatActions());

        insertRow(0, "row999", "1");
        UserStatAction.triggerReadyReport(app);
        drain();
        assertEquals(Collections.singletonList(UserStatActionManager.REPORT_STAT_ACTION_TYPE), startedStatActions());

        // Without Wi-Fi the check stops before it counts.
        setWifi(false);
        UserStatAction.triggerReadyReport(app);
        drain();
        assertEquals(Collections.emptyList(), startedStatActions());

        // immediatelyReport starts the upload without drain and without Wi-Fi.
        UserStatAction.immediatelyReport(app);
        assertEquals(Collections.singletonList(UserStatActionManager.REPORT_STAT_ACTION_TYPE), startedStatActions());
    }

    @Test
    public void caughtExceptionIsSavedWithTheUserLogAsExtraMessage() throws Exception {
        // Before init the exception is not stored, so the count stays 0.
        UserStatAction.handleCatchException(new IllegalStateException("before init"), "early", null);
        assertEquals(0, UserStatAction.countExceptionDatas(app));

        UserStatAction.init(app);
        UserLogRecorder recorder = UserLogRecorder.getInstance();
        // The log keeps the 100 newest entries: 1 + 99 + 3 = 103 are recorded here, so oldest
        // entry, Launcher0 and Launcher1 drop out and the first kept line ends with Launcher2.
        recorder.recordLog("oldest entry");
        for (int i = 0; i < 99; i++) {
            recorder.recordActivityResume("Launcher" + i);
        }
        recorder.recordActivityPause("Launcher98");
        recorder.recordAddView("folder");
        recorder.recordRemoveView("widget");
        String log = recorder.getLog();
        // substring(2) skips two leading characters before the first entry.
        String[] lines = log.substring(2).split("\n");
        assertEquals(100, lines.length);
        assertTrue(lines[0].endsWith(" r:Launcher2"));
        assertTrue(lines[99].endsWith("     r:widget"));

        UserStatAction.handleCatchException(new IllegalStateException("bad state"), "while testing", null);
        assertEquals(1, UserStatAction.countExceptionDatas(app));
        File[] records = new File(app.getFilesDir(), CrashReport.RECORD_DIR).listFiles();
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        // The record wraps the caught exception in a RuntimeException whose message starts with
        // FLG_RQD_CATCHED_EXCEPTION and keeps the original as its cause.
        assertTrue(record.startsWith("exception: java.lang.RuntimeException: " + UserStatAction.FLG_RQD_CATCHED_EXCEPTION));
        assertTrue(record.contains("Caused by: java.lang.IllegalStateException: bad state"));
        assertTrue(record.contains("\nmessage: while testing\n"));
        // The extra field holds exactly the log captured above, since nothing was recorded between
        // getLog and the save.
        assertTrue(record.contains("\nextra: " + log + "\n"));

        UserStatAction.destory();
        UserStatAction.handleCatchException(new IllegalStateException("after destory"), "late", null);
        // After destory nothing more is saved, so the count stays 1.
        assertEquals(1, UserStatAction.countExceptionDatas(app));
    }

    @Test
    public void deviceStatusIsRecordedAsAFlowRow() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512 MiB is 536870912 bytes; the row stores it as 524288, the same amount in KiB.
        memoryInfo.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        UserStatAction.init(app);

        assertTrue(GlobalStatManager.getInstance().saveDevStatus(app));
        drain();

        assertEquals(1, rows(0).size());
        String[] row = rows(0).get(0).split("\\|");
        assertEquals(StatKeyCode.DEVICE_MEMORY_STATUS, row[0]);
        // The first field is any positive number, the second the available memory, then a literal
        // underscore.
        assertTrue(row[1], row[1].matches("0:[1-9]\\d*/1:524288/_"));
        assertEquals("sDataTypeFlow", row[2]);
    }

    @Test
    public void wifiComingUpStartsTheReadyReportCheckInTheRemoteProcessOnly() {
        UserStatAction.init(app);
        setWifi(true);
        // In the default process this connectivity change does not run the check, so no report
        // time is stored.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drain();
        assertEquals(0L, UserStatActionManager.getReportTime(app));

        // destory first, so the following init runs again under the remote process name.
        UserStatAction.destory();
        setWifi(false);
        QubeRemoteConstants.PROCESSNAME = QubeRemoteConstants.REMOTE_PROCESS_NAME;
        try {
            UserStatAction.init(app);
            setWifi(true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            drain();
        } finally {
            // The finally block puts the static back even if a step throws, so later tests do not
            // run under the remote process name.
            QubeRemoteConstants.PROCESSNAME = "";
        }
        // Only under the remote process name does the Wi-Fi broadcast lead to a stored report
        // time.
        assertNotEquals(0L, UserStatActionManager.getReportTime(app));
    }
}
