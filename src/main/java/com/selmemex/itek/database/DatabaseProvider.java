/*
 * Static helpers that read and write profiles, hourly history, goals, devices and screen data
 * through DatabaseAdapter. Each method builds its own DatabaseAdapter from the Context, opens it,
 * makes one adapter call, and closes it again, so no connection or state is kept between calls and
 * callers need no setup order. Read methods copy cursor columns into bean objects, parsing text
 * date columns with the shared Global formatters and falling back to the current time when parsing
 * fails. Most methods return null or an empty list, or do nothing, when ctx or their key argument
 * is null.
 */
package com.selmemex.itek.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.selmemex.itek.been.Band;
import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.CalendarHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseProvider {
	
	
	/**
	 * Turns each row of the profile cursor into a Profile, in cursor order. The result is never
	 * null: it is an empty list when ctx is null or the table has no rows.
	 */
	public static List<Profile> queryProfiles(Context ctx){
		List<Profile> list_profile = new ArrayList<Profile>();
		if(ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor c_profile=databaseAdapter.query_profile();
			// moveToFirst returning false means no rows. The do/while reads the current row before
			// advancing, so a one-row cursor still yields one profile.
			if(c_profile.moveToFirst()){
				do{
					Profile profile = new Profile();
					int profileID = c_profile.getInt(c_profile.getColumnIndex("_id"));
					profile.setID(profileID);
					byte[] profileImage = c_profile.getBlob(c_profile.getColumnIndex("KEY_IMAGE"));
					// A null image column leaves the profile image unset. Non-null bytes are
					// decoded whole, from offset 0 to their length, into a Bitmap.
					if(profileImage != null ){
						profile.setProfileImage( BitmapFactory.decodeByteArray(profileImage, 0, profileImage.length));
					}
					profile.setName(c_profile.getString(c_profile.getColumnIndex("KEY_NAME")));
					try {
						// Birth is stored as text in the Global.sdf_day format. The parsed Date is
						// moved into a new Calendar because Profile holds a Calendar.
						Date date = Global.sdf_day.parse(c_profile.getString(c_profile.getColumnIndex("KEY_BIRTH")));
						Calendar t = Calendar.getInstance();
						t.setTime(date);
						profile.setBirth(t);
					} catch (ParseException e) {
						e.printStackTrace();
						Calendar t = Calendar.getInstance();
						profile.setBirth(t);
					}
					profile.setHeight(c_profile.getInt(c_profile.getColumnIndex("KEY_HEIGHT")));
					profile.setHeightUnit(c_profile.getInt(c_profile.getColumnIndex("KEY_HEIGHT_UNIT")));
					profile.setWeight(c_profile.getInt(c_profile.getColumnIndex("KEY_WEIGHT")));
					profile.setWeightUnit(c_profile.getInt(c_profile.getColumnIndex("KEY_WEIGHT_UNIT")));
					profile.setGender(c_profile.getInt(c_profile.getColumnIndex("KEY_GENDER")));
					profile.setTimeDisplay(c_profile.getInt(c_profile.getColumnIndex("KEY_TIME_DISPLAY")));
					profile.setLanguage(c_profile.getString(c_profile.getColumnIndex("KEY_LANGUAGE")));
					profile.setStride(c_profile.getInt(c_profile.getColumnIndex("KEY_STRIDE")));
					list_profile.add(profile);
				}while(c_profile.moveToNext());
			}
			// The cursor is released before the database it reads from is closed.
			if(c_profile!=null){
				c_profile.close();
			}
			databaseAdapter.closeDatabase();
		}
		return list_profile;
	}
	
	/**
	 * Uses the same column mapping as queryProfiles, but only for the first row returned for
	 * profileIDQuery. Returns null when ctx is null or no row matches.
	 */
	public static Profile queryProfile(Context ctx,int profileIDQuery){
		Profile profile = null;
		if(ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor c_profile=databaseAdapter.query_profile(profileIDQuery);
			if(c_profile.moveToFirst()){
				profile = new Profile();
				int profileID = c_profile.getInt(c_profile.getColumnIndex("_id"));
				profile.setID(profileID);
				byte[] profileImage = c_profile.getBlob(c_profile.getColumnIndex("KEY_IMAGE"));
				if(profileImage != null ){
					profile.setProfileImage( BitmapFactory.decodeByteArray(profileImage, 0, profileImage.length));
				}
				profile.setName(c_profile.getString(c_profile.getColumnIndex("KEY_NAME")));
				try {
					Date date = Global.sdf_day.parse(c_profile.getString(c_profile.getColumnIndex("KEY_BIRTH")));
					Calendar t = Calendar.getInstance();
					t.setTime(date);
					profile.setBirth(t);
				} catch (ParseException e) {
					e.printStackTrace();
					Calendar t = Calendar.getInstance();
					profile.setBirth(t);
				}
				profile.setHeight(c_profile.getInt(c_profile.getColumnIndex("KEY_HEIGHT")));
				profile.setHeightUnit(c_profile.getInt(c_profile.getColumnIndex("KEY_HEIGHT_UNIT")));
				profile.setWeight(c_profile.getInt(c_profile.getColumnIndex("KEY_WEIGHT")));
				profile.setWeightUnit(c_profile.getInt(c_profile.getColumnIndex("KEY_WEIGHT_UNIT")));
				profile.setGender(c_profile.getInt(c_profile.getColumnIndex("KEY_GENDER")));
				profile.setTimeDisplay(c_profile.getInt(c_profile.getColumnIndex("KEY_TIME_DISPLAY")));
				profile.setLanguage(c_profile.getString(c_profile.getColumnIndex("KEY_LANGUAGE")));
				profile.setStride(c_profile.getInt(c_profile.getColumnIndex("KEY_STRIDE")));
			}
			if(c_profile!=null){
				c_profile.close();
			}
			databaseAdapter.closeDatabase();
		}
		return profile;
	}
	/**
	 * Does nothing when ctx or profile is null. Which columns are written, and how the new row's
	 * id is chosen, is left to insert_profile.
	 */
	public static void insertProfile(Context ctx,Profile profile){
		if(ctx!=null && profile!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.insert_profile(profile);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * The row to change is chosen by profileIDUpdate, not by the ID stored inside profile, so the
	 * two can differ.
	 */
	public static void updateProfile(Context ctx,int profileIDUpdate,Profile profile){
		if(ctx!=null && profile!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.update_profile(profileIDUpdate, profile);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * History rows are keyed by both profileID and deviceID, and both are passed through unchanged
	 * with the HistoryHour.
	 */
	public static void insertHistory(Context ctx,int profileID,int deviceID,HistoryHour historyHour){
		if(historyHour!=null && ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.insert_history(profileID, deviceID, historyHour);
			databaseAdapter.closeDatabase();
		}
	}	
	/**
	 * Does nothing when historyHour or ctx is null. Row selection by profile and device is done by
	 * update_history.
	 */
	public static void updateHistory(Context ctx,int profileID,int deviceID,HistoryHour historyHour){
		if(historyHour!=null && ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.update_history(profileID,deviceID, historyHour);
			databaseAdapter.closeDatabase();
		}
	}	
	/**
	 * Reads only the first row that query_history returns for this profile, device and date.
	 * Returns null when ctx or date is null or no row exists.
	 */
	public static HistoryHour queryHistory(Context ctx,int profileID,int deviceID,Calendar date) {
		if(ctx!=null && date !=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor cursor = databaseAdapter.query_history(profileID, deviceID, date);
			if (cursor.moveToFirst()) {
				HistoryHour historyHour = new HistoryHour();
				try {
					// KEY_DATETIME is parsed with the minute-precision formatter, unlike the
					// day-precision format used for profile birth and screen dates.
					Date dateData = Global.sdf_minute
							.parse(cursor.getString(cursor
									.getColumnIndex("KEY_DATETIME")));
					Calendar t = Calendar.getInstance();
					t.setTime(dateData);
					historyHour.setDate(t);
				} catch (ParseException e) {
					e.printStackTrace();
					Calendar t = Calendar.getInstance();
					historyHour.setDate(t);
				}
				historyHour.setStep(cursor.getInt(cursor
						.getColumnIndex("KEY_STEP")));
				historyHour.setBurn(cursor.getInt(cursor
						.getColumnIndex("KEY_BURN")));
				historyHour.setSleepMove(cursor.getInt(cursor.getColumnIndex("KEY_SLEEP_MOVE")));
				// This path returns early, so it must close the cursor and database itself; the
				// shared cleanup below runs only when no row was found.
				if (cursor != null) {
					cursor.close();
				}
				databaseAdapter.closeDatabase();
				return historyHour;
			}
			if (cursor != null) {
				cursor.close();
			}
			databaseAdapter.closeDatabase();
		}
		return null;
	}
	/**
	 * Takes no date and reads the first row of query_history_newest for the profile and device.
	 * Returns null when ctx is null or there is no row.
	 */
	public static HistoryHour queryHistory(Context ctx,int profileID,int deviceID){
		if(ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor cursor = databaseAdapter.query_history_newest(profileID, deviceID);
			if (cursor.moveToFirst()) {
				HistoryHour historyHour = new HistoryHour();
				// dateData starts as the current time, so a failed parse keeps that value. This
				// gives the same fallback as the dated overload, reached without a catch-side
				// assignment.
				Date dateData = new Date();
				try {
					dateData = Global.sdf_minute
							.parse(cursor.getString(cursor
									.getColumnIndex("KEY_DATETIME")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar t = Calendar.getInstance();
				t.setTime(dateData);
				historyHour.setDate(t);
				historyHour.setStep(cursor.getInt(cursor
						.getColumnIndex("KEY_STEP")));
				historyHour.setBurn(cursor.getInt(cursor
						.getColumnIndex("KEY_BURN")));
				historyHour.setSleepMove(cursor.getInt(cursor.getColumnIndex("KEY_SLEEP_MOVE")));
				if (cursor != null) {
					cursor.close();
				}
				databaseAdapter.closeDatabase();
				return historyHour;
			}
			if (cursor != null) {
				cursor.close();
			}
			databaseAdapter.closeDatabase();
		}
		return null;
	}
	
	/**
	 * Collects every row of query_history_hour between beginDate and endDate, mapped the same way
	 * as queryHistory. Returns an empty list, never null, when ctx or either bound is null or
	 * nothing matches.
	 */
	public static List<HistoryHour> queryHistorys(Context ctx,int profileID,int deviceID,Calendar beginDate,Calendar endDate) {
		List<HistoryHour> list_historyHour = new ArrayList<HistoryHour>();
		if(ctx!=null && beginDate!=null && endDate!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor cursor = databaseAdapter.query_history_hour(profileID, deviceID, beginDate, endDate);
			if (cursor.moveToFirst()) {
				do{
					HistoryHour historyHour = new HistoryHour();
					try {
						Date dateData = Global.sdf_minute
								.parse(cursor.getString(cursor
										.getColumnIndex("KEY_DATETIME")));
						Calendar t = Calendar.getInstance();
						t.setTime(dateData);
						historyHour.setDate(t);
					} catch (ParseException e) {
						e.printStackTrace();
						Calendar t = Calendar.getInstance();
						historyHour.setDate(t);
					}
					historyHour.setStep(cursor.getInt(cursor
							.getColumnIndex("KEY_STEP")));
					historyHour.setBurn(cursor.getInt(cursor
							.getColumnIndex("KEY_BURN")));
					historyHour.setSleepMove(cursor.getInt(cursor.getColumnIndex("KEY_SLEEP_MOVE")));
					list_historyHour.add(historyHour);
				}while(cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			databaseAdapter.closeDatabase();
		}
		return list_historyHour;
	}
	/**
	 * Does nothing if ctx or date is null. Which rows count as that day is decided by
	 * delete_history_hour_aday.
	 */
	public static void deleteADayHistory(Context ctx,int profileID, int deviceID,
			Calendar date) {
		if(ctx!=null && date!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.delete_history_hour_aday(profileID, deviceID, date);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * Unlike the other methods, there is no null guard here, so ctx must not be null. now is
	 * passed straight to CalendarHelper.addXMinute.
	 */
	public static void deleteHistoryAfterNow(Context ctx,Calendar now){
		// The cutoff is 20 minutes after now. For example, now at 10:00 gives a cutoff of 10:20,
		// which is what delete_history_hour_after_now receives.
		Calendar cutoff = CalendarHelper.addXMinute(now, 20);
		DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
		databaseAdapter.openDatabase();
		databaseAdapter.delete_history_hour_after_now(cutoff);
		databaseAdapter.closeDatabase();
	}
	
	
	
	/**
	 * Builds a Goal from the first goal row for the profile; every goal field is read as an int.
	 * Returns null when ctx is null or the profile has no goal row.
	 */
	public static Goal queryGoal(Context ctx,int profileIDQuery){
		Goal goal = null;
		if(ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor c_goal=databaseAdapter.query_goal(profileIDQuery);
			if(c_goal.moveToFirst()){
				goal = new Goal();
				goal.setGoalStep(c_goal.getInt(c_goal
						.getColumnIndex("KEY_GOAL_STEP")));
				goal.setGoalDistance(c_goal.getInt(c_goal
						.getColumnIndex("KEY_GOAL_DISTANCE")));
				goal.setGoalDistanceUnit(c_goal.getInt(c_goal
						.getColumnIndex("KEY_GOAL_DISTANCE_UNIT")));
				goal.setGoalCalories(c_goal.getInt(c_goal
						.getColumnIndex("KEY_GOAL_CALORIES")));
				goal.setGoalActiveHour(c_goal.getInt(c_goal
						.getColumnIndex("KEY_ACTIVE_TIME_HOUR")));
				goal.setGoalSleepMinute(c_goal.getInt(c_goal
						.getColumnIndex("KEY_SLEEP_MINUTE")));
				goal.setGoalDeepSleepMinute(c_goal.getInt(c_goal
						.getColumnIndex("KEY_DEEP_SLEEP_MINUTE")));
				goal.setGoalType(c_goal.getInt(c_goal.getColumnIndex("KEY_GOAL_TYPE")));
			}
			if(c_goal!=null){
				c_goal.close();
			}
			databaseAdapter.closeDatabase();
		}
		return goal;
	}
	/**
	 * The goal is stored under profileIDQuery, not under any ID held by the Goal itself. Nothing
	 * happens if ctx or goal is null.
	 */
	public static void insertGoal(Context ctx,int profileIDQuery,Goal goal){
		if(ctx!=null && goal!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.insert_goal(profileIDQuery, goal);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * Does nothing if ctx or goal is null. The row to change is chosen by profileIDUpdate.
	 */
	public static void updateGoal(Context ctx,int profileIDUpdate,Goal goal){
		if(ctx!=null && goal!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.update_goal(profileIDUpdate, goal);
			databaseAdapter.closeDatabase();
		}
	}
	

	/**
	 * Only deviceAddress is required to be non-null; deviceName is passed on as given, null
	 * included.
	 */
	public static void insertDevice(Context ctx,String deviceAddress,String deviceName){
		if(ctx!=null && deviceAddress!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.insert_device(deviceAddress, deviceName);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * Looks up a device by its address and returns a Band whose deviceID is the row's _id. Returns
	 * null when ctx or the address is null or no row matches.
	 */
	public static Band queryDevice(Context ctx,String deviceAddressQuery){
		Band band = null;
		if(ctx!=null && deviceAddressQuery!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor c_device = databaseAdapter.query_device(deviceAddressQuery);
			if(c_device.moveToFirst()){
				int deviceID = c_device.getInt(c_device
						.getColumnIndex("_id"));
				String deviceAddress = c_device.getString(c_device
						.getColumnIndex("KEY_DEVICE_ADDRESS"));
				String deviceName = c_device.getString(c_device
						.getColumnIndex("KEY_DEVICE_NAME"));
				band = new Band();
				band.setDeviceID(deviceID);
				band.setAddress(deviceAddress);
				band.setName(deviceName);
			}
			if(c_device!=null){
				c_device.close();
			}
			databaseAdapter.closeDatabase();
		}
		return band;
	}
	

	

	/**
	 * The parameter order here, screen then IDs, differs from insert_screen's order, IDs then
	 * screen. The arguments are reordered on the call.
	 */
	public static void insertScreen(Context ctx,ScreenData screen,int profileID,int deviceID){
		if(ctx!=null && screen!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.insert_screen(profileID, deviceID, screen);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * Does nothing if ctx or screen is null. The row is chosen by profileID and deviceID inside
	 * update_screen.
	 */
	public static void updateScreen(Context ctx,ScreenData screen,int profileID,int deviceID){
		if(ctx!=null && screen!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.update_screen(profileID, deviceID, screen);
			databaseAdapter.closeDatabase();
		}
	}
	/**
	 * Only ctx is checked here. screenDate is passed to query_screen as given, while deleteScreen
	 * requires a non-null date. Returns null when no row matches.
	 */
	public static ScreenData queryScreen(Context ctx,Calendar screenDate,int profileID,int deviceID){

		ScreenData data = null;
		if(ctx!=null ){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			Cursor cursor = databaseAdapter.query_screen(screenDate, profileID, deviceID);
			if (cursor.moveToFirst()) {
				data = new ScreenData();
				try {
					Date dateData = Global.sdf_day
							.parse(cursor.getString(cursor
									.getColumnIndex("KEY_DATE")));
					Calendar t = Calendar.getInstance();
					t.setTime(dateData);
					data.setDate(t);
				} catch (ParseException e) {
					e.printStackTrace();
					Calendar t = Calendar.getInstance();
					data.setDate(t);
				}
				data.setStep(cursor.getInt(cursor
						.getColumnIndex("KEY_STEP")));
				// Screen calories come from the KEY_BURN column, the same column name that history
				// reads into burn.
				data.setCalories(cursor.getInt(cursor
						.getColumnIndex("KEY_BURN")));
				data.setBattery(cursor.getInt(cursor
						.getColumnIndex("KEY_BATTERY")));
			}
			if (cursor != null) {
				cursor.close();
			}
			databaseAdapter.closeDatabase();
		}
		return data;
	
		 
	}
	/**
	 * Does nothing if ctx or screenDate is null. The date, profile and device are passed in the
	 * order delete_screen expects.
	 */
	public static void deleteScreen(Context ctx,Calendar screenDate,int profileID,int deviceID){
		if(ctx!=null && screenDate!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.delete_screen(screenDate, profileID, deviceID);
			databaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Delegates to deleteAllData, so which tables are cleared is decided by DatabaseAdapter. The
	 * connection is opened and closed around that call like every other method here.
	 */
	public static void deleteAllTable(Context ctx){
		if(ctx!=null){
			DatabaseAdapter databaseAdapter=new DatabaseAdapter(ctx);
			databaseAdapter.openDatabase();
			databaseAdapter.deleteAllData();
			databaseAdapter.closeDatabase();
		}
	}
}
