package com.dalvevio.weswitch.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads and writes the devices, users and timers of AlarmProvider. Every method is static; callers
 * use both Alarms.x and an instance.
 */
public class Alarms {

	public Alarms() {
	}

	/* ---- Devices (DeviceList.dev) ---- */

	public static boolean isexists(ContentResolver cr, String mac) {
		return count(cr.query(DeviceList.dev.CONTENT_DEVICE_URI, DeviceList.dev.DEVICE_QUERY_COLUMNS,
				DeviceList.dev.MAC + "=?", new String[] { mac }, null)) > 0;
	}

	/**
	 * All devices, for a CursorAdapter: the cursor follows changes of the device table.
	 */
	public static Cursor getDevicesCursor(ContentResolver cr) {
		return cr.query(DeviceList.dev.CONTENT_DEVICE_URI, DeviceList.dev.DEVICE_QUERY_COLUMNS,
				null, null, DeviceList.dev.DEFAULT_SORT_ORDER);
	}

	public static Cursor getDeviceCursor(ContentResolver cr, String mac) {
		return cr.query(DeviceList.dev.CONTENT_DEVICE_URI, DeviceList.dev.DEVICE_QUERY_COLUMNS,
				DeviceList.dev.MAC + "=?", new String[] { mac }, null);
	}

	/**
	 * The device with this _id, or null.
	 */
	public static DeviceList getDevice(ContentResolver cr, long id) {
		return device(cr.query(DeviceList.dev.CONTENT_DEVICE_URI, DeviceList.dev.DEVICE_QUERY_COLUMNS,
				DeviceList.dev._ID + "=?", new String[] { String.valueOf(id) }, null));
	}

	/**
	 * The device with this MAC, or null.
	 */
	public static DeviceList getDevice(ContentResolver cr, String mac) {
		return device(getDeviceCursor(cr, mac));
	}

	public static void addDevice(Context ctx, DeviceList device) {
		ctx.getContentResolver().insert(DeviceList.dev.CONTENT_DEVICE_URI, deviceValues(device));
	}

	/**
	 * setDevice2, setDevice22 and setDevice3 write every column of the row with the device's id.
	 */
	public static void setDevice2(Context ctx, DeviceList device) {
		updateDevice(ctx, device);
	}

	public static void setDevice22(Context ctx, DeviceList device) {
		updateDevice(ctx, device);
	}

	/**
	 * device may be null (the rename could not read the row): nothing is written then.
	 */
	public static void setDevice3(Context ctx, DeviceList device) {
		if (device != null) {
			updateDevice(ctx, device);
		}
	}

	public static void deleteDevice(Context ctx, int id) {
		ctx.getContentResolver().delete(DeviceList.dev.CONTENT_DEVICE_URI,
				DeviceList.dev._ID + "=?", new String[] { String.valueOf(id) });
	}

	public static void deleteallDevice(Context ctx) {
		ctx.getContentResolver().delete(DeviceList.dev.CONTENT_DEVICE_URI, null, null);
	}

	/**
	 * Devices whose status equals status (0 LAN, 1 offline, 2 cloud); null when there are none.
	 */
	public static ArrayList<OffLineDevice> GetONLineDevice(ContentResolver cr, int status) {
		return devices(cr, DeviceList.dev.STATUS + "=?", status);
	}

	/**
	 * Devices whose status differs from status; null when there are none.
	 */
	public static ArrayList<OffLineDevice> GetOffLineDevice(ContentResolver cr, int status) {
		return devices(cr, DeviceList.dev.STATUS + "<>?", status);
	}

	/* ---- Users (UserList.use) ---- */

	public static boolean isuserexists3(ContentResolver cr, String mac, String remotemac) {
		return count(getUserCursor(cr, mac, remotemac)) > 0;
	}

	/**
	 * The rows of user mac on device remotemac.
	 */
	public static Cursor getUserCursor(ContentResolver cr, String mac, String remotemac) {
		return cr.query(UserList.use.CONTENT_USER_URI, UserList.use.USER_QUERY_COLUMNS,
				UserList.use.MAC + "=? AND " + UserList.use.REMOTEMAC + "=?",
				new String[] { mac, remotemac }, UserList.use.DEFAULT_SORT_ORDER);
	}

	/**
	 * Also keeps one row in SceneHelper's user table for the user's MAC, the table where a rename
	 * is written; an existing row there is left as it is.
	 */
	public static void addUser(Context ctx, UserList user) {
		ctx.getContentResolver().insert(UserList.use.CONTENT_USER_URI, userValues(user));
		SQLiteDatabase db = new SceneHelper(ctx).getWritableDatabase();
		try {
			if (userName(db, user.mac) == null) {
				ContentValues values = new ContentValues();
				values.put("mac", user.mac);
				values.put("name", user.name);
				db.insert("user", null, values);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Writes every column of the row with the user's id.
	 */
	public static void setUser2(Context ctx, UserList user) {
		ctx.getContentResolver().update(UserList.use.CONTENT_USER_URI, userValues(user),
				UserList.use._ID + "=?", new String[] { String.valueOf(user.id) });
	}

	public static void deleteallUser(Context ctx) {
		ctx.getContentResolver().delete(UserList.use.CONTENT_USER_URI, null, null);
	}

	/**
	 * The users of the device remotemac; getMac() is the user's (phone's) MAC. A name stored in
	 * SceneHelper's user table for that MAC is used before the provider's.
	 */
	public static ArrayList<RemoteUser> GetUser(Context ctx, ContentResolver cr, String remotemac) {
		ArrayList<RemoteUser> list = new ArrayList<RemoteUser>();
		Cursor c = cr.query(UserList.use.CONTENT_USER_URI, UserList.use.USER_QUERY_COLUMNS,
				UserList.use.REMOTEMAC + "=?", new String[] { remotemac },
				UserList.use.DEFAULT_SORT_ORDER);
		if (c != null) {
			SQLiteDatabase db = new SceneHelper(ctx).getReadableDatabase();
			try {
				while (c.moveToNext()) {
					UserList u = new UserList(c);
					String name = userName(db, u.mac);
					list.add(new RemoteUser(u.mac, u.remotemac, name != null ? name : u.name,
							u.status, u.isadmin, u.isauthority, u.grade, u.defaulta, u.id));
				}
			} finally {
				c.close();
				db.close();
			}
		}
		return list;
	}

	/** The name stored for this user MAC in SceneHelper's user table, or null. */
	private static String userName(SQLiteDatabase db, String mac) {
		Cursor c = db.query("user", new String[] { "name" }, "mac=?", new String[] { mac }, null,
				null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static boolean isadminexists(ContentResolver cr, int isadmin, String remotemac) {
		return count(cr.query(UserList.use.CONTENT_USER_URI, UserList.use.USER_QUERY_COLUMNS,
				UserList.use.ISADMIN + "=? AND " + UserList.use.REMOTEMAC + "=?",
				new String[] { String.valueOf(isadmin), remotemac }, null)) > 0;
	}

	/**
	 * The number of users whose isauthority equals isauthority.
	 */
	public static int isauthoritynum(ContentResolver cr, int isauthority) {
		return count(cr.query(UserList.use.CONTENT_USER_URI, UserList.use.USER_QUERY_COLUMNS,
				UserList.use.ISAUTHORITY + "=?", new String[] { String.valueOf(isauthority) },
				null));
	}

	/**
	 * The user with this _id, or null.
	 */
	public static UserList getUser(ContentResolver cr, long id) {
		Cursor c = cr.query(UserList.use.CONTENT_USER_URI, UserList.use.USER_QUERY_COLUMNS,
				UserList.use._ID + "=?", new String[] { String.valueOf(id) }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? new UserList(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Marks the users of device remotemac named in macs (null slots skipped) as authority users.
	 */
	public static void updateisauthusers(Context ctx, ContentResolver cr, String[] macs,
			String remotemac) {
		if (macs == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(UserList.use.ISAUTHORITY, 1);
		for (String mac : macs) {
			if (mac != null) {
				cr.update(UserList.use.CONTENT_USER_URI, values,
						UserList.use.MAC + "=? AND " + UserList.use.REMOTEMAC + "=?",
						new String[] { mac, remotemac });
			}
		}
	}

	/* ---- Timers (Alarm.Columns); an alarm's id is its row's _id ---- */

	public static boolean isalarmexists(ContentResolver cr, int id) {
		return count(getAlarmCursor(cr, id)) > 0;
	}

	public static Cursor getAlarmCursor(ContentResolver cr, int id) {
		return cr.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
				Alarm.Columns._ID + "=?", new String[] { String.valueOf(id) }, null);
	}

	/**
	 * Writes every column of the row with the alarm's id.
	 */
	public static void setAlarm(Context ctx, Alarm alarm) {
		ctx.getContentResolver().update(Alarm.Columns.CONTENT_URI, alarmValues(alarm),
				Alarm.Columns._ID + "=?", new String[] { String.valueOf(alarm.id) });
	}

	/**
	 * Inserts the alarm as the row with _id = alarm.id.
	 */
	public static void addAlarm(Context ctx, Alarm alarm) {
		ContentValues values = alarmValues(alarm);
		values.put(Alarm.Columns._ID, alarm.id);
		ctx.getContentResolver().insert(Alarm.Columns.CONTENT_URI, values);
	}

	public static void deleteallAlarm(Context ctx) {
		ctx.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
	}

	public static void deleteAlarm(Context ctx, int id) {
		ctx.getContentResolver().delete(Alarm.Columns.CONTENT_URI, Alarm.Columns._ID + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * The alarm with this id, or null.
	 */
	public static Alarm getAlarm(ContentResolver cr, int id) {
		Cursor c = getAlarmCursor(cr, id);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? alarm(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The timers of device mac, by slot.
	 */
	public static ArrayList<TimeList> GetAlarm(Context ctx, ContentResolver cr, String mac) {
		ArrayList<TimeList> list = new ArrayList<TimeList>();
		Cursor c = cr.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
				Alarm.Columns.MAC + "=?", new String[] { mac }, Alarm.Columns.DEFAULT_SORT_ORDER);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Alarm a = alarm(c);
					list.add(new TimeList(a.id, a.hour, a.minutes, a.hour2, a.minutes2,
							a.daysOfWeek, a.label, a.startenabled, a.stopenabled, a.idnumber, a.use));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * The next time hour:minute comes on one of the days of daysOfWeek (Alarm.DaysOfWeek bits,
	 * bit 0 = Monday); with no day set, the next hour:minute.
	 */
	public static Calendar calculateAlarm(int hour, int minute, int daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int days = daysOfWeek & 0x7f;
		if (days != 0) {
			// Calendar.MONDAY (2) is bit 0, ..., Calendar.SUNDAY (1) is bit 6.
			for (int i = 0; i < 7; i++) {
				int bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				if ((days & (1 << bit)) != 0) {
					break;
				}
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return c;
	}

	/* ---- rows ---- */

	private static int count(Cursor c) {
		if (c == null) {
			return 0;
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static DeviceList device(Cursor c) {
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? new DeviceList(c) : null;
		} finally {
			c.close();
		}
	}

	private static ArrayList<OffLineDevice> devices(ContentResolver cr, String selection,
			int status) {
		ArrayList<OffLineDevice> list = new ArrayList<OffLineDevice>();
		Cursor c = cr.query(DeviceList.dev.CONTENT_DEVICE_URI, DeviceList.dev.DEVICE_QUERY_COLUMNS,
				selection, new String[] { String.valueOf(status) }, DeviceList.dev.DEFAULT_SORT_ORDER);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					list.add(new OffLineDevice(c.getString(DeviceList.dev.DEVICE_MAC_INDEX),
							c.getInt(DeviceList.dev.DEVICE_STATUS_INDEX)));
				}
			} finally {
				c.close();
			}
		}
		return list.isEmpty() ? null : list;
	}

	private static void updateDevice(Context ctx, DeviceList device) {
		ctx.getContentResolver().update(DeviceList.dev.CONTENT_DEVICE_URI, deviceValues(device),
				DeviceList.dev._ID + "=?", new String[] { String.valueOf(device.id) });
	}

	private static ContentValues deviceValues(DeviceList d) {
		ContentValues v = new ContentValues();
		v.put(DeviceList.dev.MAC, d.mac);
		v.put(DeviceList.dev.NAME, d.name);
		v.put(DeviceList.dev.ERR, d.err);
		v.put(DeviceList.dev.PIC, d.pic);
		v.put(DeviceList.dev.IP, d.ip);
		v.put(DeviceList.dev.STATUS, d.status);
		v.put(DeviceList.dev.TYPE, d.type);
		v.put(DeviceList.dev.LISHI, d.lishi);
		v.put(DeviceList.dev.ZAIXIAN, d.zaixian);
		v.put(DeviceList.dev.QUANXIAN, d.quanxian);
		v.put(DeviceList.dev.LOCK, d.lock);
		v.put(DeviceList.dev.ON_OFF, d.on_off);
		return v;
	}

	private static ContentValues userValues(UserList u) {
		ContentValues v = new ContentValues();
		v.put(UserList.use.MAC, u.mac);
		v.put(UserList.use.NAME, u.name);
		v.put(UserList.use.STATUS, u.status);
		v.put(UserList.use.ISAUTHORITY, u.isauthority);
		v.put(UserList.use.GRADE, u.grade);
		v.put(UserList.use.ISADMIN, u.isadmin);
		v.put(UserList.use.REMOTEMAC, u.remotemac);
		v.put(UserList.use.DEFAULTAUTHORITY, u.defaulta);
		return v;
	}

	private static ContentValues alarmValues(Alarm a) {
		ContentValues v = new ContentValues();
		v.put(Alarm.Columns.HOUR, a.hour);
		v.put(Alarm.Columns.MINUTES, a.minutes);
		v.put(Alarm.Columns.HOUR2, a.hour2);
		v.put(Alarm.Columns.MINUTES2, a.minutes2);
		v.put(Alarm.Columns.DAYS_OF_WEEK, a.daysOfWeek);
		v.put(Alarm.Columns.STARTENABLED, a.startenabled ? 1 : 0);
		v.put(Alarm.Columns.STOPENABLED, a.stopenabled ? 1 : 0);
		v.put(Alarm.Columns.USE, a.use);
		v.put(Alarm.Columns.ONOFF, a.onoff);
		v.put(Alarm.Columns.LABEL, a.label);
		v.put(Alarm.Columns.IDNUMBER, a.idnumber);
		v.put(Alarm.Columns.MAC, a.mac);
		return v;
	}

	/**
	 * The alarm on the cursor's row (ALARM_QUERY_COLUMNS).
	 */
	private static Alarm alarm(Cursor c) {
		return new Alarm(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
				c.getInt(6) != 0, c.getInt(7) != 0, c.getInt(8), c.getInt(5), c.getInt(9),
				c.getString(10), c.getInt(11), 0, c.getString(12));
	}
}
