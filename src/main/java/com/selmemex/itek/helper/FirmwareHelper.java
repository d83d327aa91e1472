/*
 * Saves and reads a firmware version string in private "ITEK" shared preferences under
 * "KEY_FIRMWARE"; reading returns an empty string until a save occurs.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class FirmwareHelper {

	public static String getFirmwareVersion(Context context) {
		String result = context.getSharedPreferences("ITEK", Context.MODE_PRIVATE).getString("KEY_FIRMWARE", "");
		
		return result;
	}
	
	public static void saveFirmwareVersion(Context context, String firmware) {
		// A null context or firmware is ignored, leaving any stored value unchanged.
		if (context != null && firmware != null) {
			SharedPreferences mPrefs = context.getSharedPreferences("ITEK", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("KEY_FIRMWARE", firmware);
			editor.commit();
		}
	}
	
}
