/*
 * Stores fitness-tracker data in one SQLite database: a user profile, timestamped activity records
 * (steps, burn, sleep movement), goals, known devices and one summary row per day. Every data
 * method works on the `db` handle, which is set only by `openDatabase`, so callers must open
 * before any insert, update, query or delete. Activity and daily-summary rows are keyed by
 * caller-supplied profile and device IDs plus date text produced by CalendarHelper. Range,
 * ordering and equality lookups compare that text directly. Query methods hand back raw Cursors
 * that this class never closes, so closing them is left to the caller.
 */
package com.selmemex.itek.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.CalendarHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class DatabaseAdapter
{
    /**
     * Log tag shared by every debug and info message below.
     */
    private static String TAG = "DatabaseAdapter";
	/**
	 * Kept only so the constructor can build the helper.
	 */
	private final Context context;  
	private DatabaseOpenHelper databaseOpenHelper;
	/**
	 * Null until `openDatabase` runs; every data method dereferences it without a check.
	 */
	private SQLiteDatabase db;

	// Database version.
	private static final int DATABASE_VERSION = 2;  

	// Database name.
	private static final String DATABASE_NAME = "ITEK";

	// Table name.
	public static final String TABLE_PROFILE = "TABLE_PROFILE";
	public static final String TABLE_HISTORY_HOUR = "TABLE_HISTORY_HOUR";
	public static final String TABLE_GOAL = "TABLE_GOAL";
	public static final String TABLE_DEVICE = "TABLE_DEVICE";
	public static final String TABLE_SCREEN = "TABLE_SCREEN";

	// Column name.
	public static final String KEY_ROWID = "_id";
	/**
	 * Holds PNG bytes of the profile picture, or an empty byte array when the profile has no
	 * bitmap, so the not-null blob column is always satisfied.
	 */
	public static final String KEY_IMAGE = "KEY_IMAGE";
	public static final String KEY_NAME = "KEY_NAME";
	/**
	 * Stored as text formatted by `Global.sdf_day`, not as a number.
	 */
	public static final String KEY_BIRTH = "KEY_BIRTH";
	public static final String KEY_HEIGHT = "KEY_HEIGHT";
	public static final String KEY_HEIGHT_UNIT = "KEY_HEIGHT_UNIT";
	public static final String KEY_WEIGHT = "KEY_WEIGHT";
	public static final String KEY_WEIGHT_UNIT = "KEY_WEIGHT_UNIT";
	public static final String KEY_GENDER = "KEY_GENDER";
	public static final String KEY_TIME_DISPLAY = "KEY_TIME_DISPLAY";
	public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
	public static final String KEY_STRIDE = "KEY_STRIDE";

	/**
	 * `KEY_DATE` holds the day text and `KEY_DATETIME` the minute text of the same Calendar.
	 * Day-wide deletes filter on the first, per-slot lookups on the second.
	 */
	public static final String KEY_DATE = "KEY_DATE";
	public static final String KEY_DATETIME = "KEY_DATETIME";
	public static final String KEY_STEP = "KEY_STEP";
	public static final String KEY_BURN = "KEY_BURN";
	public static final String KEY_SLEEP_MOVE = "KEY_SLEEP_MOVE";
	public static final String KEY_PROFILE_ID = "KEY_PROFILE_ID";
	public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

	public static final String KEY_GOAL_STEP = "KEY_GOAL_STEP";
	public static final String KEY_GOAL_DISTANCE = "KEY_GOAL_DISTANCE";
	public static final String KEY_GOAL_DISTANCE_UNIT = "KEY_GOAL_DISTANCE_UNIT";
	public static final String KEY_GOAL_CALORIES = "KEY_GOAL_CALORIES";
	/**
	 * The column names stored in the schema are the string values, which drop the GOAL part of the
	 * constant names. Raw SQL must use `KEY_ACTIVE_TIME_HOUR` and the like, not the constant
	 * names.
	 */
	public static final String KEY_GOAL_ACTIVE_TIME_HOUR = "KEY_ACTIVE_TIME_HOUR";
	public static final String KEY_GOAL_SLEEP_MINUTE = "KEY_SLEEP_MINUTE";
	public static final String KEY_GOAL_DEEP_SLEEP_MINUTE = "KEY_DEEP_SLEEP_MINUTE";
	public static final String KEY_GOAL_TYPE = "KEY_GOAL_TYPE";

	public static final String KEY_DEVICE_ADDRESS = "KEY_DEVICE_ADDRESS";
	public static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";

	/**
	 * Only the screen table has this column.
	 */
	public static final String KEY_BATTERY = "KEY_BATTERY";

	/**
	 * Builds the helper but does not touch the database; `openDatabase` must follow before any
	 * data call.
	 */
	public DatabaseAdapter(Context ctx)
	{
		this.context = ctx;   
		this.databaseOpenHelper = new DatabaseOpenHelper(this.context,
					DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns this so construction and opening can be chained in one expression.
	 */
	public DatabaseAdapter openDatabase(){  
		this.db =this.databaseOpenHelper.getWritableDatabase();  
		return this;
	} 

	/**
	 * Closes through the helper, but `db` keeps its old reference, so data calls made after this
	 * use a closed handle.
	 */
	public void closeDatabase(){  
		this.databaseOpenHelper.close();  
	}

	/**
	 * Returns -1 without touching the database when the profile, its name or its language is null.
	 * Otherwise returns the new row ID from `SQLiteDatabase.insert`, which is also -1 on failure.
	 * Birth is formatted without a check, so callers must set it.
	 */
	public long insert_profile(Profile profile)
	{
		if(profile == null || profile.getName() == null || profile.getLanguage() == null)
			return -1;

		ContentValues initialValues = new ContentValues();
		
		// When there is no bitmap the stream stays empty and an empty blob is written.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap bmp = profile.getProfileImage();
		if(bmp != null)
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);

		String birth = Global.sdf_day.format(profile.getBirth().getTime());

		initialValues.put(KEY_IMAGE, os.toByteArray());
		initialValues.put(KEY_NAME, profile.getName());
		initialValues.put(KEY_BIRTH, birth);
		initialValues.put(KEY_HEIGHT, profile.getHeight());
		initialValues.put(KEY_HEIGHT_UNIT, profile.getHeightUnit());
		initialValues.put(KEY_WEIGHT, profile.getWeight());
		initialValues.put(KEY_WEIGHT_UNIT, profile.getWeightUnit());
		initialValues.put(KEY_GENDER,  profile.getGender());
		initialValues.put(KEY_TIME_DISPLAY, profile.getTimeDisplay());
		initialValues.put(KEY_LANGUAGE, profile.getLanguage());
		initialValues.put(KEY_STRIDE, profile.getStride());

		// The profile's bitmap is recycled after the write, so the caller must not draw or reuse
		// it afterwards.
		long rowID = db.insert(TABLE_PROFILE, null, initialValues);
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
		}
		return rowID;
	}

	/**
	 * Overwrites every column of the row whose `_id` equals `profileIDUpdate`. Returns the number
	 * of rows changed: 0 when no such ID exists, and -1 when the input is rejected before any
	 * database access.
	 */
	public int update_profile(int profileIDUpdate, Profile profile)
	{
		if(profile == null || profile.getName() == null || profile.getLanguage() == null)
			return -1;

		int resultRow;
		ContentValues initialValues = new ContentValues();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap bmp = profile.getProfileImage();
		if(bmp != null)
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);

		String birth = Global.sdf_day.format(profile.getBirth().getTime());

		initialValues.put(KEY_IMAGE, os.toByteArray());
		initialValues.put(KEY_NAME, profile.getName());
		initialValues.put(KEY_BIRTH, birth);
		initialValues.put(KEY_HEIGHT, profile.getHeight());
		initialValues.put(KEY_HEIGHT_UNIT, profile.getHeightUnit());
		initialValues.put(KEY_WEIGHT, profile.getWeight());
		initialValues.put(KEY_WEIGHT_UNIT, profile.getWeightUnit());
		initialValues.put(KEY_GENDER,  profile.getGender());
		initialValues.put(KEY_TIME_DISPLAY, profile.getTimeDisplay());
		initialValues.put(KEY_LANGUAGE, profile.getLanguage());
		initialValues.put(KEY_STRIDE, profile.getStride());
		resultRow = db.update(TABLE_PROFILE, initialValues, KEY_ROWID + "=" + profileIDUpdate, null);
		
		// Recycling the profile's bitmap happens here too, so the same ownership rule as
		// `insert_profile` applies.
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
		}
		
		return resultRow;
	}

	/**
	 * Returns all profiles in unspecified order; the distinct flag collapses only fully identical
	 * rows, which the autoincrement ID prevents.
	 */
	public Cursor query_profile()
	{
		Cursor mCursor = db.query(true, TABLE_PROFILE, new String[]{KEY_ROWID, KEY_IMAGE, KEY_NAME, KEY_BIRTH,
			KEY_HEIGHT, KEY_HEIGHT_UNIT, KEY_WEIGHT, KEY_WEIGHT_UNIT, KEY_GENDER, KEY_TIME_DISPLAY,
			KEY_LANGUAGE, KEY_STRIDE}, null, null, null, null, null, null);
		return mCursor;
	}

	/**
	 * Returns at most one row, since `_id` is the primary key.
	 */
	public Cursor query_profile(int profileID)
	{
		Cursor mCursor = db.query(true, TABLE_PROFILE, new String[]{KEY_ROWID, KEY_IMAGE, KEY_NAME, KEY_BIRTH,
			KEY_HEIGHT, KEY_HEIGHT_UNIT, KEY_WEIGHT, KEY_WEIGHT_UNIT, KEY_GENDER, KEY_TIME_DISPLAY,
			KEY_LANGUAGE, KEY_STRIDE}, KEY_ROWID + "=" + profileID, null, null, null, null, null);
		return mCursor;
	}

	/**
	 * Writes a new row every time; no check for an existing row at the same minute is made here,
	 * and `update_history` is the path that rewrites one. Returns -1 for a null record.
	 */
	public long insert_history(int profileID, int deviceID, HistoryHour history)
	{
		if(history == null)
			return -1;

		Calendar datetime = history.getDate();
		String date = CalendarHelper.getYyyy_MM_dd(datetime);
		String dateMinute = CalendarHelper.getYyyy_MM_dd_HH_mm(datetime);
		Log.d(TAG, "insert history "+dateMinute);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_DATETIME, dateMinute);
		initialValues.put(KEY_STEP, history.getStep());
		initialValues.put(KEY_BURN, history.getBurn());
		initialValues.put(KEY_SLEEP_MOVE, history.getSleepMove());
		initialValues.put(KEY_PROFILE_ID, profileID);
		initialValues.put(KEY_DEVICE_ID, deviceID);
		
		return db.insert(TABLE_HISTORY_HOUR, null, initialValues);
	}

	/**
	 * Matches the row by minute text, profile and device. Profile and device are not rewritten, so
	 * a record cannot be moved between them. Returns 0 when no row has that minute, and -1 for a
	 * null record.
	 */
	public int update_history(int profileID, int deviceID, HistoryHour history)
	{
		if(history == null)
			return -1;

		Calendar datetime = history.getDate();
		String dateDay = CalendarHelper.getYyyy_MM_dd(datetime);
		String dateMinute = CalendarHelper.getYyyy_MM_dd_HH_mm(datetime);
		Log.d(TAG, "update history "+dateMinute);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, dateDay);
		initialValues.put(KEY_DATETIME, dateMinute);		
		initialValues.put(KEY_STEP, history.getStep());
		initialValues.put(KEY_BURN, history.getBurn());
		initialValues.put(KEY_SLEEP_MOVE, history.getSleepMove());

		return db.update(TABLE_HISTORY_HOUR, initialValues, KEY_DATETIME + "='" + dateMinute + "' and " + KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null);
	}

	/**
	 * Looks up rows stored at exactly the given minute for one profile and device; the result
	 * holds only time, step, burn and sleep-move columns.
	 */
	public Cursor query_history(int profileID, int deviceID, Calendar datetime)
	{
		String dateMinute = CalendarHelper.getYyyy_MM_dd_HH_mm(datetime);
		Log.d(TAG, "query history "+dateMinute);
		Cursor mCursor = db.query(true, TABLE_HISTORY_HOUR, new String[]{KEY_DATETIME, KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE}, KEY_DATETIME + "='" + dateMinute + "' and " + KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null, null, null, null, null);
		return mCursor;
	}

	/**
	 * Sorting `KEY_DATETIME` descending with limit 1 picks the latest record only as far as the
	 * stored text sorts in time order. The cursor is empty when the pair has no history.
	 */
	public Cursor query_history_newest(int profileID, int deviceID)
	{
		Cursor mCursor = db.query(true, TABLE_HISTORY_HOUR, new String[]{KEY_DATETIME, KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE}, KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null, null, null, KEY_DATETIME + " desc", "1");
		return mCursor;
	}

	/**
	 * Bounds are hour text, compared as strings to minute text. When each minute string starts
	 * with its hour string, a shorter prefix sorts before the longer string. So every minute of
	 * the begin hour passes `>=`, while every minute of the end hour compares greater than the end
	 * bound and fails `<`. The range is therefore whole hours, begin included and end excluded,
	 * returned ascending.
	 */
	public Cursor query_history_hour(int profileID, int deviceID, Calendar dateBegin, Calendar dateEnd)
	{
		String date_begin = CalendarHelper.getYyyy_MM_dd_HH(dateBegin);
		String date_end = CalendarHelper.getYyyy_MM_dd_HH(dateEnd);
		Log.d(TAG, "query history hour from "+date_begin+" to "+date_end);
		Cursor mCursor = db.query(true, TABLE_HISTORY_HOUR, new String[]{KEY_DATETIME, KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE}, KEY_DATETIME + ">='" + date_begin + "' and " +KEY_DATETIME + "<'" + date_end + "' and " + KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null, null, null, KEY_DATETIME + " asc", null);
		return mCursor;
	}

	/**
	 * Removes every record of one calendar day for one profile and device, using the day column
	 * rather than a minute range. A null date does nothing.
	 */
	public void delete_history_hour_aday(int profileID, int deviceID, Calendar date)
	{		
		if(date == null)
			return;		

		String _date = CalendarHelper.getYyyy_MM_dd(date);
		Log.d(TAG, "delete history hour "+_date);
		db.delete(TABLE_HISTORY_HOUR, KEY_DATE + "='" + _date + "' and " + KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null);
	}

	/**
	 * Deletes rows strictly later than the given minute across all profiles and devices, since no
	 * ID filter is applied. The deleted count is only logged.
	 */
	public void delete_history_hour_after_now(Calendar now)
	{
		if(now == null)
			return;

		String datetime = CalendarHelper.getYyyy_MM_dd_HH_mm(now);
		Log.d(TAG, "delete history after now "+datetime);
		int result = db.delete(TABLE_HISTORY_HOUR, KEY_DATETIME + "> '" + datetime + "'", null);
		Log.i(TAG, "delete_history_hour_after_now result row: "+result);
	}

	/**
	 * Inserts a new goal row for the profile on each call; nothing here stops a profile from
	 * gaining several. Returns -1 for a null goal.
	 */
	public long insert_goal(int profileIDInsert, Goal goal)
	{		
		if(goal == null)
			return -1;

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GOAL_STEP, goal.getGoalStep());
		initialValues.put(KEY_GOAL_DISTANCE, goal.getGoalDistance());
		initialValues.put(KEY_GOAL_DISTANCE_UNIT, goal.getGoalDistanceUnit());
		initialValues.put(KEY_GOAL_CALORIES, goal.getGoalCalories());
		initialValues.put(KEY_GOAL_ACTIVE_TIME_HOUR, goal.getGoalActiveHour());
		initialValues.put(KEY_GOAL_SLEEP_MINUTE, goal.getGoalSleepMinute());
		initialValues.put(KEY_GOAL_DEEP_SLEEP_MINUTE, goal.getGoalDeepSleepMinute());
		initialValues.put(KEY_GOAL_TYPE, goal.getGoalType());
		initialValues.put(KEY_PROFILE_ID, profileIDInsert);
		return db.insert(TABLE_GOAL, null, initialValues);		
	}

	/**
	 * Matches on profile ID alone, so if a profile has several goal rows, all of them are
	 * overwritten with the same values.
	 */
	public int update_goal(int profileIDUpdate, Goal goal)
	{
		if(goal == null)
			return -1;

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GOAL_STEP, goal.getGoalStep());
		initialValues.put(KEY_GOAL_DISTANCE, goal.getGoalDistance());
		initialValues.put(KEY_GOAL_DISTANCE_UNIT, goal.getGoalDistanceUnit());
		initialValues.put(KEY_GOAL_CALORIES, goal.getGoalCalories());
		initialValues.put(KEY_GOAL_ACTIVE_TIME_HOUR, goal.getGoalActiveHour());
		initialValues.put(KEY_GOAL_SLEEP_MINUTE, goal.getGoalSleepMinute());
		initialValues.put(KEY_GOAL_DEEP_SLEEP_MINUTE, goal.getGoalDeepSleepMinute());
		initialValues.put(KEY_GOAL_TYPE, goal.getGoalType());
		initialValues.put(KEY_PROFILE_ID, profileIDUpdate);
		return db.update(TABLE_GOAL, initialValues, KEY_PROFILE_ID + "=" + profileIDUpdate, null);		
	}

	/**
	 * Returns only goal values, without `_id` or profile ID, so rows of the same profile with
	 * identical values collapse under the distinct flag.
	 */
	public Cursor query_goal(int profileIDQuery)
	{
		Cursor mCursor = db.query(true, TABLE_GOAL, new String[]{
			KEY_GOAL_STEP, KEY_GOAL_DISTANCE, KEY_GOAL_DISTANCE_UNIT,
			KEY_GOAL_CALORIES, KEY_GOAL_ACTIVE_TIME_HOUR, KEY_GOAL_SLEEP_MINUTE,
			KEY_GOAL_DEEP_SLEEP_MINUTE, KEY_GOAL_TYPE}, KEY_PROFILE_ID + "="
			+ profileIDQuery, null, null, null, null, null);
		return mCursor;
	}

	/**
	 * Has no null check. A null address or name violates the not-null columns, and
	 * `SQLiteDatabase.insert` then returns -1 instead of throwing.
	 */
	public long insert_device(String deviceAddress, String deviceName){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DEVICE_ADDRESS, deviceAddress);
		initialValues.put(KEY_DEVICE_NAME, deviceName);
		return db.insert(TABLE_DEVICE, null, initialValues);
	}

	public Cursor query_device(String deviceAddress){
		// The address is bound as an argument; a null address is matched as the text "null".
		Cursor mCursor = db.query(true, TABLE_DEVICE, new String[]{KEY_ROWID, KEY_DEVICE_ADDRESS, KEY_DEVICE_NAME}, KEY_DEVICE_ADDRESS + "=?", new String[]{String.valueOf(deviceAddress)}, null, null, null, null);
		return mCursor;
	}

	/**
	 * Returns -1 when the summary or its date is null. Otherwise adds one row for that day,
	 * profile and device.
	 */
	public long insert_screen(int profileID, int deviceID, ScreenData screen)
	{
		if(screen == null)
			return -1;
		
		Calendar date = screen.getDate();
		if(date == null)
			return -1;

		String dateStr = CalendarHelper.getYyyy_MM_dd(date);
		Log.d(TAG, "insert screen "+dateStr +", profileID:"+profileID+", deviceID:"+deviceID);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, dateStr);
		initialValues.put(KEY_STEP, screen.getStep());
		initialValues.put(KEY_BURN, screen.getCalories());
		initialValues.put(KEY_BATTERY, screen.getBattery());
		initialValues.put(KEY_PROFILE_ID, profileID);
		initialValues.put(KEY_DEVICE_ID, deviceID);
		return db.insert(TABLE_SCREEN, null, initialValues);
	}	

	/**
	 * Unlike the insert, the date is not checked for null. Matches on profile, device and day, and
	 * rewrites those key columns with the same values along with step, burn and battery.
	 */
	public int update_screen(int profileID, int deviceID, ScreenData screen)
	{
		if(screen == null)
			return -1;

		Calendar date = screen.getDate();
		String dateStr = CalendarHelper.getYyyy_MM_dd(date);
		Log.d(TAG, "update screen "+dateStr +", profileID:"+profileID+", deviceID:"+deviceID);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, dateStr);
		initialValues.put(KEY_STEP, screen.getStep());
		initialValues.put(KEY_BURN, screen.getCalories());
		initialValues.put(KEY_BATTERY, screen.getBattery());
		initialValues.put(KEY_PROFILE_ID, profileID);
		initialValues.put(KEY_DEVICE_ID, deviceID);
		return db.update(TABLE_SCREEN, initialValues, KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID + " and " + KEY_DATE + "='" + dateStr + "'", null);
	}	

	/**
	 * Unlike the other queries, this one moves the cursor to its first row before returning. When
	 * the result is empty there is no current row, so callers must check the count before reading.
	 */
	public Cursor query_screen(Calendar date, int profileID, int deviceID)
	{
		String dateStr = CalendarHelper.getYyyy_MM_dd(date);
		Log.d(TAG, "query screen "+dateStr +", profileID:"+profileID+", deviceID:"+deviceID);
		Cursor mCursor = db.query(true, TABLE_SCREEN, new String[]{KEY_DATE, KEY_STEP, KEY_BURN, KEY_BATTERY}, KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID + " and " + KEY_DATE + "='" + dateStr + "'", null, null, null, null, null);
		if(mCursor != null){            
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Deletes the summary rows of one day for one profile and device.
	 */
	public void delete_screen(Calendar date, int profileID, int deviceID)
	{
		String dateStr = CalendarHelper.getYyyy_MM_dd(date);
		Log.d(TAG, "delete screen "+dateStr +", profileID:"+profileID+", deviceID:"+deviceID);
		db.delete(TABLE_SCREEN, KEY_DATE + "='" + dateStr + "' and " + KEY_PROFILE_ID + "=" + profileID + " and " + KEY_DEVICE_ID + "=" + deviceID, null);
	}

	/**
	 * Drops all five tables and then recreates them from the CREATE strings below. The drops must
	 * come first, because each CREATE uses IF NOT EXISTS and would otherwise leave the old rows in
	 * place.
	 */
	public void deleteAllData()
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_HOUR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCREEN);
		
		db.execSQL(CREATE_TABLE_PROFILE);
		db.execSQL(CREATE_TABLE_HISTORY_HOUR);
		db.execSQL(CREATE_TABLE_GOAL);
		db.execSQL(CREATE_TABLE_DEVICE);
		db.execSQL(CREATE_TABLE_SCREEN);
	}

	/**
	 * Height and weight are stored as doubles, the remaining measures as ints; every column is not
	 * null, which is why the image is written as an empty array when absent.
	 */
	public static final String CREATE_TABLE_PROFILE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE + "(" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_IMAGE + " blob not null, " +
			KEY_NAME + " text not null, " +
			KEY_BIRTH + " text not null, " +
			KEY_HEIGHT + " double not null, " +
			KEY_HEIGHT_UNIT + " int not null, " +
			KEY_WEIGHT + " double not null, " +
			KEY_WEIGHT_UNIT + " int not null, " +
			KEY_GENDER + " int not null, " +
			KEY_TIME_DISPLAY + " int not null, " +
			KEY_LANGUAGE + " text not null, " +
			KEY_STRIDE + " int not null " +
			"); ";

	/**
	 * No uniqueness constraint covers minute, profile and device, so repeated inserts for the same
	 * slot create duplicate rows.
	 */
	public static final String CREATE_TABLE_HISTORY_HOUR =
			"CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_HOUR +"(" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_DATE + " text not null, " +
			KEY_DATETIME + " text not null, " +
			KEY_STEP + " int not null, " +
			KEY_BURN + " int not null, " +
			KEY_SLEEP_MOVE + " int not null, " +
			KEY_PROFILE_ID + " int not null, " +
			KEY_DEVICE_ID + " int not null " +
			"); ";

	/**
	 * `KEY_PROFILE_ID` is not unique here, so one profile can hold several goal rows.
	 */
	public static final String CREATE_TABLE_GOAL =
			"CREATE TABLE IF NOT EXISTS " + TABLE_GOAL + "(" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_GOAL_STEP + " int not null, " +
			KEY_GOAL_DISTANCE + " int not null, " +
			KEY_GOAL_DISTANCE_UNIT + " int not null, " +
			KEY_GOAL_CALORIES + " int not null, " +
			KEY_GOAL_ACTIVE_TIME_HOUR + " int not null, " +
			KEY_GOAL_SLEEP_MINUTE + " int not null, " +
			KEY_GOAL_DEEP_SLEEP_MINUTE + " int not null, " +
			KEY_GOAL_TYPE + " int not null, " +
			KEY_PROFILE_ID + " int not null" +
			"); ";

	/**
	 * The address column is not unique, so `query_device` can return more than one row for the
	 * same address.
	 */
	public static final String CREATE_TABLE_DEVICE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE + "(" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_DEVICE_ADDRESS + " text not null, " +
			KEY_DEVICE_NAME + " text not null" +
			"); ";

	/**
	 * The date column is declared as string, which SQLite gives numeric affinity. Date text that
	 * does not parse as a number is still kept as text, so the equality matches above compare
	 * text.
	 */
	public static final String CREATE_TABLE_SCREEN =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SCREEN + "(" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_DATE + " string not null, " +
			KEY_STEP + " int not null, " +
			KEY_BURN + " int not null, " +
			KEY_BATTERY + " int not null, " +
			KEY_PROFILE_ID + " int not null, " +
			KEY_DEVICE_ID + " int not null " +
			"); ";
}
