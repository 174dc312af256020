/*
 * Holds one device record and, in the nested dev class, the device table's content URI, column
 * names, column indexes and query projection. Each constructor fills the public fields from its
 * arguments, from a Cursor row, or from a mix of both. Cursor columns are read by fixed positions
 * 0 to 12, which follow the order of DEVICE_QUERY_COLUMNS, so the cursor must have been queried
 * with that column order. All cursor constructors but one call moveToFirst, so they read the first
 * row and leave the cursor positioned there. The single-argument constructor reads whichever row
 * is current instead.
 */
package com.dalvevio.weswitch.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DeviceList {
    /**
     * Builds a record without a database row. The id stays 0, the name is fixed to "Switch", pic
     * to "0" and status to 0, and every other field comes from the arguments.
     */
    public DeviceList(String mac, String ip, String err, short type,
                      int lishi, int zaixian, int quanxian, String lock, String on_off) {
        this.mac = mac;
        name = "Switch";
        this.err = err;
        pic = "0";
        this.ip = ip;
        status = 0;
        this.type = type;
        this.lishi = lishi;
        this.zaixian = zaixian;
        this.quanxian = quanxian;
        this.lock = lock;
        this.on_off = on_off;
    }

    /**
     * Same as the constructor above, except that the caller supplies the display name instead of
     * the "Switch" default.
     */
    public DeviceList(String mac, String name, String ip, String err, short type,
                      int lishi, int zaixian, int quanxian, String lock, String on_off) {
        this.mac = mac;
        this.name = name;
        this.err = err;
        pic = "0";
        this.ip = ip;
        status = 0;
        this.type = type;
        this.lishi = lishi;
        this.zaixian = zaixian;
        this.quanxian = quanxian;
        this.lock = lock;
        this.on_off = on_off;
    }

    /**
     * Reads id, mac, name and pic from the first cursor row (indexes 0, 1, 2 and 4) and takes the
     * rest from the arguments, with status fixed at 0. On an empty cursor moveToFirst returns
     * false and every field keeps its Java default: 0 for numbers and null for strings.
     */
    public DeviceList(Cursor cursor, String ip, String err, short type,
                      int lishi, int zaixian, int quanxian, String lock, String on_off) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            this.err = err;
            pic = cursor.getString(4);
            this.ip = ip;
            status = 0;
            this.type = type;
            this.lishi = lishi;
            this.zaixian = zaixian;
            this.quanxian = quanxian;
            this.lock = lock;
            this.on_off = on_off;
        }
    }

    /**
     * Takes lishi, zaixian and quanxian (indexes 8 to 10) and on_off (12) from the first row. The
     * ip, err, type and lock values come from the caller, and status is 0.
     */
    public DeviceList(Cursor cursor, String ip, String err, short type,
                      String lock) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            this.err = err;
            pic = cursor.getString(4);
            this.ip = ip;
            status = 0;
            this.type = type;
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            this.lock = lock;
            on_off = cursor.getString(12);
        }
    }

    /**
     * Differs from the previous constructor only in on_off, which comes from the argument here
     * rather than from column 12.
     */
    public DeviceList(Cursor cursor, String ip, String err, short type,
                      String lock, String on_off) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            this.err = err;
            pic = cursor.getString(4);
            this.ip = ip;
            status = 0;
            this.type = type;
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            this.lock = lock;
            this.on_off = on_off;
        }
    }

    /**
     * Copies columns 0 to 5 and 7 to 10 from the first row. Status, lock and on_off come from the
     * caller, so columns 6, 11 and 12 are never read.
     */
    public DeviceList(Cursor cursor, String lock, String on_off, int status) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            this.status = status;
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            this.lock = lock;
            this.on_off = on_off;
        }
    }

    /**
     * Like the constructor above, but lishi, zaixian and quanxian also come from the arguments.
     * Only columns 0 to 5 and 7 are read from the row.
     */
    public DeviceList(Cursor cursor, int lishi, int zaixian, int quanxian,
                      String lock, String on_off, int status) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            this.status = status;
            type = cursor.getShort(7);
            this.lishi = lishi;
            this.zaixian = zaixian;
            this.quanxian = quanxian;
            this.lock = lock;
            this.on_off = on_off;
        }
    }

    /**
     * Same column reads as the previous constructor, with status fixed at 0 instead of passed in.
     */
    public DeviceList(Cursor cursor, int lishi, int zaixian, int quanxian,
                      String lock, String on_off) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            status = 0;
            type = cursor.getShort(7);
            this.lishi = lishi;
            this.zaixian = zaixian;
            this.quanxian = quanxian;
            this.lock = lock;
            this.on_off = on_off;
        }
    }

    /**
     * Every field except err (column 3) and status (column 6) comes from the first row. Those two
     * take the argument values instead.
     */
    public DeviceList(Cursor cursor, int status, String err) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            this.err = err;
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            this.status = status;
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        }
    }

    /**
     * Reads every field but status from the first row; status is the caller's value.
     */
    public DeviceList(Cursor cursor, int status) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            this.status = status;
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        }
    }

    /**
     * Replaces the stored pic (column 4) with iconpic. In the first-row branch, all other fields
     * come from that row.
     */
    public DeviceList(Cursor cursor, String iconpic, int pic1) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = iconpic;
            ip = cursor.getString(5);
            status = cursor.getInt(6);
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        } else {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = iconpic;
            ip = cursor.getString(5);
            status = cursor.getInt(6);
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        }
    }

    /**
     * Keeps every value of the first row except the display name, which the caller supplies.
     */
    public DeviceList(Cursor cursor, String name) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            this.name = name;
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            status = cursor.getInt(6);
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        }
    }

    /**
     * Does not move the cursor; it reads all 13 columns from the current row. The caller must
     * therefore already have positioned the cursor on a row, as a moveToNext loop does.
     */
    public DeviceList(Cursor cursor) {
        id = cursor.getInt(0);
        mac = cursor.getString(1);
        name = cursor.getString(2);
        err = cursor.getString(3);
        pic = cursor.getString(4);
        ip = cursor.getString(5);
        status = cursor.getInt(6);
        type = cursor.getShort(7);
        lishi = cursor.getInt(8);
        zaixian = cursor.getInt(9);
        quanxian = cursor.getInt(10);
        lock = cursor.getString(11);
        on_off = cursor.getString(12);
    }

    /**
     * Copies all 13 columns of the first row. The result matches the single-argument constructor
     * called after moveToFirst.
     */
    public DeviceList(Cursor cursor, int b, int flag) {
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            mac = cursor.getString(1);
            name = cursor.getString(2);
            err = cursor.getString(3);
            pic = cursor.getString(4);
            ip = cursor.getString(5);
            status = cursor.getInt(6);
            type = cursor.getShort(7);
            lishi = cursor.getInt(8);
            zaixian = cursor.getInt(9);
            quanxian = cursor.getInt(10);
            lock = cursor.getString(11);
            on_off = cursor.getString(12);
        }
    }

    /**
     * The fields are public and mutable. The constructors here are the only code shown that sets
     * them, each from the column position listed in dev.DEVICE_QUERY_COLUMNS.
     */
    public int id;
    public String mac;
    public String err;
    public String name;// 别名
    public String pic;// 设备类型图标的值
    public String ip;
    public int status;
    public short type;
    public int lishi;
    public int zaixian;
    public int quanxian;// 权限
    public String lock;// 锁
    public String on_off;// 设备开关状态

    /**
     * Defines the schema constants for the device table. Implementing BaseColumns supplies _ID
     * ("_id"), the first column of the projection. DEFAULT_SORT_ORDER becomes "mac, name ASC",
     * where ASC applies only to name; mac sorts by SQL's ascending default.
     */
    public static class dev implements BaseColumns {

        /**
         * Content URI under which the device table is addressed.
         */
        public static final Uri CONTENT_DEVICE_URI = Uri
                .parse("content://com.dalvevio.weswitch.network/device");

        /* ---- Device Table ------------- */
        public static final String MAC = "mac";
        public static final String NAME = "name";// 别名
        public static final String ERR = "err";
        public static final String PIC = "pic";// 设备类型图标的值
        public static final String IP = "ip";
        public static final String STATUS = "status";
        public static final String TYPE = "type";
        public static final String LISHI = "lishi";
        public static final String ZAIXIAN = "zaixian";
        public static final String QUANXIAN = "quanxian";// 权限
        public static final String LOCK = "lock";// 锁
        public static final String ON_OFF = "on_off";// 设备开关状态

        /* ---- Default Sorting mode for all columns ------------- */
        public static final String DEFAULT_SORT_ORDER = MAC + ", " + NAME
                + " ASC";

        /* ---- Column index for query */
        public static final int DEVICE_ID_INDEX = 0;
        /**
         * These indexes must match each name's position in DEVICE_QUERY_COLUMNS. The constructors
         * use the same numbers as literals, so changing the projection order means editing both.
         */
        public static final int DEVICE_MAC_INDEX = 1;
        public static final int DEVICE_NAME_INDEX = 2;
        public static final int DEVICE_ERR_INDEX = 3;
        public static final int DEVICE_PIC_INDEX = 4;
        public static final int DEVICE_IP_INDEX = 5;
        public static final int DEVICE_STATUS_INDEX = 6;
        public static final int DEVICE_TYPE_INDEX = 7;
        public static final int DEVICE_LISHI_INDEX = 8;
        public static final int DEVICE_ZAIXIAN_INDEX = 9;
        public static final int DEVICE_QUANXIAN_INDEX = 10;
        public static final int DEVICE_LOCK_INDEX = 11;
        public static final int DEVICE_ON_OFF_INDEX = 12;

        /** The projection to use when querying the device table */
        static final String[] DEVICE_QUERY_COLUMNS = new String[]{_ID, // 0
                MAC, // 1
                NAME, // 2
                ERR, // 3
                PIC, // 4
                IP, // 5
                STATUS, // 6
                TYPE, // 7
                LISHI, // 8
                ZAIXIAN, // 9
                QUANXIAN, // 10
                LOCK, // 11
                ON_OFF // 12
        };
    }

}
