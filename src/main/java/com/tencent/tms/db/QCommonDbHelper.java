/*
 * Stores statistics rows in one SQLite database with one table per stat type. getUri turns a type
 * index into a content Uri whose last path segment is the table name. insert, query and delete map
 * that Uri back to its table through getTable before calling SQLite. Every caller shares one
 * helper, which getDbHelper builds once on the application context.
 */
package com.tencent.tms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local statistics database: table type 0 holds normal statistics and type 1 operations
 * statistics. Each operation works on the table that its Uri (from getUri) names.
 */
public class QCommonDbHelper extends SQLiteOpenHelper {
	public static final String AUTHORITY = "com.tencent.tms.qcommon";
	private static final String DB_NAME = "qcommon.db";
	private static final int DB_VERSION = 1;
	/**
	 * The index is the stat type: 0 maps to user_stat and 1 to user_stat_opt. getUri with any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] STAT_TABLES = { "user_stat", "user_stat_opt" };
	private static QCommonDbHelper sDbHelper;

	private QCommonDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized QCommonDbHelper getDbHelper(Context context) {
		if (sDbHelper == null) {
			// The application context keeps the process-wide singleton from holding on to
			// whichever Activity or Service called first.
			sDbHelper = new QCommonDbHelper(context.getApplicationContext());
		}
		return sDbHelper;
	}

	public static Uri getUri(int type) {
		return Uri.parse("content://" + AUTHORITY + "/" + STAT_TABLES[type]);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : STAT_TABLES) {
			// Both tables share one schema. id grows with each insert, so sorting by id gives
			// insertion order.
			db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, stat_key TEXT, stat_value TEXT, "
					+ "stat_data_type TEXT, stat_module_version TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(Uri uri, ContentValues values) {
		return getWritableDatabase().insert(getTable(uri), null, values);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	private static String getTable(Uri uri) {
		String table = uri.getLastPathSegment();
		for (String statTable : STAT_TABLES) {
			if (statTable.equals(table)) {
				return statTable;
			}
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}
}
