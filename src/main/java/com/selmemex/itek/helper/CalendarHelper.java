/*
 * Calendar helpers that floor a time to a 20-minute slot, hour, day or month, and that step dates
 * by setting a field one unit past its value so the lenient default Calendar normalises the
 * result. Other helpers format period labels into a TextView. The range methods return a pair of
 * midnights, and the map builders return LinkedHashMaps that keep slot order. Most of those maps
 * key each slot's Calendar to a null value, while the two 72-hour maps key an hour index to its
 * Calendar. The set...Format methods and add_20_minute change the Calendar they are given, while
 * the steppers, the noon methods and the range methods return new instances.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.HistoryMonth;
import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.been.Week;
import com.selmemex.itek.global.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; methods read only their arguments, the device clock and the formatters held by
 * Global.
 */
public class CalendarHelper {
	
	/**
	 * Floors the minute of a copy of cal to its 20-minute slot (0, 20 or 40) and keeps seconds and
	 * milliseconds: 10:47 becomes 10:40 and 10:39 becomes 10:20. Minutes 19, 39 and 59 land at 0,
	 * 20 and 40 as well. A null cal gives the current time unchanged.
	 */
	public static Calendar handleTime(Calendar cal){
		// A fresh instance is returned, so the caller's Calendar is never altered.
		Calendar returnCal = Calendar.getInstance();
		
		if(cal != null){
			 returnCal.setTime(cal.getTime());
		     int minute = cal.get(Calendar.MINUTE);
		     if(minute == 19 || minute == 39 || minute == 59){
		    	 minute = minute - 19;
		     	 returnCal.set(Calendar.MINUTE,minute);
		     }else{
		          if (minute < 20) {
		               returnCal.set(Calendar.MINUTE,0);
		          }else if(minute<40){
		               returnCal.set(Calendar.MINUTE,20);
		          }else if(minute<60){
		               returnCal.set(Calendar.MINUTE,40);
		          }
		     }	
		}
		return returnCal;
	}
	/**
	 * Compares the two dates as text under the shared Global.sdf_day formatter, so both are read
	 * through that one formatter; a null on either side gives false.
	 */
	public static boolean isSameDate(Calendar cal1,Calendar cal2){
		if(cal1 != null && cal2 != null){
			String s1 = Global.sdf_day.format(cal1.getTime());
			String s2 = Global.sdf_day.format(cal2.getTime());
			if(s1.equals(s2)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Whole days come from integer division of the millisecond gap by 86,400,000, which truncates:
	 * a gap of 15 days 23 hours gives 15 and passes, while 16 days fails. A cal_to earlier than
	 * cal_from gives a negative count, which also passes.
	 */
	public static boolean isIn15Day(Calendar cal_from,Calendar cal_to){
		if(cal_from != null && cal_to != null){
			Log.i("test","two day bettwen = "+((cal_to.getTime().getTime()-cal_from.getTime().getTime())/(24*60*60*1000)));
			long d = (cal_to.getTime().getTime()-cal_from.getTime().getTime())/(24*60*60*1000);
			if(d<=15){
				return true;
			}
		}
		return false;
	}
	/**
	 * Matches year and day of year, each read in that calendar's own time zone, with no formatter
	 * involved; a null on either side gives false.
	 */
	public static boolean isSameDay(Calendar cal_from,Calendar cal_to){
		if(cal_from != null && cal_to != null){
			Log.i("test","cal_from = "+cal_from.get(Calendar.DAY_OF_YEAR)+"cal_from = "+cal_to.get(Calendar.DAY_OF_YEAR));
			if(cal_from.get(Calendar.YEAR) == cal_to.get(Calendar.YEAR) && cal_from.get(Calendar.DAY_OF_YEAR) == cal_to.get(Calendar.DAY_OF_YEAR)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Midnight on 1 January 2000 in the default time zone, with milliseconds cleared so the
	 * instant is exact.
	 */
	public static Calendar get20000101Datetime() {
		Calendar cal_ = Calendar.getInstance();
		cal_.set(Calendar.YEAR, 2000);
		cal_.set(Calendar.MONTH, Calendar.JANUARY);
		cal_.set(Calendar.DAY_OF_MONTH, 1);

		cal_.set(Calendar.HOUR_OF_DAY, 0);
		cal_.set(Calendar.MINUTE, 0);
		cal_.set(Calendar.SECOND, 0);
		cal_.set(Calendar.MILLISECOND, 0);
		return cal_;
	}

	/**
	 * Truncates to midnight in place and returns the same object, so a shared Calendar passed here
	 * is changed for every holder; most callers in this class copy first.
	 */
	public static Calendar setDayFormat(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Same in-place rule: it clears minutes and below and keeps the hour.
	 */
	public static Calendar setHourFormat(Calendar cal) {
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Clears only seconds and milliseconds; the minute is not rounded to a slot.
	 */
	public static Calendar setMinuteFormat(Calendar cal) {
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Moves to the first of the month at midnight, in place; DATE and DAY_OF_MONTH are the same
	 * field.
	 */
	public static Calendar setMonthFormat(Calendar cal) {

		cal.set(Calendar.DATE, 1);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Midnight at the start of the current day by the device clock.
	 */
	public static Calendar getToday() {
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	/**
	 * The date moves back one day and the time of day is kept; cal itself is left as is.
	 */
	public static Calendar getYesterday(Calendar cal) {
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(cal.getTimeInMillis());

		return minADay(temp);
	}

	/**
	 * Two days back at the same time of day, e.g. 3 March 08:15 gives 1 March 08:15.
	 */
	public static Calendar getDateBeforeYesterday(Calendar cal) {
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(cal.getTimeInMillis());

		return minADay(minADay(temp));
	}

	/**
	 * Setting DAY_OF_MONTH one past its value relies on the lenient default Calendar to roll over:
	 * 31 January becomes 1 February, and 31 December becomes 1 January of the next year. The
	 * wall-clock time is kept.
	 */
	public static Calendar addADay(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		return result;
	}

	/**
	 * Works with any offset, negative ones included: 3 March with -5 gives 26 February, or 27 in a
	 * leap year.
	 */
	public static Calendar addXDay(Calendar cal, int dayAdd) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + dayAdd);
		return result;
	}

	/**
	 * Day 0 normalises to the last day of the previous month, so 1 March becomes 28 or 29
	 * February.
	 */
	public static Calendar minADay(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		return result;
	}

	/**
	 * Raising WEEK_OF_MONTH while the weekday stays set gives the same weekday seven days later,
	 * rolling into the next month when needed.
	 */
	public static Calendar addAWeek(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) + 1);
		return result;
	}

	/**
	 * Mirror of addAWeek, seven days back.
	 */
	public static Calendar minAWeek(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) - 1);
		return result;
	}

	/**
	 * Unlike Calendar.add, set does not pin the day to a shorter month, so lenient overflow
	 * carries it on: 31 January becomes 3 March outside a leap year.
	 */
	public static Calendar addAMonth(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		return result;
	}

	/**
	 * Takes any month offset, and the year rolls with it: December plus 2 gives February of the
	 * next year.
	 */
	public static Calendar addXMonth(Calendar cal, int monthAdd) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.MONTH, cal.get(Calendar.MONTH) + monthAdd);
		return result;
	}

	/**
	 * Uses the same set-based overflow, so 31 March becomes 3 March outside a leap year.
	 */
	public static Calendar minAMonth(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		return result;
	}

	/**
	 * 29 February becomes 1 March of the next year, since that year has no such day; minAYear
	 * behaves the same way going back.
	 */
	public static Calendar addAYear(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
		return result;
	}

	public static Calendar minAYear(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
		return result;
	}

	/**
	 * Hour 23 plus one rolls to 00:00 of the next day.
	 */
	public static Calendar addAnHour(Calendar cal) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
		return result;
	}

	public static Calendar addXHour(Calendar cal, int hourAdd) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hourAdd);
		return result;
	}

	/**
	 * A count larger than the hour of day reaches into earlier days: 02:00 minus 5 gives 21:00 the
	 * day before.
	 */
	public static Calendar minXHour(Calendar cal, int xHourBefore) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - xHourBefore);
		return result;
	}

	/**
	 * Minutes overflow into hours: 10:50 plus 25 gives 11:15.
	 */
	public static Calendar addXMinute(Calendar cal, int xMinute) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(cal.getTimeInMillis());
		result.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + xMinute);
		return result;
	}

	/**
	 * Writes a period label for cal into text_date at the chosen granularity. Nothing is written
	 * when cal or text_date is null, or when type matches none of the four cases.
	 */
	public static void setDateInformation(Context context, Calendar cal, TextView text_date, Global.CalendarType type) {
		if (cal == null || text_date == null)
			return;
		
		if(type.equals(Global.CalendarType.DAY)){
			
			text_date.setText(Global.sdf_EEE_MMM_dd_yyyy.format(cal.getTime()));

		}else if(type.equals(Global.CalendarType.WEEK)){
			
			// For WEEK, cal is taken as the first day, and the label spans it and the day six days
			// later, seven days in all. The year test comes first so that a week crossing New Year
			// shows both years.
			int year_mon = cal.get(Calendar.YEAR);
			int month_mon = cal.get(Calendar.MONTH);
			int day_mon = cal.get(Calendar.DAY_OF_MONTH);
			
			Calendar sun = CalendarHelper.addXDay(cal, 6);
			int year_sun = sun.get(Calendar.YEAR);
			int month_sun = sun.get(Calendar.MONTH);
			int day_sun = sun.get(Calendar.DAY_OF_MONTH);
			
			if (year_mon != year_sun){
				
				text_date.setText(Global.sdf_MMM.format(cal.getTime()) 
						+ " " + day_mon + "," + year_mon
						+ "-" + Global.sdf_MMM.format(sun.getTime()) + " " + day_sun + "," + year_sun); // Dec 28,2013-Jan 4,2014
	
			}else{
				
				// Within one year, a week inside a single month needs only one month name before
				// the day range.
				if(month_mon == month_sun){
					
					text_date.setText(Global.sdf_MMM.format(cal.getTime())
							+ " " + day_mon + "-" + day_sun + "," + year_mon); // Dec 22-28,2013
	
				}else{
					
					text_date.setText(Global.sdf_MMM.format(cal.getTime()) 
							+ " " + day_mon + "-" + Global.sdf_MMM.format(sun.getTime())
							+ " " + day_sun + "," + year_sun); // Dec 28-Jan 4,2014
				}
			}
			
		}else if (type.equals(Global.CalendarType.MONTH)) {

			text_date.setText(Global.sdf_MMM_yyyy.format(cal.getTime()));

		}else if(type.equals(Global.CalendarType.YEAR)){

			text_date.setText(Global.sdf_yyyy.format(cal.getTime()));
		}
	}

	/**
	 * Returns the midnights of yesterday and tomorrow, a window that covers yesterday and today;
	 * today is only read, never changed.
	 */
	public static Calendar[] getYesterdayToTomorrow(Calendar today) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(today.getTimeInMillis());
		yesterday = CalendarHelper.setDayFormat(CalendarHelper.minADay(yesterday));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(today.getTimeInMillis());
		tomorrow = CalendarHelper.setDayFormat(CalendarHelper.addADay(tomorrow));

		Calendar[] calArray = { yesterday,tomorrow };

		return calArray;
	}

	/**
	 * Covers exactly today, from its midnight to the next midnight.
	 */
	public static Calendar[] getTodayToTomorrow(Calendar today) {
		Calendar date_first = Calendar.getInstance();
		date_first.setTimeInMillis(today.getTimeInMillis());
		date_first = CalendarHelper.setDayFormat(date_first);

		Calendar date_second = Calendar.getInstance();
		date_second.setTimeInMillis(today.getTimeInMillis());
		date_second = CalendarHelper.setDayFormat(CalendarHelper.addADay(date_second));
		
		Calendar[] calArray = { date_first,date_second };

		return calArray;
	}

	/**
	 * Six days back plus today gives seven whole days, ending at tomorrow's midnight: today 10
	 * January gives 4 January to 11 January.
	 */
	public static Calendar[] getLastWeekToTomorrow(Calendar today) {
		Calendar lastWeek = Calendar.getInstance();
		lastWeek.setTimeInMillis(today.getTimeInMillis());
		lastWeek.set(Calendar.DAY_OF_MONTH, lastWeek.get(Calendar.DAY_OF_MONTH) - 6);

		lastWeek = CalendarHelper.setDayFormat(lastWeek);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(today.getTimeInMillis());
		tomorrow = CalendarHelper.setDayFormat(CalendarHelper.addADay(tomorrow));

		Calendar[] calArray = { lastWeek,tomorrow };

		return calArray;
	}

	/**
	 * The same shape over 30 days (29 back plus today): 31 March gives 2 March to 1 April.
	 */
	public static Calendar[] getLastMonthToTomorrow(Calendar today) {
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.setTimeInMillis(today.getTimeInMillis());
		lastMonth.set(Calendar.DAY_OF_MONTH, lastMonth.get(Calendar.DAY_OF_MONTH) - 29);

		lastMonth = CalendarHelper.setDayFormat(lastMonth);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(today.getTimeInMillis());
		tomorrow = CalendarHelper.setDayFormat(CalendarHelper.addADay(tomorrow));

		Calendar[] calArray = { lastMonth,tomorrow };

		return calArray;
	}

	/**
	 * The same shape over 365 days, 364 back plus today.
	 */
	public static Calendar[] getLastYearToTomorrow(Calendar today) {
		Calendar lastYear = Calendar.getInstance();
		lastYear.setTimeInMillis(today.getTimeInMillis());
		lastYear.set(Calendar.DAY_OF_MONTH, lastYear.get(Calendar.DAY_OF_MONTH) - 364);

		lastYear = CalendarHelper.setDayFormat(lastYear);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(today.getTimeInMillis());
		tomorrow = CalendarHelper.setDayFormat(CalendarHelper.addADay(tomorrow));
       
		Calendar[] calArray = { lastYear,tomorrow };

		return calArray;
	}

	/**
	 * Keys come in list order, each with a null value, and a null list gives an empty map. The map
	 * stores the list's own Calendar objects. Because Calendar hashes on its time, changing one
	 * afterwards would lose its entry, and equal dates in the list collapse into one key.
	 */
	public static Map<Calendar, HistoryMonth> getYearMap(List<Calendar> list_month) {

		Map<Calendar, HistoryMonth> map = new LinkedHashMap<Calendar, HistoryMonth>();// 排序，先进先出

		if (list_month != null) {		
			for(Calendar firstDayInMonth:list_month){
				map.put(firstDayInMonth, null);
			}
		}

		return map;
	}

	/**
	 * Each Monday becomes a Week running from it to the same weekday one week later. The Weeks are
	 * keyed in list order with null values.
	 */
	public static Map<Week, HistoryWeek> getWeekMap(List<Calendar> list_monday) {
		Map<Week, HistoryWeek> map = new LinkedHashMap<Week, HistoryWeek>();// 排序，先进先出
		if (list_monday != null) {		
			for(Calendar monday:list_monday){
				Week week = new Week();
				week.setMonday(monday);
				week.setNextMonday(addAWeek(monday));
				map.put(week,null);
			}
		}
		return map;
	}

	/**
	 * Keys run one day apart, from begin's midnight up to but not including end. The only exit is
	 * a key equal to end, so end must be a midnight that whole-day steps from begin reach, with
	 * matching time zone and week settings, because Calendar.equals compares those too. Begin 5
	 * Jan 15:00 with end 8 Jan 00:00 gives keys for 5, 6 and 7 Jan.
	 */
	public static Map<Calendar, HistoryDay> getDayMap(Calendar begin, Calendar end) {

		Map<Calendar, HistoryDay> map = new LinkedHashMap<Calendar, HistoryDay>();// 排序，先进先出

		if (begin == null || end == null)
			return map;

		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(begin.getTimeInMillis());
		start = CalendarHelper.setDayFormat(start);

		int i = 0;
		while (true) {
			Calendar cal = CalendarHelper.addXDay(start, i);
			if (cal.equals(end))
				break;

			map.put(cal, null);
			i++;
		}

		return map;
	}

	/**
	 * Gives 24 hourly keys from today's midnight, 00:00 through 23:00, each with a null value.
	 */
	public static Map<Calendar, HistoryHour> get24HourMap(Calendar today) {
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();

		if (today == null)
			return map;

		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(today.getTimeInMillis());
		begin = CalendarHelper.setDayFormat(begin);

		for (int i = 0; i < 24; i++) {
			Calendar cal = CalendarHelper.addXHour(begin, i);

			map.put(cal, null);
		}

		return map;
	}

	/**
	 * Gives hourly keys from begin floored to the hour up to but excluding end. As in getDayMap,
	 * equality is the only exit, so end must fall on an hour these steps reach. Begin 22:35 with
	 * end 06:00 the next day gives 22:00 through 05:00, eight keys.
	 */
	public static Map<Calendar, HistoryHour> get24HourMap_sleep(Calendar begin, Calendar end) {
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();

		if (begin == null || end == null)
			return map;

		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(begin.getTimeInMillis());
		start = CalendarHelper.setHourFormat(start);

		int i = 0;
		while (true) {
			Calendar cal = CalendarHelper.addXHour(start, i);
			if (cal.equals(end))
				break;

			map.put(cal, null);
			i++;
		}

		return map;
	}

	/**
	 * Key i holds the start of the hour i hours before the current one, so key 0 is the current
	 * hour and key 71 the earliest.
	 */
	public static Map<Integer, Calendar> get72HourMap() {
		Map<Integer, Calendar> map = new LinkedHashMap<Integer, Calendar>();

		Calendar now = Calendar.getInstance();
		now = CalendarHelper.setHourFormat(now);

		for (int i = 0; i < 72; i++) {

			map.put(i, CalendarHelper.minXHour(now, i));

		}

		return map;
	}

	/**
	 * Uses the numbering of get72HourMap but stops once the hours pass the last sync. Each hour is
	 * stored before the test, so the first hour earlier than the sync hour is kept. Now 15:10 with
	 * a sync at 12:40 gives 15:00, 14:00, 13:00, 12:00 and 11:00, keys 0 to 4.
	 */
	public static Map<Integer, Calendar> get72HourMapAfterLastSync(Calendar cal_last_sync) {
		Map<Integer, Calendar> map = new LinkedHashMap<Integer, Calendar>();

		Calendar now = Calendar.getInstance();
		now = CalendarHelper.setHourFormat(now);
		
		// setHourFormat changes the caller's Calendar in place, so the argument comes back floored
		// to its hour.
		cal_last_sync = CalendarHelper.setHourFormat(cal_last_sync);

		for (int i = 0; i < 72; i++) {

			map.put(i, CalendarHelper.minXHour(now, i));
			Log.i("test","NOW = "+Global.sdf_minute.format(now.getTime())+"   LAST = "+Global.sdf_minute.format(cal_last_sync.getTime()));
			if(CalendarHelper.minXHour(now, i).before(cal_last_sync)){
				break;
			}

		}

		return map;
	}

	/**
	 * A null cal gives fixed text instead of a formatted date; the two methods below follow the
	 * same rule.
	 */
	public static String getYyyy_MM_dd(Calendar cal) {
		return (cal == null) ? "2000-01-01" : Global.sdf_day.format(cal.getTime());
	}

	public static String getYyyy_MM_dd_HH(Calendar cal) {
		return (cal == null) ? "2000-01-01 00" : Global.sdf_hour.format(cal.getTime());
	}

	public static String getYyyy_MM_dd_HH_mm(Calendar cal) {
		return (cal == null) ? "2000-01-01 00:00" : Global.sdf_minute.format(cal.getTime());
	}
	/**
	 * Lists every Monday of date_query's month at midnight, four or five of them. It starts from
	 * getFirstMondayInTheMonth and steps a week at a time until the month changes.
	 */
	public static List<Calendar> getMondaysInAMonth(Calendar date_query) {
		List<Calendar> list_monday = new ArrayList<Calendar>();

		Calendar cal_first_monday = getFirstMondayInTheMonth(date_query);

		System.out.println("first monday: " + cal_first_monday.getTime());

		// 增加有效的monday
		int i = 0;
		
		while (true) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(cal_first_monday.getTime());
			// Each candidate is the first Monday offset by i weeks with the weekday kept; the
			// first offset that lands in the next month ends the list.
			cal.set(Calendar.WEEK_OF_MONTH, cal_first_monday.get(Calendar.WEEK_OF_MONTH) + i);

			if (cal.get(Calendar.MONTH) == cal_first_monday.get(Calendar.MONTH)) {
				cal = setDayFormat(cal);
				list_monday.add(cal);
			} else
				break;
			i++;
		}

		System.out.println("--------------------------------");
		for (Calendar calendar : list_monday) {
			System.out.println(Global.sdf_minute.format(calendar.getTime()));
		}

		return list_monday;
	}

	/**
	 * Gives the first day of each month, January to December, at midnight. At i = 12 the step
	 * reaches January of the next year and stops the loop. Starting on day 1 keeps the month steps
	 * from overflowing the day.
	 */
	public static List<Calendar> getFirstMonthDaysInAYear(Calendar date_query) {

		List<Calendar> list_month_first_day = new ArrayList<Calendar>();

		Calendar cal_first_month_first_day = getFirstDayInTheYear(date_query);

		// 增加有效的每月第一天
		int i = 0;
		while (true) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(cal_first_month_first_day.getTime());
			cal.set(Calendar.MONTH, cal_first_month_first_day.get(Calendar.MONTH) + i);

			if (cal.get(Calendar.YEAR) == cal_first_month_first_day.get(Calendar.YEAR)) {
				cal = setDayFormat(cal);
				list_month_first_day.add(cal);
			} else
				break;

			i++;
		}

		return list_month_first_day;
	}

	/**
	 * Sets week 1 of the month with Monday as the weekday. Depending on the default locale's week
	 * rules, that Monday can lie in the previous month, so the loop steps forward a week at a time
	 * until the month matches day's month.
	 */
	public static Calendar getFirstMondayInTheMonth(Calendar day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getTime());
		cal.set(Calendar.WEEK_OF_MONTH, 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal = setDayFormat(cal);

		while (cal.get(Calendar.MONTH) != day.get(Calendar.MONTH)) {
			cal = addAWeek(cal);
		}

		return cal;
	}

	/**
	 * January 1 at midnight of the year of day.
	 */
	public static Calendar getFirstDayInTheYear(Calendar day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getTime());
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal = setDayFormat(cal);

		return cal;
	}

	/**
	 * Monday of the week holding date_query, at midnight. Week bounds follow the default locale,
	 * so where weeks start on Sunday, a Sunday input gives the following day.
	 */
	public static Calendar getMondayInAWeek(Calendar date_query) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_query.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal = setDayFormat(cal);

		return cal;
	}

	/**
	 * Noon of the previous day with minutes and below cleared; minADay makes a copy, so date_query
	 * is unchanged.
	 */
	public static Calendar getYesterdayNoon(Calendar date_query) {
		Calendar cal = minADay(date_query);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal = setHourFormat(cal);
		return cal;
	}

	/**
	 * Works on a copy, so date_query keeps its own hour.
	 */
	public static Calendar getTodayNoon(Calendar date_query) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_query.getTime());
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal = setHourFormat(cal);
		return cal;
	}

	/**
	 * Noon of the next day; addADay copies, so the argument is untouched.
	 */
	public static Calendar getTomorrowNoon(Calendar date_query) {
		Calendar cal = addADay(date_query);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal = setHourFormat(cal);
		return cal;
	}

	/**
	 * Keys start at cal_begin itself with only seconds cleared, not floored to a 20-minute slot,
	 * so a begin of 10:05 gives 10:05, 10:25, 10:45 and so on. A begin at or after the stop
	 * midnight gives an empty map, and every value is null.
	 */
	public static Map<Calendar, HistoryHour> getHourMap(Calendar cal_begin, Calendar cal_end, List<HistoryHour> list_history) {
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();// 排序，先进先出

		if (cal_begin == null || cal_end == null)
			return map;

		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(cal_begin.getTimeInMillis());
		// The stop is the midnight that ends cal_end's day, and it is excluded.
		Calendar cal_stop = setDayFormat(addADay(cal_end));

		// one entry per 20-minute slot until the day after cal_end
		while (true) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(temp.getTimeInMillis());
			cal = setMinuteFormat(cal);

			// The slots run through the whole day of cal_end, also across a new year. A begin of
			// 00:00 on that same day gives 72 slots.
			if (!cal.before(cal_stop)) {
				break;
			} else {
				map.put(cal, null);
				// temp is the running cursor and is moved in place; each key is a separate copy,
				// so later steps cannot shift keys already stored.
				add_20_minute(temp);
			}
		}

		return map;
	}

	/**
	 * Moves cal forward 20 minutes in place and returns the same object; minutes past 59 roll into
	 * the next hour, so 10:50 becomes 11:10.
	 */
	public static Calendar add_20_minute(Calendar cal) {

		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 20);

		return cal;
	}
}
