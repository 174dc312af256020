/*
 * Each call runs table() first, which maps the URI through sURLMatcher to a code and uses that
 * code as an index into TABLES to pick the SQLite table. The call then goes to the database of the
 * single DatabaseHelper made in onCreate. Selections, arguments and sort order are handed to
 * SQLite as they are, so the callers pick the rows.
 */
package com.dalvevio.weswitch.network;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider of authority com.dalvevio.weswitch.network: the tables device (DeviceList.dev),
 * users (UserList.use) and timers (Alarm.Columns), one URI each. Cursors carry their URI as
 * notification URI, and every change notifies it.
 */
public class AlarmProvider extends ContentProvider {
	private static final String DATABASE_NAME = "devices.db";
	private static final int DATABASE_VERSION = 1;

	private static final int DEVICE = 1;
	private static final int USERS = 2;
	private static final int TIMERS = 3;
	/**
	 * Indexed by the matcher codes, so slot 0 stays null and each code must equal its table's
	 * position: DEVICE 1 is "device", USERS 2 is "users" and TIMERS 3 is "timers".
	 */
	private static final String[] TABLES = { null, "device", "users", "timers" };

	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("com.dalvevio.weswitch.network", "device", DEVICE);
		sURLMatcher.addURI("com.dalvevio.weswitch.network", "users", USERS);
		sURLMatcher.addURI("com.dalvevio.weswitch.network", "timers", TIMERS);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Equipment_list reads a null projection by index, so the device columns keep the
			// order of DeviceList.dev.DEVICE_QUERY_COLUMNS.
			db.execSQL("CREATE TABLE device (" + DeviceList.dev._ID + " INTEGER PRIMARY KEY, "
					+ DeviceList.dev.MAC + " TEXT, " + DeviceList.dev.NAME + " TEXT, "
					+ DeviceList.dev.ERR + " TEXT, " + DeviceList.dev.PIC + " TEXT, "
					+ DeviceList.dev.IP + " TEXT, " + DeviceList.dev.STATUS + " INTEGER, "
					+ DeviceList.dev.TYPE + " INTEGER, " + DeviceList.dev.LISHI + " INTEGER, "
					+ DeviceList.dev.ZAIXIAN + " INTEGER, " + DeviceList.dev.QUANXIAN
					+ " INTEGER, " + DeviceList.dev.LOCK + " TEXT, " + DeviceList.dev.ON_OFF
					+ " TEXT)");
			db.execSQL("CREATE TABLE users (" + UserList.use._ID + " INTEGER PRIMARY KEY, "
					+ UserList.use.MAC + " TEXT, " + UserList.use.NAME + " TEXT, "
					+ UserList.use.STATUS + " INTEGER, " + UserList.use.ISAUTHORITY + " INTEGER, "
					+ UserList.use.GRADE + " INTEGER, " + UserList.use.ISADMIN + " INTEGER, "
					+ UserList.use.REMOTEMAC + " TEXT, " + UserList.use.DEFAULTAUTHORITY
					+ " INTEGER)");
			db.execSQL("CREATE TABLE timers (" + Alarm.Columns._ID + " INTEGER PRIMARY KEY, "
					+ Alarm.Columns.HOUR + " INTEGER, " + Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.HOUR2 + " INTEGER, " + Alarm.Columns.MINUTES2 + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, " + Alarm.Columns.STARTENABLED
					+ " INTEGER, " + Alarm.Columns.STOPENABLED + " INTEGER, "
					+ Alarm.Columns.USE + " INTEGER, " + Alarm.Columns.ONOFF + " INTEGER, "
					+ Alarm.Columns.LABEL + " TEXT, " + Alarm.Columns.IDNUMBER + " INTEGER, "
					+ Alarm.Columns.MAC + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; devices.db is opened, and on first use created by
		// DatabaseHelper.onCreate, at the first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		int match = sURLMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// Only the three bare paths are registered, so a URI with a row id appended, such as
			// the one insert returns, also ends up here and throws.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = db.query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
		if (ret != null) {
			// Registering the query's URI lets a later notifyChange on that same URI from insert,
			// update or delete reach this cursor's observers.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// The type is built from the table name, for example timers gives
		// "vnd.android.cursor.dir/timers".
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row cannot be written; the caller then gets
		// null and no change is announced.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(table(uri), values, where, whereArgs);
		// When nothing matched, count is 0 and observers are not woken. A null where updates every
		// row of the table.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(table(uri), where, whereArgs);
		// A null where deletes every row, which is how the deleteall helpers clear a table. The
		// notification is sent only when at least one row went.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
