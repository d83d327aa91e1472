/*
 * Keeps a first-launch flag in the "ITEK" preferences file. The flag reads as true until
 * saveNewStartUPState stores false, and it also reads as true when context is null.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能描述： 本类包含是否第一次启动APP的设置
 */
public class SetupHelper {
	
	public static boolean isNewStartUp(Context context){
		
		if(context != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			boolean IsNewStartUp = mPrefs.getBoolean("KEY_IS_NEW_START_UP", true);//默认为true
			return IsNewStartUp;
		}
		return true;
	}
	
	public static void saveNewStartUPState(Context context, boolean IsNewStartUp){
		
		if(context != null){
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("KEY_IS_NEW_START_UP", IsNewStartUp);
			// commit writes synchronously on the calling thread, and its success result is
			// ignored.
			editor.commit();
		}
	}
}
