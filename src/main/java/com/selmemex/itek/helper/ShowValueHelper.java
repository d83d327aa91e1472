/*
 * Supports the history charts by laying out evenly spaced x positions across the screen and
 * mapping a touch x coordinate to the nearest position or its index. It then turns the history
 * item at that index into label text (steps, a sleep state or a sleep total) and into time
 * captions. The array from calculateXArray feeds getLineXValue and getXValueIndex, which use the
 * same midpoint rule so the drawn line and the shown value land on the same point. List items are
 * untyped and are dispatched by runtime class: hour, day, week or month.
 */
package com.selmemex.itek.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.HistoryMonth;
import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.global.Global;

import java.util.Calendar;
import java.util.List;

/**************************************************************************************************
 * 功能描述： 历史数据与图表显示相关的类
 ***************************************************************************************************/
public class ShowValueHelper {
	
	/**
	 * 功能：根据点数,计算每个点的x轴坐标
	 * @param amount
	 * @param sideWidth
	 * @return
	 */
	public static float[] calculateXArray(Activity activity, int amount, int sideWidth){
		
		// amount intervals need amount+1 edge points: with a 1080 px screen, sideWidth 40 and
		// amount 24, graphWidth is 1000, xInterval is about 41.67, and the points run from 40 to
		// 1040.
		float[] xLabels = new float[amount+1];
		int numWidth = amount;
		DisplayMetrics metrics = new DisplayMetrics();
		//如果不是Activity就不能调用该方法
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		float graphWidth = screenWidth - sideWidth - sideWidth;
		float xInterval = graphWidth / numWidth;
		int mark = sideWidth;
		for(int i=0; i<xLabels.length; i++){
			xLabels[i] = mark + i*xInterval;
		}
		return xLabels;
	}

	/**
	 * 功能：根据xEvent得到最近的偏移后的x点（用于线越过取点的时候，线始终对着点）
	 * @param xEvent
	 * @param xLabels
	 * @return
	 */
	public static float getLineXValue(int xEvent, float[] xLabels){
		
		float lineX = 0;
		for(int i=0; i+1<xLabels.length; i++){
			// The midpoint is truncated to int: with labels 40 and 81.67 it is 60, so xEvent 59
			// snaps to 40 and xEvent 60 snaps to 81.67.
			int xLabelPoint = (int) (xLabels[i] + (xLabels[i+1] - xLabels[i])/2);//halfway
			if(xEvent>=xLabels[i] && xEvent<xLabelPoint){
				lineX = xLabels[i];
				return lineX;
			}
			if(xEvent>=xLabelPoint && xEvent<xLabels[i+1]){
				lineX = xLabels[i+1];
				return lineX;
			}
		}
		// An event left of the first point, or at or beyond the last point, matches no interval
		// and returns 0.
		return lineX;
	}
	
	public static int getXValueIndex(int xEvent, float[] xLabels){
		
		// Applies the same interval and midpoint test as getLineXValue but returns the matching
		// position's index, so the caller can fetch the history item under the line; an unmatched
		// event gives index 0.
		int index = 0;
		for(int i=0; i+1<xLabels.length; i++){
			int xLabelPoint = (int) (xLabels[i] + (xLabels[i+1] - xLabels[i])/2);//halfway
			if(xEvent>=xLabels[i] && xEvent<xLabelPoint){
				return i;
			}
			if(xEvent>=xLabelPoint && xEvent<xLabels[i+1]){
				index = i+1;
				return index;
			}
		}
		return index;
	}

	/**
	 * 功能：获取index上的label显示文字
	 * @param historyList
	 * @param categoryIndex 11为步数,14为睡眠
	 * @return
	 */
	public static String getValue(Context context, int categoryIndex, List<?> historyList, int index){
		
		// A null list, an out-of-range index, a null item, an unrecognised item class or an
		// unknown category all end in the same fallback: the localized Awake text for sleep, or
		// "0" for anything else.
		if(historyList == null){
			return categoryIndex==Global.TYPE_GOAL_SLEEP?context.getString(com.selmemex.pro_fit.R.string.Awake):"0";
		}
		int size = historyList.size();
		if(index>=size || index<0){
			return categoryIndex==Global.TYPE_GOAL_SLEEP?context.getString(com.selmemex.pro_fit.R.string.Awake):"0";//角标越界
		}
		Object object = historyList.get(index);
		if(object != null){
			// The step count is read from whichever history granularity the list holds.
			if(categoryIndex == Global.TYPE_GOAL_STEPS){
				
				if(object instanceof HistoryHour){
					HistoryHour historyHour = ((HistoryHour)object);
					return String.valueOf(historyHour.getStep());
				}else if(object instanceof HistoryDay){
					HistoryDay historyDay = ((HistoryDay)object);
					return String.valueOf(historyDay.getStep());
				}else if(object instanceof HistoryWeek){
					HistoryWeek historyWeek = ((HistoryWeek)object);
					return String.valueOf(historyWeek.getStep());
				}else if(object instanceof HistoryMonth){
					HistoryMonth historyMonth = ((HistoryMonth)object);
					return String.valueOf(historyMonth.getStep());
				}
			}else if(categoryIndex == Global.TYPE_GOAL_SLEEP){
				
				if(object instanceof HistoryHour){
					HistoryHour history24hour = ((HistoryHour)object);
					// Hourly sleep shows a state name derived from the hour's movement value by
					// CalculateHelper; a pattern that matches none of the three states falls
					// through to the Awake fallback.
					int pattern = CalculateHelper.getSleepPattern(history24hour.getSleepMove());
					if(pattern == Global.TYPE_SLEEP_AWAKE){
						return context.getString(com.selmemex.pro_fit.R.string.Awake);
					}else if(pattern == Global.TYPE_SLEEP_LIGHT){
						return context.getString(com.selmemex.pro_fit.R.string.Light);
					}else if(pattern == Global.TYPE_SLEEP_DEEP){
						return context.getString(com.selmemex.pro_fit.R.string.Deep);
					}
				}else if(object instanceof HistoryDay){
					HistoryDay historyDay = ((HistoryDay)object);
					// Coarser periods show total sleep as deep plus light.
					return String.valueOf(historyDay.getDeep()+historyDay.getLight());
				}else if(object instanceof HistoryWeek){
					HistoryWeek historyWeek = ((HistoryWeek)object);
					return String.valueOf(historyWeek.getDeep()+historyWeek.getLight());
				}else if(object instanceof HistoryMonth){
					HistoryMonth historyMonth = ((HistoryMonth)object);
					return String.valueOf(historyMonth.getDeep()+historyMonth.getLight());
				}
			}
		}
		return categoryIndex==Global.TYPE_GOAL_SLEEP?context.getString(com.selmemex.pro_fit.R.string.Awake):"0";
	}
	
	/**
	 * 功能：获取index对应的时间
	 * @param historyList_24hour
	 * @param index
	 * @return
	 */
	public static String getTime_hour(List<HistoryHour> historyList_24hour, int index){
		
		// Builds an hour caption with Global.df_int_2 followed by ":00", so minutes always read
		// 00; a null list, bad index or null item gives "00:00".
		if(historyList_24hour != null){
			int size = historyList_24hour.size();
			if(index>=size || index<0){
				return "00:00";
			}
			HistoryHour history = historyList_24hour.get(index);
			if(history != null){
				Calendar calendar = history.getDate();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				return Global.df_int_2.format(hour)+":00";
			}
		}
		return "00:00";
	}
	
	/**
	 * 功能：获取index对应的时间 12时制  11 AM
	 * @param historyList_24hour
	 * @param index
	 * @return
	 */
	public static String getTime_hour_12timeDisplay(Context context, List<?> historyList_24hour, int index){
		
		// A null list returns an empty string, but a bad index, null item or non-HistoryHour item
		// leaves hour at 0 and so yields "12 AM".
		String time_hour = "";
		if(historyList_24hour == null){
			return time_hour;
		}
		int size = historyList_24hour.size();
		int hour = 0;
		if(index<size && index>=0){
			Object object = historyList_24hour.get(index);
			if(object != null){
				if(object instanceof HistoryHour){
					Calendar calendar = ((HistoryHour)object).getDate();
					hour = calendar.get(Calendar.HOUR_OF_DAY);
				}
			}
		}
		// Maps 0 to 12 AM, 1 to 11 to h AM, 12 to 12 PM, and 13 to 23 to hour-12 PM, so hour 15
		// becomes "3 PM".
		if(hour < 13){
			if(hour == 0){
				time_hour = "12"+" "+context.getString(com.selmemex.pro_fit.R.string.AM);
			}else if(hour == 12){
				time_hour = "12"+" "+context.getString(com.selmemex.pro_fit.R.string.PM);
			}else{
				time_hour = hour+" "+context.getString(com.selmemex.pro_fit.R.string.AM);
			}
		}else{
			hour = hour - 12;
			if(hour == 12){
				time_hour = "12"+" "+context.getString(com.selmemex.pro_fit.R.string.AM);
			}else{
				time_hour = hour+" "+context.getString(com.selmemex.pro_fit.R.string.PM);
			}
		}
		return time_hour;
	}
	
	/**
	 * 功能：获取index对应的时间,时间范围
	 * @param historyList_aMonth
	 * @param index
	 * @return
	 */
	public static String getTime_month(List<?> historyList_aMonth, int index){
		
		// Stays "" unless the item is a HistoryWeek. Otherwise the caption is the day of month of
		// the week's date and of the date produced by CalendarHelper.addAWeek then minADay, joined
		// by a hyphen.
		String time_range = "";
		if(historyList_aMonth != null){
			int size = historyList_aMonth.size();
			if(index < size && index>=0){
				Object object = historyList_aMonth.get(index);
				if(object != null){
					if(object instanceof HistoryWeek){
						HistoryWeek historyWeek = ((HistoryWeek)object);
						Calendar monday = historyWeek.getDate();
						Calendar sunday = CalendarHelper.minADay(CalendarHelper.addAWeek(monday));
						int day_monday = monday.get(Calendar.DAY_OF_MONTH);
						int day_sunday = sunday.get(Calendar.DAY_OF_MONTH);
						time_range =  day_monday+"-"+day_sunday;
					}
				}
			}
		}
		return time_range;
	}
	
	/**  
	 * 获取屏幕密度
	 * @return
	 */
	public static int getDensityDpi(Activity activity){
		
		// Reads the default display's metrics on each call and returns its density in dots per
		// inch.
		DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
	}
	
	/**  
	 * 获取屏幕宽度
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity){

        // Width in pixels of the default display, the same figure calculateXArray uses to size the
        // graph.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
