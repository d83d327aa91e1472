/*
 * Fills the database for a bound device with twenty-minute slots across last night, plus a screen
 * record with the battery, a last sync stamp and a goal. It then opens MainActivity on the sleep
 * page and checks what that page reads from the data. The expected values follow from the slots:
 * three move-5 slots make an hour of deep sleep, six move-20 slots two hours of light, and two
 * slots with steps forty minutes awake, so three hours of sleep against a 240-minute goal. The
 * test then moves through days with the arrows, picks ranges in the date dialog and goes back with
 * Back. The helpers at, day, pick, text and drawable come from ActivityFragmentTest.
 */
package com.selmemex.itek.main;

import static com.selmemex.itek.main.ActivityFragmentTest.at;
import static com.selmemex.itek.main.ActivityFragmentTest.day;
import static com.selmemex.itek.main.ActivityFragmentTest.drawable;
import static com.selmemex.itek.main.ActivityFragmentTest.pick;
import static com.selmemex.itek.main.ActivityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.view.MyViewPager;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Job 7, the sleep page of MainActivity after a sync: deep, light and awake time, the sleep goal,
 * battery, chart, arrows, range dialog and Back. A run that crosses midnight can fail.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {

	/**
	 * Application context, read once when the test instance is created.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsLastNightMovesByDayAndGoesBackToTheActivityPage() {
		AppHost.start();
		BindHelper.saveBindDevice(context, AppHost.BAND_ADDRESS, "PTG Fit Band");
		int device = BindHelper.getBindDevice(context).getDeviceID();
		// 00:00 to 01:00 deep, 01:00 to 03:00 light, 03:00 to 03:40 up and walking, then a still
		// awake slot that counts as nothing
		for (int slot = 0; slot < 9; slot++) {
			// Slots 0 to 2 (00:00, 00:20, 00:40) get move 5 and slots 3 to 8 (01:00 to 02:40) get
			// move 20. slot / 3 is the hour and slot % 3 * 20 the minute, so slot 4 is 01:20.
			int move = slot < 3 ? 5 : 20;
			SyncHelper.saveHistoryHour(context, AppHost.record(at(0, slot / 3, slot % 3 * 20), 0, 0, move), 1, device);
		}
		// 03:00 and 03:20 have steps and count as awake, while 03:40 has none and adds nothing.
		SyncHelper.saveHistoryHour(context, AppHost.record(at(0, 3, 0), 40, 2, 255), 1, device);
		SyncHelper.saveHistoryHour(context, AppHost.record(at(0, 3, 20), 60, 3, 0), 1, device);
		SyncHelper.saveHistoryHour(context, AppHost.record(at(0, 3, 40), 0, 0, 255), 1, device);
		// Yesterday's only data is a deep slot at 23:40, which gives that day 00:20 deep and 8%,
		// since 20 of 240 minutes is 8%.
		SyncHelper.saveHistoryHour(context, AppHost.record(at(-1, 23, 40), 0, 0, 5), 1, device);
		ScreenData screen = new ScreenData();
		screen.setDate(CalendarHelper.getToday());
		// Battery 95 on today's screen record sets both the text and the image_battery_8 icon
		// checked below.
		screen.setBattery(95);
		SyncHelper.saveScreenData(context, screen, 1, device);
		SyncHelper.saveSyncDatetime(context, Global.sdf_minute.format(at(0, 7, 0).getTime()));
		Goal goal = new Goal();
		goal.setGoalStep(5000);
		goal.setGoalCalories(500);
		goal.setGoalDistance(1);
		goal.setGoalActiveHour(1);
		// The goal percentages are taken from this: 180 / 240 gives 75% for today, and 20 / 240
		// gives 8% for yesterday.
		goal.setGoalSleepMinute(240);
		goal.setGoalDeepSleepMinute(60);
		goal.setGoalType(11);
		DatabaseProvider.insertGoal(context, 1, goal);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.viewpager);
		pager.setCurrentItem(1); // swiped to the sleep page
		// Fragment 1 of the fragment manager is the sleep page, the same one the pager now shows.
		View page = ((SleepFragment) main.getSupportFragmentManager().getFragments().get(1)).getView();

		assertEquals(day(0), text(page, R.id.text_date_begin));
		assertEquals("03:00", text(page, R.id.text_sleep_hour));
		assertEquals("01:00", text(page, R.id.text_value_deep));
		assertEquals("02:00", text(page, R.id.text_value_light));
		assertEquals("00:40", text(page, R.id.text_value_awake));
		assertEquals("75%", text(page, R.id.text_goal)); // 180 of 240 minutes
		assertEquals("95%", text(page, R.id.text_battery));
		assertEquals(R.drawable.image_battery_8, drawable(page, R.id.image_battery));
		assertEquals("Last synced at " + Global.sdf_minute.format(at(0, 7, 0).getTime()),
				text(page, R.id.text_sync_date));
		// deep bars 3 high, light 2, awake with steps 1; a slot without steps is a clear bar
		LinearLayout graphs = (LinearLayout) page.findViewById(R.id.layout_graph);
		// With a single day in range there is one chart.
		assertEquals(1, graphs.getChildCount());
		ColumnChartView chart = (ColumnChartView) graphs.getChildAt(0).findViewById(R.id.chart);
		// Bar index counts 20-minute slots from midnight: 0 is 00:00 (deep), 3 is 01:00 (light), 9
		// and 10 are 03:00 and 03:20 (awake with steps), and 11 is 03:40.
		assertEquals(3f, bar(chart, 0).getValue(), 0f);
		assertEquals(2f, bar(chart, 3).getValue(), 0f);
		assertEquals(1f, bar(chart, 9).getValue(), 0f);
		assertEquals(1f, bar(chart, 10).getValue(), 0f);
		assertEquals(Color.TRANSPARENT, bar(chart, 11).getColor());

		page.findViewById(R.id.button_left).performClick();
		assertEquals(day(-1), text(page, R.id.text_date_begin));
		assertEquals("00:20", text(page, R.id.text_value_deep));
		assertEquals("8%", text(page, R.id.text_goal));
		// One click returns to today, and the second click must not move the date past today.
		page.findViewById(R.id.button_right).performClick();
		page.findViewById(R.id.button_right).performClick(); // not past today
		assertEquals(day(0), text(page, R.id.text_date_begin));
		assertEquals("01:00", text(page, R.id.text_value_deep));

		page.findViewById(R.id.text_date_begin).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		// A start 17 days back makes the range longer than 15 days, so Done is refused with a
		// toast and the dialog stays.
		pick(range, -17);
		range.findViewById(R.id.button_done).performClick();
		assertEquals("Data range must be less than or equal to 15 days", ShadowToast.getTextOfLatestToast());
		// One day back makes a two-day range, and its deep time adds up: 00:20 yesterday plus
		// 01:00 today gives 01:20.
		pick(range, -1);
		range.findViewById(R.id.button_done).performClick();
		assertFalse(range.isShowing());
		assertEquals(day(-1), text(page, R.id.text_date_begin));
		assertEquals(day(0), text(page, R.id.text_date_end));
		assertEquals("01:20", text(page, R.id.text_value_deep));
		page.findViewById(R.id.text_date_end).performClick();
		// The same dialog is now on the end date, and two days back falls before the start at day
		// -1, so Done is refused and the dialog stays open.
		pick(range, -2);
		range.findViewById(R.id.button_done).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start date"));
		assertTrue(range.isShowing());

		// Back changes the pager to the activity page and leaves MainActivity open.
		page.findViewById(R.id.button_back).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	/** The bar of the given 20-minute slot, after the padding column. */
	private static SubcolumnValue bar(ColumnChartView chart, int slot) {
		// Column 0 is padding, so slot n is column n + 1, and each column holds its bar as value
		// 0.
		return chart.getColumnChartData().getColumns().get(slot + 1).getValues().get(0);
	}
}
