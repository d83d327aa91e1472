/*
 * Checks how SyncHelper stores synced data: one HistoryHour row per slot, owner and device, and
 * one ScreenData row per day, owner and device, with a later save for the same key replacing the
 * row. It also checks that deleteAllHistoryToday clears one day of history and screen data for one
 * device only. Everything is read back through DatabaseProvider.
 */
package com.selmemex.itek.helper;

import static com.selmemex.itek.helper.CalendarHelperDatesTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/**
 * How a sync stores what the band sends: one row per slot (or day) and device, replaced when sent
 * again, and a power-loss mark clearing one day of one device.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void historyOfASlotIsInsertedOnceThenReplacedPerDevice() {
		Calendar slot = time(2026, 3, 1, 10, 20);
		// The second save has the same slot, owner 1 and device 1, so it replaces the first.
		// Device 2 gets its own row, and the save under owner -1 must leave owner 1's row as it
		// is.
		SyncHelper.saveHistoryHour(app, AppHost.record(slot, 100, 5, 255), 1, 1);
		SyncHelper.saveHistoryHour(app, AppHost.record(slot, 300, 15, 40), 1, 1);
		SyncHelper.saveHistoryHour(app, AppHost.record(slot, 900, 45, 255), 1, 2);
		SyncHelper.saveHistoryHour(app, AppHost.record(slot, 1, 1, 1), -1, 1);

		List<HistoryHour> rows = day(1);
		assertEquals(1, rows.size());
		assertEquals(300, rows.get(0).getStep());
		assertEquals(15, rows.get(0).getBurn());
		assertEquals(40, rows.get(0).getSleepMove());
		// The stored date must be the slot itself, not the time of saving.
		assertEquals(slot.getTimeInMillis(), rows.get(0).getDate().getTimeInMillis());
		assertEquals(900, day(2).get(0).getStep());
	}

	@Test
	public void screenOfADayIsInsertedOnceThenReplacedAndUnknownOwnerOrDeviceIsSkipped() {
		Calendar day = time(2026, 3, 1, 0, 0);
		SyncHelper.saveScreenData(app, screen(day, 1000, 50, 80), 1, 1);
		SyncHelper.saveScreenData(app, screen(day, 1500, 70, 75), 1, 1);
		// An owner or device of -1 must leave nothing stored for that pair, as the null reads
		// below show.
		SyncHelper.saveScreenData(app, screen(day, 1, 1, 1), -1, 3);
		SyncHelper.saveScreenData(app, screen(day, 1, 1, 1), 1, -1);

		ScreenData saved = DatabaseProvider.queryScreen(app, day, 1, 1);
		assertEquals(1500, saved.getStep());
		assertEquals(70, saved.getCalories());
		assertEquals(75, saved.getBattery());
		assertNull(DatabaseProvider.queryScreen(app, day, -1, 3));
		assertNull(DatabaseProvider.queryScreen(app, day, 1, -1));
	}

	@Test
	public void aPowerLossClearsOnlyThatDayOfThatDevice() {
		Calendar day = time(2026, 3, 2, 0, 0);
		SyncHelper.saveHistoryHour(app, AppHost.record(time(2026, 3, 2, 0, 0), 10, 1, 255), 1, 1);
		// Device 1 gets both ends of the 2nd and 23:40 on the 1st, and device 2 gets noon on the
		// 2nd, so the clearing can be seen on either side of the day and the device.
		SyncHelper.saveHistoryHour(app, AppHost.record(time(2026, 3, 2, 23, 40), 20, 1, 255), 1, 1);
		SyncHelper.saveHistoryHour(app, AppHost.record(time(2026, 3, 1, 23, 40), 30, 1, 255), 1, 1);
		SyncHelper.saveHistoryHour(app, AppHost.record(time(2026, 3, 2, 12, 0), 40, 1, 255), 1, 2);
		SyncHelper.saveScreenData(app, screen(day, 30, 1, 50), 1, 1);
		SyncHelper.saveScreenData(app, screen(day, 40, 1, 60), 1, 2);

		Calendar noon = time(2026, 3, 2, 12, 5);
		// The mark at 12:05 clears all of device 1's 2nd, including the 23:40 slot after the mark,
		// together with that day's screen row.
		SyncHelper.deleteAllHistoryToday(app, 1, 1, noon);

		List<HistoryHour> left = DatabaseProvider.queryHistorys(app, 1, 1, time(2026, 3, 1, 0, 0), time(2026, 3, 3, 0, 0));
		assertEquals(1, left.size());
		// Only the 30-step slot on the 1st is left for device 1.
		assertEquals(30, left.get(0).getStep());
		assertNull(DatabaseProvider.queryScreen(app, day, 1, 1));
		// Device 2's history and screen rows for the same day stay.
		assertEquals(40, DatabaseProvider.queryHistory(app, 1, 2, time(2026, 3, 2, 12, 0)).getStep());
		assertEquals(60, DatabaseProvider.queryScreen(app, day, 1, 2).getBattery());
	}

	private List<HistoryHour> day(int deviceID) {
		// The window runs from 1 March 00:00 to 2 March 00:00 and takes in the 10:20 slot of the
		// first test.
		return DatabaseProvider.queryHistorys(app, 1, deviceID, time(2026, 3, 1, 0, 0), time(2026, 3, 2, 0, 0));
	}

	private static ScreenData screen(Calendar day, int step, int calories, int battery) {
		ScreenData screen = new ScreenData();
		screen.setDate(day);
		screen.setStep(step);
		screen.setCalories(calories);
		screen.setBattery(battery);
		return screen;
	}
}
