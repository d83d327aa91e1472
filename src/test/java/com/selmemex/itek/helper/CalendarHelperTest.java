/*
 * Checks the hour labels a sync asks the band for. get72HourMap labels 0 to 71 with the top of the
 * hour that many hours before the current hour. get72HourMapAfterLastSync keeps only the labels
 * from the current hour back to the hour before the last sync's hour, with at most 72 and at least
 * label 0.
 */
package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

/**
 * The hour labels a sync asks the band for: label n is the hour n hours ago.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

	private static final long HOUR = 3600 * 1000L;

	@Test
	public void the72HourMapLabelsEachOfTheLast72HoursFromThisOne() {
		// thisHour is read before the map is built, so a run that crosses the top of an hour
		// between the two calls sees every label one hour off.
		long thisHour = CalendarHelper.setHourFormat(Calendar.getInstance()).getTimeInMillis();
		Map<Integer, Calendar> map = CalendarHelper.get72HourMap();

		assertEquals(72, map.size());
		for (int label = 0; label < 72; label++) {
			assertEquals(thisHour - label * HOUR, map.get(label).getTimeInMillis());
		}
	}

	@Test
	public void afterALastSyncTheMapRunsBackToTheHourBeforeItsHourAndNoFurtherThan72() {
		Calendar thisHour = CalendarHelper.setHourFormat(Calendar.getInstance());

		Calendar lastSync = (Calendar) thisHour.clone();
		// With thisHour at 12:00, the last sync falls at 10:20, in the 10:00 hour. One hour
		// further back is 09:00, label 3, so labels 0 to 3 give four entries.
		lastSync.add(Calendar.MINUTE, -100); // 1 h 40 min before this hour: two hours back
		Map<Integer, Calendar> map = CalendarHelper.get72HourMapAfterLastSync(lastSync);
		assertEquals(4, map.size());
		assertEquals(thisHour.getTimeInMillis() - 3 * HOUR, map.get(3).getTimeInMillis());

		Calendar longAgo = (Calendar) thisHour.clone();
		longAgo.add(Calendar.HOUR_OF_DAY, -100);
		// 100 hours back is past the cap, so the map stops at 72 labels.
		assertEquals(72, CalendarHelper.get72HourMapAfterLastSync(longAgo).size());

		Calendar ahead = (Calendar) thisHour.clone(); // the phone's clock was set back
		ahead.add(Calendar.HOUR_OF_DAY, 5);
		// A last sync five hours ahead leaves just label 0, the current hour.
		map = CalendarHelper.get72HourMapAfterLastSync(ahead);
		assertEquals(1, map.size());
		assertEquals(thisHour.getTimeInMillis(), map.get(0).getTimeInMillis());
	}
}
