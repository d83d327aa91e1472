/*
 * Checks CalculateHelper's rules for sleep pattern and distance, and how it folds 20-minute
 * HistoryHour records into complete week, month and year lists. The frames come from
 * CalendarHelper's day, week and year maps, and records outside a frame must be dropped. Day
 * totals count sleep in minutes, 20 per record, while week and month totals count records.
 */
package com.selmemex.itek.helper;

import static com.selmemex.itek.helper.CalendarHelperDatesTest.day;
import static com.selmemex.itek.helper.CalendarHelperDatesTest.time;
import static org.junit.Assert.assertEquals;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.HistoryMonth;
import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules behind the pages' totals: sleep pattern, distance, and the week, month and year sums
 * of 20-minute records.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateHelperTotalsTest {

	@Test
	public void sleepMoveGivesThePattern() {
		// The pairs pin each boundary: 0 and anything outside 1 to 254 is awake, 1 to 9 is deep,
		// 10 to 254 is light.
		int[][] moveAndPattern = { { 0, Global.TYPE_SLEEP_AWAKE }, { 1, Global.TYPE_SLEEP_DEEP },
				{ 9, Global.TYPE_SLEEP_DEEP }, { 10, Global.TYPE_SLEEP_LIGHT },
				{ 254, Global.TYPE_SLEEP_LIGHT }, { 255, Global.TYPE_SLEEP_AWAKE },
				{ -1, Global.TYPE_SLEEP_AWAKE }, { 256, Global.TYPE_SLEEP_AWAKE } };
		for (int[] pair : moveAndPattern) {
			assertEquals("move " + pair[0], pair[1], CalculateHelper.getSleepPattern(pair[0]));
		}
	}

	@Test
	public void distanceIsStepsTimesStrideInKilometresOrMiles() {
		// 10000 steps of 66 cm make 660000 cm, which is 6.6 km.
		assertEquals(6.6, CalculateHelper.calculateDistance(10000, 66, Global.TYPE_UNIT_METRIC), 1e-9);
		// Miles are the kilometres divided by 1.609344, about 4.101, and any value within 0.01 of
		// that passes.
		assertEquals(6.6 / 1.609344, CalculateHelper.calculateDistance(10000, 66, Global.TYPE_UNIT_US), 1e-2);
	}

	@Test
	public void aWeekSumsEachDaysRecords() {
		// Sunday 13 to Saturday 19 December 2026, as the profile chart asks for it
		List<HistoryDay> week = CalculateHelper.handleToCompleteWeek(
				CalendarHelper.getDayMap(day(2026, 12, 13), day(2026, 12, 20)), Arrays.asList(
						record(time(2026, 12, 14, 0, 0), 0, 0, 5),
						record(time(2026, 12, 14, 0, 20), 0, 0, 20),
						record(time(2026, 12, 14, 8, 0), 100, 5, 255),
						record(time(2026, 12, 14, 8, 20), 60, 3, 255),
						record(time(2026, 12, 19, 23, 40), 30, 2, 0),
						record(time(2026, 12, 20, 0, 0), 500, 50, 255))); // next week

		// The frame from the 13th up to the 20th gives seven days, so the record at midnight on
		// the 20th is dropped.
		assertEquals(7, week.size());
		assertEquals(day(2026, 12, 13), week.get(0).getDate());
		// A day with no records reports zero awake minutes as well, not a whole day awake.
		assertDay(week.get(0), 0, 0, 0, 0, 0);
		// The 14th sums 100 + 60 = 160 steps and 5 + 3 = 8 kcal; move 5 gives 20 deep minutes,
		// move 20 gives 20 light minutes, and the two 255 records give 40 awake minutes.
		assertDay(week.get(1), 160, 8, 20, 20, 40);
		assertDay(week.get(2), 0, 0, 0, 0, 0);
		// On the 19th, move 0 counts as 20 awake minutes even though the slot has 30 steps.
		assertDay(week.get(6), 30, 2, 0, 0, 20);
	}

	@Test
	public void aMonthSumsRecordsFromMondayUpToTheNextMonday() {
		// December 2026 gives the Mondays 7, 14, 21 and 28. The record on the 6th falls before the
		// first Monday and is dropped, and the week of the 28th runs on to 4 January, which takes
		// in the record of the 3rd.
		List<HistoryWeek> weeks = CalculateHelper.handleToCompleteMonth(
				CalendarHelper.getWeekMap(CalendarHelper.getMondaysInAMonth(day(2026, 12, 1))),
				Arrays.asList(
						record(time(2026, 12, 6, 12, 0), 900, 90, 255), // before the first Monday
						record(time(2026, 12, 7, 0, 0), 0, 0, 5),
						record(time(2026, 12, 13, 23, 40), 0, 0, 20),
						record(time(2026, 12, 14, 0, 0), 100, 4, 255),
						record(time(2026, 12, 28, 10, 0), 30, 1, 255),
						record(time(2027, 1, 3, 23, 40), 20, 1, 255))); // in the week of the 28th

		assertEquals(4, weeks.size());
		// The 7th holds one deep record and the 13th at 23:40 one light record, so the counts read
		// 1 and 1 rather than minutes.
		assertWeek(weeks.get(0), day(2026, 12, 7), 0, 1, 1);
		assertWeek(weeks.get(1), day(2026, 12, 14), 100, 0, 0);
		assertWeek(weeks.get(2), day(2026, 12, 21), 0, 0, 0);
		// 30 steps on the 28th plus 20 on 3 January make 50.
		assertWeek(weeks.get(3), day(2026, 12, 28), 50, 0, 0);
	}

	@Test
	public void aYearSumsRecordsByMonth() {
		// Any date in 2026 gives the first days of January to December. The null entry must be
		// skipped without failing, and the 2027 record falls outside the year.
		List<HistoryMonth> months = CalculateHelper.handleToCompleteYear(
				CalendarHelper.getYearMap(CalendarHelper.getFirstMonthDaysInAYear(day(2026, 6, 1))),
				Arrays.asList(
						record(time(2026, 2, 10, 3, 0), 0, 0, 5),
						record(time(2026, 2, 28, 23, 40), 50, 2, 20),
						record(time(2026, 3, 1, 0, 0), 7, 1, 255),
						null,
						record(time(2027, 1, 1, 0, 0), 99, 9, 255))); // next year

		assertEquals(12, months.size());
		assertEquals(day(2026, 1, 1), months.get(0).getDate());
		assertEquals(0, months.get(0).getStep());
		assertEquals(day(2026, 2, 1), months.get(1).getDate());
		// February sums 0 + 50 steps, with one deep record (move 5) and one light record (move
		// 20).
		assertEquals(50, months.get(1).getStep());
		assertEquals(1, months.get(1).getDeep());
		assertEquals(1, months.get(1).getLight());
		// A record at 00:00 on 1 March goes to March, not to February.
		assertEquals(7, months.get(2).getStep());
		assertEquals(1, months.get(2).getBurn());
		assertEquals(0, months.get(11).getStep());
	}

	private static HistoryHour record(Calendar slot, int steps, int kcal, int move) {
		// AppHost.record clones the calendar, so each record keeps its own date.
		return AppHost.record(slot, steps, kcal, move);
	}

	/**
	 * Checks one day's steps, kcal and deep, light and awake minutes together.
	 */
	private static void assertDay(HistoryDay day, int steps, int kcal, int deep, int light, int awake) {
		assertEquals(steps, day.getStep());
		assertEquals(kcal, day.getBurn());
		assertEquals(deep, day.getDeep());
		assertEquals(light, day.getLight());
		assertEquals(awake, day.getAwake());
	}

	/**
	 * Checks one week's Monday, steps and deep and light record counts.
	 */
	private static void assertWeek(HistoryWeek week, Calendar monday, int steps, int deep, int light) {
		assertEquals(monday, week.getDate());
		assertEquals(steps, week.getStep());
		assertEquals(deep, week.getDeep());
		assertEquals(light, week.getLight());
	}
}
