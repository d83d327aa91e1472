/*
 * Seeds profile 1, goal 1 and today's night and morning records, then builds ProfileActivity. It
 * reads back the name, the portrait, six goal rings and the week chart. The chart is read by
 * drawing it onto Chart, a Canvas that keeps each circle's y and the largest number drawn as text.
 * The rings count up on the main looper, so time is advanced before they are checked. The week
 * must run Sunday first, and this is checked again under a locale whose week starts on Monday.
 */
package com.selmemex.itek.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.view.GoalProgressbar;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Job 9, Profile: name and portrait, today's rings, this week's chart and its type picker, Edit
 * profile and Back. A run that crosses midnight can fail.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * The application context, shared by the seeding helpers.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsTodaysGoalsAndThisWeeksChartByType() {
		syncedProfile();
		ProfileActivity profileScreen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Advancing the main looper lets the ring animation reach its final values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the rings count up

		assertEquals("Ada", ((TextView) profileScreen.findViewById(R.id.text_name)).getText().toString());
		ImageView portrait = (ImageView) profileScreen.findViewById(R.id.image_profile);
		// The portrait is the 40 × 30 bitmap stored with the profile, shown at its own width.
		assertEquals(40, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
		// 750 of 1000 steps is 75%, and 50 of 100 kcal is 50%.
		assertRing(profileScreen, R.id.text_progress_steps, R.id.progress_step, 75);
		assertRing(profileScreen, R.id.text_progress_calories, R.id.progress_calories, 50);
		// Percentages are cut, not rounded: 40/60 is 66.7% and 0.525 of 1 km is 52.5%, shown as 66
		// and 52.
		assertRing(profileScreen, R.id.text_progress_activity, R.id.progress_activity, 66); // 40 of 60 min
		assertRing(profileScreen, R.id.text_progress_distance, R.id.progress_distance, 52); // 750 x 70 cm
		// 120 minutes of sleep and 60 deep meet both goals exactly.
		assertRing(profileScreen, R.id.text_progress_sleep, R.id.progress_sleep, 100);
		assertRing(profileScreen, R.id.text_progress_deep, R.id.progress_deep, 100);

		// Sunday to Saturday; today's 750 steps are the only point off the floor, the axis tops at
		// 750 plus a tenth
		Chart steps = draw(profileScreen);
		// In canvas coordinates y grows downward, so the one point above the floor has a smaller y
		// than every empty day.
		assertTodayOnTopOfTheWeek(steps);
		// The step axis tops at 750 plus its tenth of 75.
		assertEquals(825, steps.axisTop, 0.1);

		TextView type = (TextView) profileScreen.findViewById(R.id.text_progress_type);
		type.performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView wheel = (WheelView) picker.getContentView().findViewById(R.id.wheel_wheel);
		assertEquals(0, wheel.getCurrentItem()); // opens on "Steps"
		// Row 1 of the type wheel is Calories.
		wheel.setCurrentItem(1);
		picker.getContentView().findViewById(R.id.button_done).performClick();
		assertFalse(picker.isShowing());
		assertEquals("Calories", type.getText().toString());
		// The calorie axis tops at 50 plus a tenth, 55.
		assertEquals(55, draw(profileScreen).axisTop, 0.1); // 50 kcal today

		profileScreen.findViewById(R.id.text_edit_profile).performClick();
		assertEquals(EditProfileActivity.class.getName(),
				shadowOf(profileScreen).getNextStartedActivity().getComponent().getClassName());
		// Back only finishes the screen.
		profileScreen.findViewById(R.id.button_back).performClick();
		assertTrue(profileScreen.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void theWeekRunsSundayToSaturdayAlsoWhereWeeksStartOnMonday() {
		// This checks the test's premise: under en-GB the Calendar week starts on Monday, yet the
		// chart must still start on Sunday.
		assertEquals(Calendar.MONDAY, Calendar.getInstance().getFirstDayOfWeek());
		syncedProfile();
		assertTodayOnTopOfTheWeek(draw(Robolectric.buildActivity(ProfileActivity.class).setup().get()));
	}

	/**
	 * Writes what a sync would leave: profile 1 born today, goal 1 of type 11, and today's
	 * records, with no band bound.
	 */
	private void syncedProfile() {
		Profile profile = new Profile();
		profile.setName("Ada");
		profile.setBirth(CalendarHelper.getToday());
		profile.setHeight(175);
		profile.setWeight(60);
		profile.setLanguage("English");
		profile.setTimeDisplay(11);
		profile.setStride(70);
		profile.setProfileImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		DatabaseProvider.insertProfile(context, profile);
		Goal goal = new Goal();
		goal.setGoalStep(1000);
		goal.setGoalCalories(100);
		goal.setGoalActiveHour(1);
		goal.setGoalDistance(1);
		goal.setGoalSleepMinute(120);
		goal.setGoalDeepSleepMinute(60);
		goal.setGoalType(11);
		DatabaseProvider.insertGoal(context, 1, goal);
		// last night 60 minutes deep and 60 light, today 40 minutes on the move
		for (int slot = 0; slot < 6; slot++) {
			// slot / 3 gives the hour and slot % 3 × 20 the minute, so slots 0 to 5 fall on 00:00
			// to 01:40 in 20-minute steps; slot 4, for instance, is 01:20.
			save(at(0, slot / 3, slot % 3 * 20), 0, 0, slot < 3 ? 5 : 20);
		}
		// The two morning records total 500 + 250 = 750 steps and 20 + 30 = 50 kcal.
		save(at(0, 8, 0), 500, 20, 255);
		save(at(0, 8, 20), 250, 30, 255);
	}

	private void save(Calendar slot, int steps, int kcal, int move) {
		// The last two arguments are profile 1 and device 1.
		SyncHelper.saveHistoryHour(context, AppHost.record(slot, steps, kcal, move), 1, 1);
	}

	/**
	 * Returns today moved by the given days, with the hour and minute set.
	 */
	private static Calendar at(int days, int hour, int minute) {
		Calendar time = CalendarHelper.getToday();
		time.add(Calendar.DAY_OF_MONTH, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time;
	}

	private static void assertTodayOnTopOfTheWeek(Chart week) {
		assertEquals(7, week.pointsY.size());
		// DAY_OF_WEEK counts from SUNDAY, so Sunday is index 0 and Wednesday is 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int day = 0; day < 7; day++) {
			// (today + 1) % 7 is always some other, empty day, so only today's y may be smaller
			// than it; for that day itself, equal values give false. For example, Wednesday at
			// index 3 is compared with index 4.
			assertEquals(day == today, week.pointsY.get(day) < week.pointsY.get((today + 1) % 7));
		}
	}

	private static void assertRing(ProfileActivity screen, int textId, int ringId, int percent) {
		assertEquals(percent + "%", ((TextView) screen.findViewById(textId)).getText().toString());
		// The label and the ring's progress must show the same whole percent.
		assertEquals(percent, ((GoalProgressbar) screen.findViewById(ringId)).getProgress(), 0);
	}

	/** What the week chart paints: the points' heights and the highest number on the Y axis. */
	private static Chart draw(ProfileActivity screen) {
		// The chart is view_graph's first child; laying it out at 600 × 300 gives it a size to
		// draw at without a window.
		View chart = ((ViewGroup) screen.findViewById(R.id.view_graph)).getChildAt(0);
		chart.layout(0, 0, 600, 300);
		Chart painted = new Chart();
		// draw() paints into Chart, which records what was drawn instead of pixels the test would
		// have to read.
		chart.draw(painted);
		return painted;
	}

	/**
	 * A Canvas backed by a 600 × 300 bitmap that records only circle centers and numeric labels.
	 */
	private static class Chart extends Canvas {
		final List<Float> pointsY = new ArrayList<Float>();
		double axisTop;

		Chart() {
			super(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			// Each circle is one day's point, kept in drawing order.
			pointsY.add(cy);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			try {
				// Only labels that parse as numbers count toward the axis top, which starts at 0.
				axisTop = Math.max(axisTop, Double.parseDouble(text));
			} catch (NumberFormatException dayName) {
				// Sun to Sat
			}
		}
	}
}
