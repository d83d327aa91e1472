/*
 * Stores and reads two display preferences, distance unit and 12/24-hour time, as ints in the
 * "ITEK" preferences file also used by SetupHelper and SyncHelper. Readers fall back to a default
 * when nothing has been saved.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmemex.itek.global.Global;

/**************************************************************************************************
 * 功能描述： 单位相关的设置与获取(公里or英里),时间显示(24小时or12小时)
 ***************************************************************************************************/
public class UnitHelper {
	
	/**
	 * 获取各个地方显示使用的单位
	 * @return 单位标识:公里或英里
	 */
	public static int getUnit(Context context){
		
		// 1 is returned when context is null or no unit was ever saved.
		int unit = 1;
		if(context!=null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			unit = mPrefs.getInt("KEY_UNIT", unit);
		}
		return unit;
	}
	
	/**
	 * 保存用户选择单位:公里或英里
	 * @param unit
	 */
	public static void saveUnit(Context context, int unit){
		
		if(context!=null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("KEY_UNIT", unit);
			// commit writes synchronously on the calling thread, and its success result is
			// ignored.
			editor.commit();
		}
	}
	
	/**
	 * 获取时间显示:12或24
	 * @return 时间显示标识
	 */
	public static int getTimeDisplay(Context context){
		
		// Unlike getUnit, this method has no null check, so context must be non-null.
		SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
		int time_display = mPrefs.getInt("KEY_TIME_DISPLAY", Global.TYPE_TIME_DISPLAY_12);//默认是12小时制
		return time_display;
	}
	
	public static void saveTimeDisplay(Context context, int timeDisplay){
		
		// Same precondition: context must be non-null, and commit writes synchronously.
		SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("KEY_TIME_DISPLAY", timeDisplay);
		editor.commit();
	}
}
