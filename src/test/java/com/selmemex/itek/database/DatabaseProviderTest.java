/*
 * Checks that DatabaseProvider.deleteHistoryAfterNow drops history rows dated more than 20 minutes
 * after a given time, on every device at once. Rows go in through SyncHelper.saveHistoryHour under
 * owner 1 and devices 1 and 2, and are read back with queryHistorys over a window from the 1st to
 * the 3rd.
 */
package com.selmemex.itek.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.helper.SyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The end of every sync removes stored history dated in the future.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

	@Test
	public void historyMoreThan20MinutesAfterNowIsDeletedForEveryDevice() {
		Context app = RuntimeEnvironment.getApplication();
		// Device 1 gets three slots on the morning of the 1st and one at midnight of the 2nd;
		// device 2 gets only the 10:40 slot.
		save(app, 1, time(1, 10, 0), time(1, 10, 20), time(1, 10, 40), time(2, 0, 0));
		save(app, 2, time(1, 10, 40));

		// With the cut at 10:05, the 10:20 slot is only 15 minutes ahead and stays, while 10:40 is
		// 35 minutes ahead and goes on both devices, as does the 2nd's midnight.
		DatabaseProvider.deleteHistoryAfterNow(app, time(1, 10, 5));

		List<String> left = new ArrayList<String>();
		for (HistoryHour row : DatabaseProvider.queryHistorys(app, 1, 1, time(1, 0, 0), time(3, 0, 0))) {
			// Minutes are joined without padding, so a 10:00 row reads "10:0".
			left.add(row.getDate().get(Calendar.HOUR_OF_DAY) + ":" + row.getDate().get(Calendar.MINUTE));
		}
		assertEquals("[10:0, 10:20]", left.toString());
		assertEquals(0, DatabaseProvider.queryHistorys(app, 1, 2, time(1, 0, 0), time(3, 0, 0)).size());
	}

	private static void save(Context app, int deviceID, Calendar... slots) {
		for (Calendar slot : slots) {
			SyncHelper.saveHistoryHour(app, AppHost.record(slot, 100, 5, 255), 1, deviceID);
		}
	}

	/** A time on the given day of March 2026. */
	private static Calendar time(int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		// clear() zeroes every field, the milliseconds included, so two calls with the same
		// arguments give equal times.
		time.clear();
		time.set(2026, Calendar.MARCH, day, hour, minute, 0);
		return time;
	}
}
