/*
 * Opens the SQLite database "mydb" at version 3 and builds its tables through a single upgrade
 * path. A fresh database is treated as an upgrade from version 2. onUpgrade steps one version at a
 * time and runs the version-2 step when it passes 2. onDowngrade drops four tables and rebuilds
 * them through that same path.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SceneHelper extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	private static final String DB_NAME = "mydb";

	/**
	 * 数据库版本号
	 */
	private static final int VERSION = 3;

	public SceneHelper(Context context) {
		// 调用父类构造函数,创建数据库
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Routing creation through onUpgrade keeps table creation in one place; with VERSION at 3
		// this runs upgradeFromVersion2 exactly once.
		onUpgrade(db, 2, 3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An equal or lower old version does nothing here; the downgrade case is handled by
		// onDowngrade.
		if (oldVersion >= newVersion) {
			return;
		}

		int version = oldVersion;
		// Example: going from 1 to 3, the loop visits 1, which has no step, then 2, which creates
		// the tables, and stops at 3. A new version needs a new case here.
		while (version < newVersion) {
			switch (version) {
			case 2:
				upgradeFromVersion2(db);
				break;
			default:
				break;
			}
			version++;
		}
	}

	private void upgradeFromVersion2(SQLiteDatabase db) {
	  // Each statement uses IF NOT EXISTS, so a table that already exists keeps its structure and
	  // rows.
	  db.execSQL("create table IF NOT EXISTS  person (_id integer primary key autoincrement, name text,pic VARCHAR)");
      db.execSQL("create table IF NOT EXISTS person1(_id INTEGER PRIMARY KEY,devicemac VARCHAR,devicename VARCHAR,status int,status1 int,sceneId int)");
      db.execSQL("create table IF NOT EXISTS user (_id INTEGER PRIMARY KEY, mac VARCHAR, name VARCHAR)");
      db.execSQL("create table IF NOT EXISTS device_service_state (_id INTEGER PRIMARY KEY, mac VARCHAR, status int, wifimac VARCHAR,version VARCHAR,type VARCHAR)");
      // Apart from _id, these columns have no declared type, so SQLite stores whatever values are
      // inserted.
      db.execSQL("create table IF NOT EXISTS phone (_id INTEGER PRIMARY KEY,proVersion,account,email,password,uid,"
              + "gatewaySevice_ip,gatewaySevice_port,gatewaySevice_communicationType,"
              + "standbyGatewaySevice_ip,standbyGatewaySevice_port,standbyGatewaySevice_communicationType,"
              + "sevice_ip,sevice_port,sevice_communicationType,"
              + "webSevice_ip,webSevice_port,"
              + "heartRound,timeout,"
              + "globalKey,communicationKey,usingKey)");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The phone table is not dropped, so it and its rows survive a downgrade.
		db.execSQL("DROP TABLE IF EXISTS person1");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS person");
		db.execSQL("DROP TABLE IF EXISTS device_service_state");
		onCreate(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS device_service_state (_id INTEGER PRIMARY KEY, mac VARCHAR, status int, wifimac VARCHAR,version VARCHAR,type VARCHAR)");
	}
	
}
