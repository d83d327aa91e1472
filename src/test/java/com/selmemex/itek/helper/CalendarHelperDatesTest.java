package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.been.Week;
import com.selmemex.itek.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The date rules the activity and sleep pages, the new-day tick and the profile chart rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperDatesTest {

	@Test
	public void aRangeMaySpanUpTo15Days() {
		assertTrue(CalendarHelper.isIn15Day(day(2026, 6, 1), day(2026, 6, 1)));
		assertTrue(CalendarHelper.isIn15Day(day(2026, 6, 1), day(2026, 6, 16)));
		assertFalse(CalendarHelper.isIn15Day(day(2026, 6, 1), day(2026, 6, 17)));
	}

	@Test
	public void sameDayIgnoresTheTimeButNotTheDate() {
		assertTrue(CalendarHelper.isSameDay(time(2026, 12, 15, 0, 1), time(2026, 12, 15, 23, 59)));
		assertFalse(CalendarHelper.isSameDay(time(2026, 12, 15, 23, 59), time(2026, 12, 16, 0, 0)));
		assertFalse(CalendarHelper.isSameDay(time(2026, 12, 31, 23, 59), time(2027, 1, 1, 0, 0)));
	}

	@Test
	public void aDayHas72SlotsOf20Minutes() {
		Map<Calendar, ?> slots = CalendarHelper.getHourMap(day(2026, 6, 10), day(2026, 6, 10), null);
		assertEquals(72, slots.size());
		List<Calendar> keys = new ArrayList<Calendar>(slots.keySet());
		assertEquals("2026-06-10 00:00", Global.sdf_minute.format(keys.get(0).getTime()));
		assertEquals("2026-06-10 00:20", Global.sdf_minute.format(keys.get(1).getTime()));
		assertEquals("2026-06-10 23:40", Global.sdf_minute.format(keys.get(71).getTime()));
		assertEquals(3 * 72, CalendarHelper.getHourMap(day(2026, 6, 10), day(2026, 6, 12), null).size());
	}

	/**
	 * Fault: getHourMap stops when the slot's day of the year passes cal_end's. On December 31 the
	 * next day is day 1, so the slots run on for two years (on December 31 of a leap year, day 366,
	 * they never stop); a range over New Year (day 364 to day 2) has no slot at all and the page's
	 * chart is empty.
	 */
	@Test
	public void theYearEndHasItsSlots() {
		assertEquals(4 * 72, CalendarHelper.getHourMap(day(2026, 12, 30), day(2027, 1, 2), null).size());
		assertEquals(72, CalendarHelper.getHourMap(day(2026, 12, 31), day(2026, 12, 31), null).size());
	}

	@Test
	public void monthWeeksRunMondayToMonday() {
		// December 2026 begins on a Tuesday, February 2027 on a Monday
		List<Calendar> december = CalendarHelper.getMondaysInAMonth(day(2026, 12, 15));
		assertEquals(4, december.size());
		Map<Week, HistoryWeek> weeks = CalendarHelper.getWeekMap(december);
		int[] mondays = { 7, 14, 21, 28 };
		int i = 0;
		for (Week week : weeks.keySet()) {
			assertEquals(day(2026, 12, mondays[i]), week.getMonday());
			assertEquals(day(2026, 12, mondays[i] + 7), week.getNextMonday()); // Dec 35 is Jan 4
			i++;
		}
		assertEquals(day(2027, 2, 1), CalendarHelper.getMondaysInAMonth(day(2027, 2, 20)).get(0));
	}

	@Test
	public void aYearHasTwelveMonthStarts() {
		List<Calendar> months = CalendarHelper.getFirstMonthDaysInAYear(day(2026, 8, 17));
		assertEquals(12, months.size());
		for (int month = 0; month < 12; month++) {
			assertEquals(day(2026, month + 1, 1), months.get(month));
		}
		assertEquals(12, CalendarHelper.getYearMap(months).size());
	}

	/** Midnight of the given date, in the phone's zone. */
	static Calendar day(int year, int month, int day) {
		return time(year, month, day, 0, 0);
	}

	static Calendar time(int year, int month, int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(year, month - 1, day, hour, minute);
		return time;
	}
}
