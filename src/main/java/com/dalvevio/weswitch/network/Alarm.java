package com.dalvevio.weswitch.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalvevio.weswitch.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One timer record of a device, as kept in the timers table. id is the row's _id; idnumber is the
 * device's timer slot (0..7, the record index of the state frame). For frames parsed from a device
 * both are the slot.
 */
public final class Alarm {
	public int id;
	public int hour;
	public int minutes;
	public int hour2;
	public int minutes2;
	public int daysOfWeek;
	public boolean startenabled;
	public boolean stopenabled;
	public int use;
	public int onoff;
	public String label;
	public int idnumber;
	public String mac;

	/**
	 * A new timer of the device with this MAC: no row and no slot yet (id and idnumber are -1),
	 * start and stop both enabled.
	 */
	public Alarm(String mac) {
		id = -1;
		idnumber = -1;
		startenabled = true;
		stopenabled = true;
		this.mac = mac;
	}

	/**
	 * id comes from the _id of the cursor's first row (the argument when the cursor is empty),
	 * everything else from the arguments.
	 */
	public Alarm(Cursor cursor, int id, int hour, int minutes, int hour2, int minutes2,
			boolean startenabled, boolean stopenabled, int use, int week, int onoff,
			String label, int idnumber, String mac) {
		this(id, hour, minutes, hour2, minutes2, startenabled, stopenabled, use, week, onoff,
				label, idnumber, 0, mac);
		if (cursor.moveToFirst()) {
			this.id = cursor.getInt(cursor.getColumnIndexOrThrow(Columns._ID));
		}
	}

	/**
	 * unused is not stored (its callers pass 0).
	 */
	public Alarm(int id, int hour, int minutes, int hour2, int minutes2, boolean startenabled,
			boolean stopenabled, int use, int week, int onoff, String label, int idnumber,
			int unused, String mac) {
		this.id = id;
		this.hour = hour;
		this.minutes = minutes;
		this.hour2 = hour2;
		this.minutes2 = minutes2;
		this.startenabled = startenabled;
		this.stopenabled = stopenabled;
		this.use = use;
		this.daysOfWeek = week;
		this.onoff = onoff;
		this.label = label;
		this.idnumber = idnumber;
		this.mac = mac;
	}

	/**
	 * Column names of the timers table behind CONTENT_URI, in ALARM_QUERY_COLUMNS order.
	 */
	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.dalvevio.weswitch.network/timers");
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String HOUR2 = "hour2";
		public static final String MINUTES2 = "minutes2";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String STARTENABLED = "startenabled";
		public static final String STOPENABLED = "stopenabled";
		public static final String USE = "use";
		public static final String ONOFF = "onoff";
		public static final String LABEL = "label";
		public static final String IDNUMBER = "idnumber";
		public static final String MAC = "mac";

		public static final String DEFAULT_SORT_ORDER = IDNUMBER + " ASC";

		static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, HOUR2, MINUTES2,
				DAYS_OF_WEEK, STARTENABLED, STOPENABLED, USE, ONOFF, LABEL, IDNUMBER, MAC };
	}

	/**
	 * Week mask of a timer: bit 0 = Monday ... bit 6 = Sunday (the same bits SetAlarm.getweek
	 * packs).
	 */
	public static final class DaysOfWeek {
		private static final int[] DAY_MAP = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
				Calendar.SUNDAY, };

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public void set(DaysOfWeek dow) {
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		/**
		 * No day gives "never" when showNever is true (else ""), all seven give "every day",
		 * otherwise the day names from Monday on, joined by ", ".
		 */
		public String toString(Context context, boolean showNever) {
			int days = mDays & 0x7f;
			if (days == 0) {
				return showNever ? context.getText(R.string.never).toString() : "";
			}
			if (days == 0x7f) {
				return context.getText(R.string.every_day).toString();
			}
			String[] names = new DateFormatSymbols().getShortWeekdays();
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if ((days & (1 << i)) != 0) {
					if (ret.length() > 0) {
						ret.append(", ");
					}
					ret.append(names[DAY_MAP[i]]);
				}
			}
			return ret.toString();
		}
	}
}
