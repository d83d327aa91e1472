/*
 * Builds the app's SQLite schema of five tables: profile, hourly history, goal, device and screen.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the version
 * passed to the constructor is newer than the stored one. onUpgrade drops every table and then
 * recreates them, so all saved rows are lost on any version change.
 */
package com.selmemex.itek.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static String TAG = "DatabaseOpenHelper";

	public DatabaseOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is not null, so an insert that leaves out any column fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE"
				+ "(_id integer primary key autoincrement, "
				+ "KEY_IMAGE blob not null, "
				+ "KEY_NAME text not null, "
				+ "KEY_BIRTH text not null, "
				+ "KEY_HEIGHT double not null, "
				+ "KEY_HEIGHT_UNIT int not null, "
				+ "KEY_WEIGHT double not null, "
				+ "KEY_WEIGHT_UNIT int not null, "
				+ "KEY_GENDER int not null, "
				+ "KEY_TIME_DISPLAY int not null, "
				+ "KEY_LANGUAGE text not null, "
				+ "KEY_STRIDE int not null " + "); ");
		// KEY_PROFILE_ID and KEY_DEVICE_ID are plain int columns with no foreign key, so the
		// database does not check that the profile or device they name exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR"
				+ "(_id integer primary key autoincrement, "
				+ "KEY_DATE text not null, " 
				+ "KEY_DATETIME text not null, "
				+ "KEY_STEP int not null, "
				+ "KEY_BURN int not null, "
				+ "KEY_SLEEP_MOVE int not null, "
				+ "KEY_PROFILE_ID int not null, " 
				+ "KEY_DEVICE_ID int not null " + "); ");
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_GOAL"
				+ "(_id integer primary key autoincrement, "
				+ "KEY_GOAL_STEP int not null, "
				+ "KEY_GOAL_DISTANCE int not null, "
				+ "KEY_GOAL_DISTANCE_UNIT int not null, "
				+ "KEY_GOAL_CALORIES int not null, "
				+ "KEY_ACTIVE_TIME_HOUR int not null, "
				+ "KEY_SLEEP_MINUTE int not null, "
				+ "KEY_DEEP_SLEEP_MINUTE int not null, "
				+ "KEY_GOAL_TYPE int not null, "
				+ "KEY_PROFILE_ID int not null); ");
		// Nothing here makes KEY_DEVICE_ADDRESS unique, so the same address can be stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DEVICE"
				+ "(_id integer primary key autoincrement, "
				+ "KEY_DEVICE_ADDRESS text not null, "
				+ "KEY_DEVICE_NAME text not null); ");
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SCREEN"
				+ "(_id integer primary key autoincrement, "
				+ "KEY_DATE string not null, "
				+ "KEY_STEP int not null, " 
				+ "KEY_BURN int not null, " 
				+ "KEY_BATTERY int not null, "
				+ "KEY_PROFILE_ID int not null, " 
				+ "KEY_DEVICE_ID int not null " + "); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Each drop uses IF EXISTS, so an upgrade still runs when a table is already gone.
		db.execSQL("DROP TABLE IF EXISTS TABLE_PROFILE");
		db.execSQL("DROP TABLE IF EXISTS TABLE_HISTORY_HOUR");
		db.execSQL("DROP TABLE IF EXISTS TABLE_GOAL");
		db.execSQL("DROP TABLE IF EXISTS TABLE_DEVICE");
		db.execSQL("DROP TABLE IF EXISTS TABLE_SCREEN");
		// Recreates the empty tables after the drops; without this call the database would be left
		// with no tables.
		onCreate(db);
	}

}
