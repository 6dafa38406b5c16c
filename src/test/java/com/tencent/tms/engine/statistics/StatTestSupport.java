/*
 * Gives each test helpers to seed and read the two stat tables through QCommonDbHelper, read the
 * events written to the upload file, list the stat actions that started the service, and set the
 * Wi-Fi state on the ConnectivityManager shadow. AsyncTask work goes to an executor that only
 * queues it, and tests choose when it runs with drain or runOneTask. Set-up resets every static
 * the statistics code keeps; tear-down clears the manager's pending messages.
 */
package com.tencent.tms.engine.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.beacon.event.UserAction;
import com.tencent.tms.db.QCommonDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared set-up for the statistics tests: fresh singletons, Wi-Fi off, and AsyncTasks that run
 * only when drain() says so, so that no test depends on thread timing. drain() never moves the
 * clock, so the manager's 10 s kill timer (System.exit) can't fire.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StatTestSupport {
    /**
     * These must equal the manager's own codes for the kill and operations-report messages. Tests
     * see them only through mHandler.hasMessages.
     */
    static final int MSG_KILL_PROCESS = 101;
    static final int MSG_REPORT_OPT = 103;

    protected Application app;
    /**
     * Synchronized because tasks may be submitted from any thread; drain copies and clears the
     * list under the same lock.
     */
    private final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());

    @Before
    public void setUpStatistics() {
        app = RuntimeEnvironment.getApplication();
        // An executor that only queues makes execute() return at once, and the task then waits for
        // drain or runOneTask.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Statics survive between tests in one JVM. Resetting them gives each test a fresh
        // manager, a database helper bound to this test's application, and first-report state
        // again.
        UserStatAction.destory();
        ReflectionHelpers.setStaticField(UserStatAction.class, "isFirstReport", true);
        ReflectionHelpers.setStaticField(UserStatAction.class, "isSetUserId", false);
        ReflectionHelpers.setStaticField(UserStatActionManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(QCommonDbHelper.class, "sDbHelper", null);
        UserAction.onAppExited();
        setWifi(false);
    }

    @After
    public void tearDownStatistics() {
        UserStatActionManager manager = ReflectionHelpers.getStaticField(UserStatActionManager.class, "mInstance");
        if (manager != null) {
            // Removing every pending message keeps a kill or report message from one test from
            // firing during a later test.
            manager.mHandler.removeCallbacksAndMessages(null);
        }
        UserStatAction.destory();
        // Restores the default executor for other test classes.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Runs what the loopers and the queued AsyncTasks hold now, until nothing is left. */
    protected void drain() {
        // Each round idles every looper and then runs the tasks queued so far. Since tasks can
        // post messages or queue more tasks, rounds repeat until one finds no tasks. After 50
        // rounds the test fails instead of hanging.
        for (int round = 0; round < 50; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            List<Runnable> batch;
            synchronized (tasks) {
                // The copy is taken and the list cleared under the lock, and the tasks then run
                // outside it. Work they queue joins the next batch without a
                // ConcurrentModificationException.
                batch = new ArrayList<Runnable>(tasks);
                tasks.clear();
            }
            if (batch.isEmpty()) {
                return;
            }
            for (Runnable task : batch) {
                task.run();
            }
        }
        throw new AssertionError("background work does not settle");
    }

    /** Runs the oldest queued AsyncTask alone. */
    protected void runOneTask() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped so that messages posted there, such as a follow-up
            // report, stay pending and visible to hasMessages.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // Throws IndexOutOfBoundsException when no task is queued.
        tasks.remove(0).run();
    }

    protected void setWifi(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The same NetworkInfo becomes the Wi-Fi entry and, when connected, the active network.
        // When disconnecting, the active network is left as it was.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    protected void insertRow(int type, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("stat_key", key);
        cv.put("stat_value", value);
        // Every seeded row is typed sDataTypeCount, which is why expected uploads read
        // sDateType=sDataTypeCount. stat_module_version is left null.
        cv.put("stat_data_type", "sDataTypeCount");
        QCommonDbHelper.getDbHelper(app).insert(QCommonDbHelper.getUri(type), cv);
    }

    /** Each row of a stat table as "key|value|data type|version". */
    protected List<String> rows(int type) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = QCommonDbHelper.getDbHelper(app).query(QCommonDbHelper.getUri(type),
                new String[] { "stat_key", "stat_value", "stat_data_type", "stat_module_version" }, null, null, "id ASC");
        while (cursor.moveToNext()) {
            // getString on a NULL column gives null, so an unset version prints as "null".
            rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
        }
        cursor.close();
        return rows;
    }

    /** The events that the analytics stand-in received. */
    protected List<String> uploadedEvents() throws Exception {
        File file = new File(app.getFilesDir(), UserAction.EVENT_FILE);
        // A missing file means nothing has been uploaded yet. Each line is one event.
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** The stat actions of the services started since the last call. */
    protected List<Integer> startedStatActions() {
        List<Integer> actions = new ArrayList<Integer>();
        Intent intent;
        // getNextStartedService consumes the intents it returns, so the next call sees only newer
        // starts.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (QubeStatService.class.getName().equals(intent.getComponent().getClassName())) {
                // -1 marks a service start that carried no action extra.
                actions.add(intent.getIntExtra(UserStatActionManager.EXTRES_STAT_ACTION, -1));
            }
        }
        return actions;
    }
}
