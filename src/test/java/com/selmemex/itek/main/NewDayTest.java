package com.selmemex.itek.main;

import static com.selmemex.itek.main.ActivityFragmentTest.day;
import static com.selmemex.itek.main.ActivityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.global.Global;
import com.selmemex.pro_fit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Job 13: the minute tick that comes on another day takes both pages back to today.
 *
 * The app reads the real clock (Calendar.getInstance), which a test cannot move to midnight, so
 * the day changes the other way a phone sees it: the phone's time zone moves on. The test starts
 * in a zone where it is now 22:xx and, with both pages on yesterday, moves to a zone three hours
 * ahead, where it is already 01:xx of the next day. The page dates are written by the app's own
 * formatter and compared with the app's own "today".
 */
@RunWith(RobolectricTestRunner.class)
public class NewDayTest {

	private static final long HOUR = 3600000L;
	private final TimeZone phoneZone = TimeZone.getDefault();

	@After
	public void zoneBack() {
		TimeZone.setDefault(phoneZone);
	}

	@Test
	public void aTickOnAnotherDayTakesBothPagesBackToToday() {
		// the app's shared formatters keep the zone they were made in: make them in the phone's
		// zone, as the app does at its start, not in the test's zones
		Global.sdf_minute.getTimeZone();
		int utcHour = (int) (System.currentTimeMillis() / HOUR % 24);
		int evening = ((22 - utcHour) % 24 + 24) % 24; // hours ahead of UTC where it is 22:xx
		if (evening > 12) {
			evening -= 24;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) (evening * HOUR), "Evening"));

		AppHost.start();
		List<android.support.v4.app.Fragment> pages = Robolectric.buildActivity(MainActivity.class)
				.setup().get().getSupportFragmentManager().getFragments();
		View activity = pages.get(0).getView();
		View sleep = pages.get(1).getView();
		activity.findViewById(R.id.button_left).performClick();
		sleep.findViewById(R.id.button_left).performClick();
		String yesterday = day(-1);
		assertEquals(yesterday, text(activity, R.id.text_date_begin));

		tick(); // same day: the pages stay where they are
		assertEquals(yesterday, text(activity, R.id.text_date_begin));
		assertEquals(yesterday, text(sleep, R.id.text_date_begin));

		TimeZone.setDefault(new SimpleTimeZone((int) ((evening + 3) * HOUR), "Night"));
		tick();
		String today = day(0);
		assertNotEquals(yesterday, today);
		for (View page : new View[] { activity, sleep }) {
			assertEquals(today, text(page, R.id.text_date_begin));
			assertEquals(today, text(page, R.id.text_date_end));
		}
	}

	private static void tick() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
