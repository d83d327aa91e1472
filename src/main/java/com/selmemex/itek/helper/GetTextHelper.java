/*
 * Reads values the UI shows as text back into numbers and dates: a distance unit from a label,
 * unsigned integers from views or strings, a day string into a Calendar, and a feet-and-inches
 * height into total inches. Every method is static and returns a default (metric, 0 or the current
 * time) rather than failing on null or unparseable input.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.widget.TextView;

import com.selmemex.itek.global.Global;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**************************************************************************************************
 * 功能描述： 本类包含从view获取各数值的方法
 ***************************************************************************************************/
public class GetTextHelper {
	
	//get the distance unit from the text view: 0 for kilometers, 1 otherwise
	public static int getDistanceUnit(Context context, TextView textView_unit){
		
		// Only a non-null view whose text differs from the localized Kilometers string switches to
		// the US unit, and empty text counts as different.
		int unit = Global.TYPE_UNIT_METRIC;
		if(textView_unit != null){
			String units = textView_unit.getText().toString();
			if (!units.equals(context.getString(com.selmemex.pro_fit.R.string.Kilometers))) {
				unit = Global.TYPE_UNIT_US;
			}
		}
		return unit;
	}
	
	public static int getTextIntValue(TextView textView){
		
		if(textView != null){
			String value = textView.getText().toString();
			// isDigitsOnly rejects signs and decimal points, so "-5", "1.5" or empty text all
			// return 0.
			if(value.length() > 0 && android.text.TextUtils.isDigitsOnly(value)){
				return Integer.parseInt(value);
			}
		}
		return 0;
	}
	
	public static int getStrIntValue(String str){
		
		if(str != null){
			if(str.length() > 0 && android.text.TextUtils.isDigitsOnly(str)){
				return Integer.parseInt(str);
			}
		}
		return 0;
	}
	
	public static Calendar getCalendarDay(String strDay){
		
		if(strDay != null){
			try {
				Date date_day = Global.sdf_day.parse(strDay);
				Calendar calendar_day = Calendar.getInstance();
				calendar_day.setTime(date_day);
				return calendar_day;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Null or unparseable input yields the current date and time, not the start of a day.
		return Calendar.getInstance();
	}
	
	public static int getFeetStrInchValue(String strInch){
		
		if(strInch != null){
			// Uses the first ' and the first " found: for 5'11" the feet part is "5" and the inch
			// part is "11", giving 5*12+11 = 71 inches, and any non-digit part gives 0.
			if(strInch.contains("'") && strInch.contains("\"")){
				int index_feet_premarker = strInch.indexOf("'");
				int index_inch_premarker = strInch.indexOf("\"");
				String feet = strInch.substring(0, index_feet_premarker);
				String inch = strInch.substring(index_feet_premarker+1, index_inch_premarker);
				if(feet.length() > 0 && inch.length() > 0
						&& android.text.TextUtils.isDigitsOnly(feet) && android.text.TextUtils.isDigitsOnly(inch)){
					int value = Integer.parseInt(feet)*12 + Integer.parseInt(inch);
					return value;
				}
			}
		}
		return 0;
	}
}
