/*
 * Tests DetectorUtils against a content provider registered under the telephony authority.
 * TelephonyProvider answers queries from an in-memory SQLite database whose table is named by the
 * URI's last path segment, and tests fill those tables by writing straight to its db field. Each
 * DetectorUtils call reads through the app's content resolver and maps what it finds to a
 * ResultCode or a row _id.
 */
package com.tencent.tms.qlauncher.sim;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectorUtilsTest {
    private static final Uri MESSAGES = Uri.parse("content://telephony/messages");
    private static final Uri EMPTY = Uri.parse("content://telephony/empty");
    private Application app;
    private TelephonyProvider provider;

    /** A phone's telephony provider: each path names a table of an in-memory database. */
    public static class TelephonyProvider extends ContentProvider {
        /**
         * Package-visible so the test helper can insert rows directly; the provider's own insert
         * stores nothing.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens a database that lives only in memory, so each set-up starts with
            // three empty tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE siminfo (_id INTEGER PRIMARY KEY, slot INTEGER, icc_id TEXT)");
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, sim_id TEXT)");
            db.execSQL("CREATE TABLE empty (_id INTEGER PRIMARY KEY, sim_id TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
    }

    private void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in column, value pairs; values are stored as strings and null stays null.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        }
        provider.db.insert(table, null, values);
    }

    @Test
    public void detectFieldAndHasFieldReadTheMessageStore() {
        insert("messages", "sim_id", null);
        insert("messages", "sim_id", "3");
        insert("messages", "sim_id", "2");

        // Stored sim_id values are null, 3 and 2; with 1 and 2 the call succeeds, while 5 and null
        // gives FAIL even though one row holds null.
        assertEquals(ResultCode.RESULT_SUCCESS, DetectorUtils.detectField(app, MESSAGES, "sim_id", "1", "2"));
        assertEquals(ResultCode.RESULT_FAIL, DetectorUtils.detectField(app, MESSAGES, "sim_id", "5", null));
        // A column the table lacks gives FAIL rather than an exception.
        assertEquals(ResultCode.RESULT_FAIL, DetectorUtils.detectField(app, MESSAGES, "phone_type", "1", "2"));
        // An empty table and a URI with no provider both give NO_DATA.
        assertEquals(ResultCode.RESULT_NO_DATA, DetectorUtils.detectField(app, EMPTY, "sim_id", "1", "2"));
        assertEquals(ResultCode.RESULT_NO_DATA, DetectorUtils.detectField(app, Uri.parse("content://sms"), "sim_id", "1", "2"));

        // hasField only checks the column, so an empty table still succeeds; with no provider it
        // gives FAIL, unlike detectField.
        assertEquals(ResultCode.RESULT_SUCCESS, DetectorUtils.hasField(app, EMPTY, "sim_id"));
        assertEquals(ResultCode.RESULT_FAIL, DetectorUtils.hasField(app, MESSAGES, "phone_type"));
        assertEquals(ResultCode.RESULT_FAIL, DetectorUtils.hasField(app, Uri.parse("content://sms"), "sim_id"));
    }

    @Test
    public void simInfoIdsAreFoundBySlotAndByIccId() {
        // With no siminfo rows the lookup returns -1.
        assertEquals(-1, DetectorUtils.get_idInDBBySimIndex(app, 0));
        insert("siminfo", "_id", 1, "slot", 0, "icc_id", "89860000000000000001");
        insert("siminfo", "_id", 2, "slot", 1, "icc_id", "89860000000000000002");

        assertEquals(1, DetectorUtils.get_idInDBBySimIndex(app, 0));
        assertEquals(2, DetectorUtils.get_idInDBBySimIndex(app, 1));
        assertEquals(-1, DetectorUtils.get_idInDBBySimIndex(app, 2));
        assertEquals(2, DetectorUtils.get_idInDBBySimIccId(app, "89860000000000000002"));
        assertEquals(-1, DetectorUtils.get_idInDBBySimIccId(app, "89860000000000000009"));

        // The row with slot -1 is then returned for index 0 ahead of the slot 0 row with _id 1.
        insert("siminfo", "_id", 3, "slot", -1, "icc_id", "89860000000000000003");
        assertEquals(3, DetectorUtils.get_idInDBBySimIndex(app, 0));
    }
}
