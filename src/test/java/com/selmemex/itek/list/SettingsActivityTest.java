/*
 * Opens the goals screen, turns each wheel picker from its default row to a new one, and saves
 * goal 1. It then reopens the screen to see the wheels start on the stored rows. pick() checks the
 * row each wheel opens on and the label that Done writes into its field, and assertGoal compares
 * each column of goal 1. Save finishes the screen when it succeeds, but stays open with a toast
 * when the step field is empty.
 */
package com.selmemex.itek.list;

import static com.selmemex.itek.list.EditProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.database.DatabaseAdapter;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.helper.FirmwareHelper;
import com.selmemex.itek.setup.DeviceActivity;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/**
 * Job 10, Goals and settings: the step field and the wheel pickers, Save as insert and then as
 * update of goal 1, the empty-step toast, the band's firmware version and the Device button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * The application context, used for the helpers and the database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pickersOpenOnTheFieldAndSaveStoresGoalOne() {
		FirmwareHelper.saveFirmwareVersion(context, "V2.07"); // left by the last sync
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("V2.07", text(settings, R.id.text_firmware));
		// 5000 steps is the field's default while no goal is stored.
		assertEquals("5000", text(settings, R.id.edit_step));

		// field, the wheel's row it opens on (the field's default), the row picked, what Done writes
		pick(settings, R.id.text_distance_unit, 1, 0, "Miles");
		pick(settings, R.id.text_distance, 0, 4, "5");
		pick(settings, R.id.text_calories, 0, 3, "2000");
		pick(settings, R.id.text_active_time, 0, 1, "2 hr");
		pick(settings, R.id.text_sleep_hour, 0, 6, "7 hours");
		pick(settings, R.id.text_sleep_minute, 0, 1, "20 minutes");
		pick(settings, R.id.text_deep_hour, 0, 1, "2 hours");
		pick(settings, R.id.text_deep_minute, 0, 2, "40 minutes");
		pick(settings, R.id.text_goal_type, 0, 2, "Distance covered");
		((EditText) settings.findViewById(R.id.edit_step)).setText("8000");
		settings.findViewById(R.id.button_save).performClick();

		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// Distance unit row 0, "Miles", is stored as 1. Sleep 7 h 20 min is 7 × 60 + 20 = 440
		// minutes, deep sleep 2 h 40 min is 160, and goal type row 2 is 13.
		assertGoal(8000, 1, 5, 2000, 2, 440, 160, 13);

		// opened again: the fields and the wheels start from goal 1
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The stored 8000 replaces the default.
		assertEquals("8000", text(settings, R.id.edit_step));
		// The wheels now open on the rows picked before, so Miles opens on row 0.
		pick(settings, R.id.text_distance_unit, 0, 0, "Miles");
		pick(settings, R.id.text_sleep_hour, 6, 6, "7 hours");
		pick(settings, R.id.text_sleep_minute, 1, 1, "20 minutes");
		pick(settings, R.id.text_deep_minute, 2, 2, "40 minutes");
		pick(settings, R.id.text_active_time, 1, 1, "2 hr");
		// Calories, row 1, stays in the form through the failed Save below and is stored as 12
		// later.
		pick(settings, R.id.text_goal_type, 2, 1, "Calories");

		((EditText) settings.findViewById(R.id.edit_step)).setText("");
		settings.findViewById(R.id.button_save).performClick();
		// An empty step field refuses Save, keeps the screen open and leaves goal 1 as it was.
		assertEquals("Information not complete", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertGoal(8000, 1, 5, 2000, 2, 440, 160, 13);

		((EditText) settings.findViewById(R.id.edit_step)).setText("9000");
		settings.findViewById(R.id.button_save).performClick();
		assertTrue(settings.isFinishing());
		// Only the steps and the type changed; type 12 comes from the Calories pick made earlier.
		assertGoal(9000, 1, 5, 2000, 2, 440, 160, 12);
		// The goal table is read directly to count the rows that query_goal(1) returns.
		DatabaseAdapter database = new DatabaseAdapter(context).openDatabase();
		Cursor goals = database.query_goal(1);
		assertEquals(1, goals.getCount()); // updated, not added
		goals.close();
		database.closeDatabase();

		// A new screen is built because the last one finished on Save.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_device).performClick();
		assertEquals(DeviceActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the field, checks where the wheel opens, turns it to a row and taps Done. */
	private static void pick(SettingsActivity settings, int field, int opensOn, int row, String written) {
		settings.findViewById(field).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		WheelView wheel = (WheelView) content.findViewById(R.id.wheel_wheel);
		// The field's resource name labels the failure, so a wrong opening row names its field.
		assertEquals(settings.getResources().getResourceEntryName(field), opensOn, wheel.getCurrentItem());
		wheel.setCurrentItem(row);
		content.findViewById(R.id.button_done).performClick();
		assertFalse(popup.isShowing());
		assertEquals(written, text(settings, field));
	}

	private void assertGoal(int step, int distanceUnit, int distance, int calories, int activeHours,
			int sleepMinutes, int deepMinutes, int type) {
		// Reads goal 1 back and checks each column in the order of the arguments.
		Goal goal = DatabaseProvider.queryGoal(context, 1);
		assertEquals(step, goal.getGoalStep());
		assertEquals(distanceUnit, goal.getGoalDistanceUnit());
		assertEquals(distance, goal.getGoalDistance());
		assertEquals(calories, goal.getGoalCalories());
		assertEquals(activeHours, goal.getGoalActiveHour());
		assertEquals(sleepMinutes, goal.getGoalSleepMinute());
		assertEquals(deepMinutes, goal.getGoalDeepSleepMinute());
		assertEquals(type, goal.getGoalType());
	}
}
