/*
 * Checks ChartHelper's 20-minute column charts for the activity and sleep pages. getMaxY picks a Y
 * maximum for each goal type, 11 steps, 12 kcal, 13 distance and 14 sleep, and getChart_daily
 * builds one column per slot between two padding columns, with 24 hour labels. The distance type
 * reads the profile and goal from the database, so they are stored before the checks.
 */
package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;

/**
 * The 20-minute column charts of the activity and sleep pages: the shared Y maximum and the
 * columns for each goal type.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void maxYFollowsTheGoalType() {
		Profile profile = new Profile();
		profile.setName("Ada");
		profile.setLanguage("English");
		profile.setBirth(Calendar.getInstance());
		profile.setStride(70);
		// The distance maximum for type 13 uses this profile's 70 cm stride, and the metric unit
		// is set on goal 1.
		DatabaseProvider.insertProfile(context, profile);
		Goal goal = new Goal();
		goal.setGoalDistanceUnit(Global.TYPE_UNIT_METRIC);
		DatabaseProvider.insertGoal(context, 1, goal);
		// The trailing null slot must be skipped, not read.
		List<HistoryHour> slots = Arrays.asList(slot(300, 20, 255), slot(0, 0, 20), slot(50, 3, 0), null);

		// Type 11 takes the largest step count, 300.
		assertEquals(300, ChartHelper.getMaxY(context, slots, 11), 0);
		assertEquals(20, ChartHelper.getMaxY(context, slots, 12), 0);
		// 300 steps of 70 cm make 21000 cm, which is 0.21 km.
		assertEquals(0.21, ChartHelper.getMaxY(context, slots, 13), 1e-9); // 300 steps of 70 cm
		// The move-0 slot in this list has 50 steps and 3 kcal and does not reach height 3. The
		// all-zero slot below does, so the height depends on more than the move value.
		assertEquals(2, ChartHelper.getMaxY(context, slots, 14), 0); // light sleep is the tallest
		// a still awake slot is drawn as a clear full-height bar
		assertEquals(3, ChartHelper.getMaxY(context, Arrays.asList(slot(0, 0, 20), slot(0, 0, 0)), 14), 0);
		// A null list gives a maximum of 0.
		assertEquals(0, ChartHelper.getMaxY(context, null, 11), 0);
	}

	@Test
	public void aDayChartHasItsSlotsBetweenTwoPaddingColumnsAndHourLabels() {
		// Four sleep slots drawn to a maximum of 3 give six columns: a padding column of full
		// height with color 0 at each end.
		ColumnChartData sleep = ChartHelper.getChart_daily(context,
				Arrays.asList(slot(0, 0, 5), slot(0, 0, 20), slot(40, 0, 255), slot(0, 0, 0)), 14, 3);
		List<Column> columns = sleep.getColumns();
		assertEquals(6, columns.size());
		assertBar(columns.get(0), 3, 0);
		// The sleep heights are deep 3, light 2 and a moving awake slot 1. The all-zero slot is a
		// clear bar of full height.
		assertBar(columns.get(1), 3, context.getResources().getColor(R.color.color_chart_sleep_deep));
		assertBar(columns.get(2), 2, context.getResources().getColor(R.color.color_chart_sleep_light));
		assertBar(columns.get(3), 1, context.getResources().getColor(R.color.color_chart_sleep_awake));
		assertBar(columns.get(4), 3, Color.TRANSPARENT);
		assertBar(columns.get(5), 3, 0);

		ColumnChartData steps = ChartHelper.getChart_daily(context, Arrays.asList(slot(120, 6, 255)), 11, 120);
		// Index 1 holds the first slot, because index 0 is padding, and the bar carries the raw
		// step count in the step color.
		assertBar(steps.getColumns().get(1), 120, context.getResources().getColor(R.color.color_chart_step));

		ColumnChartData empty = ChartHelper.getChart_daily(context, null, 11, 0);
		// A null list still gives 72 slot columns plus the two pads, 74 in all.
		assertEquals(74, empty.getColumns().size());
		List<AxisValue> hours = empty.getAxisXBottom().getValues();
		assertEquals(24, hours.size());
		assertEquals("00:00", new String(hours.get(0).getLabelAsChars()));
		assertEquals("23:00", new String(hours.get(23).getLabelAsChars()));
	}

	private static HistoryHour slot(int steps, int kcal, int move) {
		// Every slot is dated now, since these checks go only by position.
		return AppHost.record(Calendar.getInstance(), steps, kcal, move);
	}

	private static void assertBar(Column column, float height, int color) {
		// Only the first subcolumn of a column is checked.
		SubcolumnValue bar = column.getValues().get(0);
		assertEquals(height, bar.getValue(), 0);
		assertEquals(color, bar.getColor());
	}
}
