/*
 * Holds one row of the users table as a mutable record with public fields. Constructors fill it in
 * one of three ways: entirely from a Cursor's current row, entirely from arguments, or by moving a
 * Cursor to its first row and mixing stored columns with caller-supplied values for some fields.
 * The nested use class defines the content URI, the column names, the query projection and the
 * column positions that every Cursor read depends on.
 */
package com.dalvevio.weswitch.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class UserList {
	
	public int id;
	public String name;
	public int status;
	public int isauthority;
	public int grade;
	public int isadmin;
	public String remotemac;
	public int defaulta;
	public String mac;

	
	/**
	 * Reads all nine columns from the cursor's current row without moving it, so the caller must
	 * position the cursor first. Positions follow the index constants in use, which match
	 * USER_QUERY_COLUMNS, so the query must use that projection.
	 */
	public UserList(Cursor mCursor) {
		this.id = mCursor.getInt(use.USER_ID_INDEX);
		this.mac = mCursor.getString(use.USER_MAC_INDEX);
		this.name = mCursor.getString(use.USER_NAME_INDEX);
		this.status = mCursor.getInt(use.USER_STATUS_INDEX);
		this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
		this.grade = mCursor.getInt(use.USER_GRADE_INDEX);
		this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
		this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
		this.defaulta = mCursor.getInt(use.USER_DEFAULTAUTHORITY);
	}
	
	/**
	 * Builds a record that is not yet stored, so id stays 0; grade comes before status in the
	 * arguments, unlike the field order.
	 */
	public UserList(String mac,String  name,int grade,int status,int isauthority,int isadmin,String remotemac,int defaulta) {
		this.mac = mac;
		this.name = name;
		this.status = status;
		this.isauthority = isauthority;
		this.grade = grade;
		this.isadmin = isadmin;
		this.remotemac = remotemac;
		this.defaulta=defaulta;
	}
	
	/**
	 * If the cursor has no rows, every field keeps its default of 0 or null. Here status, grade,
	 * isadmin and defaulta come from the arguments, and the other fields come from the first row.
	 */
	public UserList(Cursor mCursor,int grade,int status,int isadmin,int defaulta,int ii){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade;
			this.isadmin = isadmin;
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta=defaulta;
		}
	}
	
	/**
	 * The third int is isauthority here but isadmin in the int-tailed overload above, so the type
	 * of the last argument decides which column the caller overrides; isadmin comes from the row.
	 */
	public UserList(Cursor mCursor,int grade,int status,int isauthority,int defaulta,boolean ii){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = isauthority;
			this.grade = grade;
			this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta=defaulta;
		}
	}
	
	/**
	 * Overrides every field except id, mac, name and remotemac; the argument order is grade,
	 * status, isadmin, defaulta, isauthority.
	 */
	public UserList(Cursor mCursor,int grade,int status,int isadmin,int defaulta,int isauthority,int ii){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = isauthority;
			this.grade = grade;
			this.isadmin = isadmin;
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta;
		}
	}
	
	/**
	 * Overrides grade, status, remotemac and isadmin, while isauthority and defaulta keep their
	 * stored values.
	 */
	public UserList(Cursor mCursor,int grade,int status,String remotemac,int isadmin){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade;
			this.isadmin = isadmin;
			this.remotemac = remotemac;
			this.defaulta = mCursor.getInt(use.USER_DEFAULTAUTHORITY);
		}
	}
	
	/**
	 * Like the previous constructor, except that isadmin also comes from the row.
	 */
	public UserList(Cursor mCursor,int grade,int status,String remotemac){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade;
			this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = remotemac;
			this.defaulta = mCursor.getInt(use.USER_DEFAULTAUTHORITY);
		}
	}
	
	/**
	 * Every field comes from the first row and none from the int arguments; an empty cursor leaves
	 * all defaults.
	 */
	public UserList(Cursor mCursor,int xx,int ww,int ss){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = mCursor.getInt(use.USER_STATUS_INDEX);
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = mCursor.getInt(use.USER_GRADE_INDEX);
			this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = mCursor.getInt(use.USER_DEFAULTAUTHORITY);
		}
	}
	
	/**
	 * Gives the same result as the three-int constructor above.
	 */
	public UserList(Cursor mCursor,int xx,int ww){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = mCursor.getInt(use.USER_STATUS_INDEX);
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = mCursor.getInt(use.USER_GRADE_INDEX);
			this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = mCursor.getInt(use.USER_DEFAULTAUTHORITY);
		}
	}
	/**
	 * Only status and defaulta come from the arguments; every other field comes from the first
	 * row.
	 */
	public UserList(Cursor mCursor,int status,int defaulta,boolean ii){
		if(mCursor.moveToFirst()){
			this.id = mCursor.getInt(use.USER_ID_INDEX);
			this.mac = mCursor.getString(use.USER_MAC_INDEX);
			this.name = mCursor.getString(use.USER_NAME_INDEX);
			this.status = status;
			this.isauthority = mCursor.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = mCursor.getInt(use.USER_GRADE_INDEX);
			this.isadmin = mCursor.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = mCursor.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta;
		}
	}
	
	
	/**
	 * BaseColumns supplies the _ID column, which makes the projection nine entries long.
	 */
	public static class use implements BaseColumns  {
		public static final Uri CONTENT_USER_URI = Uri.parse("content://com.dalvevio.weswitch.network/users");
		public static final String MAC = "mac";
		public static final String NAME = "name";
		public static final String STATUS = "status";
		public static final String GRADE = "grade";
		public static final String ISAUTHORITY = "isauthority";
		public static final String ISADMIN = "isadmin";
		public static final String REMOTEMAC = "remotemac";
		public static final String DEFAULTAUTHORITY = "defaulta";
		
		/**
		 * Sorts by mac, then by name; ASC applies to name, and SQL's default order for mac is
		 * ascending as well.
		 */
		public static final String DEFAULT_SORT_ORDER = "mac, name ASC";
		/**
		 * The index constants below give each column's position in this array, so reordering one
		 * requires changing the other.
		 */
		static final String[] USER_QUERY_COLUMNS = { _ID, MAC,NAME, STATUS, ISAUTHORITY, GRADE, ISADMIN, REMOTEMAC, DEFAULTAUTHORITY};
		public static final int USER_ID_INDEX = 0;
		public static final int USER_MAC_INDEX = 1;
		public static final int USER_NAME_INDEX = 2;
		public static final int USER_STATUS_INDEX = 3;
		public static final int USER_ISAUTHORITY_INDEX = 4;
		public static final int USER_GRADE_INDEX = 5;
		public static final int USER_ISADMIN_INDEX = 6;
		public static final int USER_REMOTEMAC_INDEX = 7;
		/**
		 * Position of DEFAULTAUTHORITY, the ninth column, even though this name lacks the _INDEX
		 * suffix.
		 */
		public static final int USER_DEFAULTAUTHORITY = 8;
	}
}
