/*
 * Seeds what a sync would leave for a bound band, builds MainActivity and checks the first pager
 * page, ActivityFragment. It checks the day's totals, goal percent, battery, last sync time and
 * the 20-minute column chart. The arrows move one day at a time and stop at today, and the date
 * range dialog refuses ranges over 15 days and ends that come before starts. Goal 1's type picks
 * which total leads the page and which graph is drawn, and pausing and resuming the activity makes
 * the page show a changed goal. The static helpers read views by id and build dates relative to
 * CalendarHelper.getToday().
 */
package com.selmemex.itek.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Job 6, the activity page of MainActivity, with what a sync leaves behind: a bound band, goal 1,
 * today's and yesterday's 20-minute records, today's screen data and the sync time. "Today" is
 * read once per test; a run that crosses midnight can fail.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

	/**
	 * The application context, used by every helper.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void syncedBand() {
		AppHost.start();
		BindHelper.saveBindDevice(context, AppHost.BAND_ADDRESS, "PTG Fit Band");
		// Records and screen data are stored under the bound band's own id, read back after
		// binding.
		int device = BindHelper.getBindDevice(context).getDeviceID();
		// Today's records at 08:00 and 08:20 give 500 steps and 25 kcal, and yesterday noon adds
		// 700 steps and 40 kcal.
		SyncHelper.saveHistoryHour(context, AppHost.record(at(0, 8, 0), 300, 15, 255), 1, device);
		SyncHelper.saveHistoryHour(context, AppHost.record(at(0, 8, 20), 200, 10, 255), 1, device);
		SyncHelper.saveHistoryHour(context, AppHost.record(at(-1, 12, 0), 700, 40, 255), 1, device);
		ScreenData screen = new ScreenData();
		screen.setDate(CalendarHelper.getToday());
		screen.setBattery(45);
		SyncHelper.saveScreenData(context, screen, 1, device);
		// The sync time is stored as text in the same sdf_minute format that the page prints.
		SyncHelper.saveSyncDatetime(context, Global.sdf_minute.format(at(0, 8, 40).getTime()));
	}

	@Test
	public void showsTheDayMovesWithTheArrowsAndTakesARangeOfUpTo15Days() {
		// Type 11 makes steps lead the page.
		DatabaseProvider.insertGoal(context, 1, goal(11, 0));
		View page = activityPage(Robolectric.buildActivity(MainActivity.class).setup().get());

		assertEquals(day(0), text(page, R.id.text_date_begin));
		assertEquals(day(0), text(page, R.id.text_date_end));
		// Steps sit in the middle, calories on the left and distance on the right.
		assertEquals("500", text(page, R.id.text_value_middle));
		assertEquals("STEPS", text(page, R.id.text_label_middle));
		assertEquals("25", text(page, R.id.text_value_left));
		assertEquals("KCAL", text(page, R.id.text_label_left));
		// 500 × 66 cm = 330 m, or 0.33 km, shown with one decimal as 0.3.
		assertEquals("0.3", text(page, R.id.text_value_right)); // 500 steps of 66 cm
		assertEquals("KMS", text(page, R.id.text_label_right));
		// 500 of 1000 steps.
		assertEquals("50%", text(page, R.id.text_goal));
		assertEquals("45%", text(page, R.id.text_battery));
		assertEquals(R.drawable.image_battery_4, drawable(page, R.id.image_battery));
		assertEquals("Last synced at " + Global.sdf_minute.format(at(0, 8, 40).getTime()),
				text(page, R.id.text_sync_date));
		// one chart of 72 slots between two padding columns: 08:00 is slot 24, 08:20 slot 25
		LinearLayout graphs = (LinearLayout) page.findViewById(R.id.layout_graph);
		assertEquals(1, graphs.getChildCount());
		ColumnChartView chart = (ColumnChartView) graphs.getChildAt(0).findViewById(R.id.chart);
		assertEquals(74, chart.getColumnChartData().getColumns().size());
		// A column's index is its slot plus one for the leading padding column; 08:40, at column
		// 27, is empty.
		assertEquals(300f, column(chart, 25), 0f);
		assertEquals(200f, column(chart, 26), 0f);
		assertEquals(0f, column(chart, 27), 0f);

		page.findViewById(R.id.button_left).performClick();
		assertEquals(day(-1), text(page, R.id.text_date_begin));
		// Yesterday's single record of 700 steps is 70% of 1000.
		assertEquals("700", text(page, R.id.text_value_middle));
		assertEquals("70%", text(page, R.id.text_goal));
		// The first right click returns to today, and the second must be ignored.
		page.findViewById(R.id.button_right).performClick();
		page.findViewById(R.id.button_right).performClick(); // not past today
		assertEquals(day(0), text(page, R.id.text_date_begin));
		assertEquals("500", text(page, R.id.text_value_middle));

		page.findViewById(R.id.text_date_begin).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		assertTrue(range.isShowing());
		// Today minus 17 days up to today spans more than 15 days, so Done shows a toast and keeps
		// the dialog open.
		pick(range, -17);
		range.findViewById(R.id.button_done).performClick();
		assertEquals("Data range must be less than or equal to 15 days", ShadowToast.getTextOfLatestToast());
		assertTrue(range.isShowing());
		// Yesterday to today is accepted: the dialog closes and the totals cover both days, 700 +
		// 500 = 1200.
		pick(range, -1);
		range.findViewById(R.id.button_done).performClick();
		assertFalse(range.isShowing());
		assertEquals(day(-1), text(page, R.id.text_date_begin));
		assertEquals(day(0), text(page, R.id.text_date_end));
		assertEquals("1200", text(page, R.id.text_value_middle));
		assertEquals(2, graphs.getChildCount()); // one chart per day

		page.findViewById(R.id.text_date_end).performClick();
		pick(range, -2); // the end before the start
		// Clearing the toasts makes the latest toast the one from this Done, not the earlier range
		// toast.
		ShadowToast.reset();
		range.findViewById(R.id.button_done).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start date"));
		// The dialog stays open, and the end date keeps today.
		assertTrue(range.isShowing());
		assertEquals(day(0), text(page, R.id.text_date_end));
	}

	@Test
	public void caloriesAndDistanceGoalsLeadThePage() {
		// Type 12 makes calories lead, with steps on the left and distance on the right.
		DatabaseProvider.insertGoal(context, 1, goal(12, 0));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View page = activityPage(main.get());
		assertEquals("25", text(page, R.id.text_value_middle));
		assertEquals("KCAL", text(page, R.id.text_label_middle));
		assertEquals("500", text(page, R.id.text_value_left));
		assertEquals("0.3", text(page, R.id.text_value_right));
		assertEquals("25%", text(page, R.id.text_goal)); // of 100 kcal
		assertEquals("Calories Graph", text(page, R.id.text_graph_title));
		assertEquals(R.drawable.image_activity_calories, drawable(page, R.id.image_type));

		// back from Settings with a distance goal of 1 mile
		DatabaseProvider.updateGoal(context, 1, goal(13, 1));
		// Pausing and resuming must make the page show the changed goal 1.
		main.pause().resume();
		// 500 steps of 66 cm are 0.33 km, 0.205 miles
		assertEquals("0.2", text(page, R.id.text_value_middle));
		assertEquals("MILES", text(page, R.id.text_label_middle));
		assertEquals("25", text(page, R.id.text_value_left));
		assertEquals("500", text(page, R.id.text_value_right));
		// When distance leads, steps move to the right.
		assertEquals("STEPS", text(page, R.id.text_label_right));
		// 0.205 of 1 mile shows as 0.2 and counts as 20%, cut rather than rounded.
		assertEquals("20%", text(page, R.id.text_goal));
		assertEquals("Distance Graph", text(page, R.id.text_graph_title));
		assertEquals(R.drawable.image_activity_distance, drawable(page, R.id.image_type));
	}

	private static View activityPage(MainActivity main) {
		// The activity page is pager item 0 and the first fragment the manager holds.
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		return ((ActivityFragment) main.getSupportFragmentManager().getFragments().get(0)).getView();
	}

	/**
	 * Builds goal 1 with fixed targets of 1000 steps, 100 kcal, distance 1 and 1 active hour; only
	 * the type and the distance unit vary.
	 */
	private static Goal goal(int type, int distanceUnit) {
		Goal goal = new Goal();
		goal.setGoalStep(1000);
		goal.setGoalCalories(100);
		goal.setGoalDistance(1);
		goal.setGoalDistanceUnit(distanceUnit);
		goal.setGoalActiveHour(1);
		goal.setGoalSleepMinute(480);
		goal.setGoalDeepSleepMinute(120);
		goal.setGoalType(type);
		return goal;
	}

	/** Moves the range dialog's date picker to today plus the given days. */
	static void pick(Dialog range, int days) {
		// Only the year, month and day reach the picker, so the hour and minute given to at() do
		// not matter.
		Calendar date = at(days, 0, 0);
		((DatePicker) range.findViewById(R.id.date_picker)).updateDate(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	static Calendar at(int days, int hour, int minute) {
		Calendar time = CalendarHelper.getToday();
		time.add(Calendar.DAY_OF_MONTH, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time;
	}

	static String day(int days) {
		// Formats a day the same way the date fields show it.
		return Global.sdf_MMM_dd_yyyy.format(at(days, 0, 0).getTime());
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static int drawable(View page, int id) {
		// getCreatedFromResId gives the drawable's resource id, so images compare as R.drawable
		// values.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static float column(ColumnChartView chart, int index) {
		// Returns the value of the first entry of the column at the given index.
		return chart.getColumnChartData().getColumns().get(index).getValues().get(0).getValue();
	}
}
