/*
 * Persists sync-related state. The notification and last-sync times are stored as strings in the
 * "ITEK" preferences file shared with the other helpers, and synced screen and hourly history
 * records go to the database through DatabaseProvider. Each record saver queries by date, owner
 * and device, then updates a match or inserts a new row. deleteAllHistoryToday clears both record
 * kinds for one day, and getSyncDatetime reformats the stored time for 12-hour display according
 * to the saved profile.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 功能：同步后的数据处理工具类
 *
 */
public class SyncHelper {
	
	/**
	 * 保存提醒时间
	 */
	public static void saveNotifyDatetime(Context context, String datetime){
		
		// A null datetime is ignored, so this method leaves any stored notification time in place;
		// commit writes synchronously.
		if(context != null && datetime != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("KEY_NOTIFY_TIME", datetime);
			editor.commit();
		}
	}
	
	public static String getNotifyDatetime(Context context){
		
		if(context != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			// Returns null when nothing was saved; a null context also returns null.
			String time = mPrefs.getString("KEY_NOTIFY_TIME", null);
			return time;
		}
		return null;
	}
	
	/**
	 * 获取最后一次同步时间,12小时制时转换为AM/PM格式
	 * @param context
	 * @return
	 */
	public static String getSyncDatetime(Context context){
		
		String lastSynTime = "";
		if(context != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			String time = mPrefs.getString("KEY_SYNC_TIME", "");
			// The 12/24-hour choice comes from the stored Profile, not from UnitHelper's
			// KEY_TIME_DISPLAY. With no profile, or in 24-hour mode, the stored string is returned
			// unchanged.
			int timeDisplay = Global.TYPE_TIME_DISPLAY_24;
			Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
			if(profile != null){
				timeDisplay = profile.getTimeDisplay();
			}
			if(timeDisplay == Global.TYPE_TIME_DISPLAY_12 && time!=null && !time.equals("")){
				String day = null;
				String hour_minute = null;
				try {
					// The stored string is parsed with sdf_minute twice, once to format the day
					// part and once to format hours and minutes.
					day = Global.sdf_day.format(Global.sdf_minute.parse(time));
					hour_minute = Global.sdf_hour_minute.format(Global.sdf_minute.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int hour = 0;
				int minute = 0;
				if(hour_minute != null){
					hour = Integer.parseInt(hour_minute.split(":")[0]);
					minute = Integer.parseInt(hour_minute.split(":")[1]);
				}
				// For a stored hour of 13 and minute 5, the result is the day, a space, 1 and 5
				// each formatted by df_int_2 around a colon, then PM with no space; hour 12 stays
				// 12 PM and hour 0 becomes 12 AM.
				if(hour>12){
					lastSynTime = day+" "+Global.df_int_2.format(hour-12)+":"+Global.df_int_2.format(minute)+context.getString(com.selmemex.pro_fit.R.string.PM);
				}else if(hour == 12){
					lastSynTime = day+" "+Global.df_int_2.format(12)+":"+Global.df_int_2.format(minute)+context.getString(com.selmemex.pro_fit.R.string.PM);
				}else if(hour == 0){
					lastSynTime = day+" "+Global.df_int_2.format(12)+":"+Global.df_int_2.format(minute)+context.getString(com.selmemex.pro_fit.R.string.AM);
				}else if(hour>0 && hour<12){
					lastSynTime = day+" "+Global.df_int_2.format(hour)+":"+Global.df_int_2.format(minute)+context.getString(com.selmemex.pro_fit.R.string.AM);
				}
			}else{
				lastSynTime = time;
			}
		}
		return lastSynTime;
	}
	
	public static void saveSyncDatetime(Context context, String datetime){
		
		// A null datetime removes the stored time, as on unbinding.
		if(context != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("KEY_SYNC_TIME", datetime);
			editor.commit();
		}
	}
	
	public static void saveScreenData(Context context, ScreenData screen, int owner, int deviceID){
		
		// An owner or device of -1 means none is bound, and nothing is written.
		if(owner != -1 && deviceID != -1){
			if(context != null && screen != null){
				
				Calendar dateofScreen = screen.getDate();
				
				// Looks up an existing row by the screen's date, owner and device, then updates it
				// if found and inserts it otherwise.
				ScreenData screenSave = DatabaseProvider.queryScreen(context, dateofScreen, owner, deviceID);
				if(screenSave == null){
					DatabaseProvider.insertScreen(context, screen, owner, deviceID);
				}else{
					DatabaseProvider.updateScreen(context, screen, owner, deviceID);
				}
			}
		}
	}
	
	public static void saveHistoryHour(Context context, HistoryHour historyHour, int owner, int deviceID){
		
		// Only owner is checked here: a -1 device is passed on to the database calls, and context
		// is not null-checked.
		if(owner != -1){
			if(historyHour != null){
				
				// Matches on the hour's date plus owner and device, so syncing the same hour again
				// overwrites the row instead of adding a second one.
				HistoryHour history24hour = DatabaseProvider.queryHistory(context, owner, deviceID, historyHour.getDate());
				if(history24hour == null){
					DatabaseProvider.insertHistory(context, owner, deviceID, historyHour);
				}else{
					DatabaseProvider.updateHistory(context, owner, deviceID, historyHour);
				}
			}
		}
	}
	
	public static void deleteAllHistoryToday(Context context, int owner, int deviceID, Calendar calendar){
		
		//删除该日的所有历史记录
		DatabaseProvider.deleteADayHistory(context, owner, deviceID, calendar);
		// Also removes the screen row for the same date, owner and device, so both record kinds
		// written by saveScreenData and saveHistoryHour are cleared for that day.
		DatabaseProvider.deleteScreen(context, calendar, owner, deviceID);
	}
}
