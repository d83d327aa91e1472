/*
 * Shows the stored profile's name and picture, today's progress toward six goals as capped
 * percentages, and a Sunday-to-Saturday chart of one metric chosen from a wheel popup. onCreate
 * binds views once through initUI, and every onResume reloads the profile, recomputes the progress
 * bars from today's hour records, and redraws the chart with type 11. The picker's Done button
 * maps the wheel index to a chart type code and redraws the chart through the same
 * showAwakeWeekChart path. The profile bitmap in head is shared: initProfile replaces it, and
 * onStop and onDestroy recycle it.
 */
package com.selmemex.itek.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.CalculateHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.ChartHelper;
import com.selmemex.itek.helper.WheelHelper;
import com.selmemex.itek.main.ActivityFragment;
import com.selmemex.itek.view.GoalProgressbar;
import com.selmemex.itek.view.MagicTextView;
import com.selmemex.itek.view.MyCircleImageView;
import com.selmemex.pro_fit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ProfileActivity extends Activity {

	private MyCircleImageView image_profile;
	private TextView text_name;
	private TextView text_progress_type;
	private MagicTextView text_progress_steps;
	private MagicTextView text_progress_calories;
	private MagicTextView text_progress_activity;
	private MagicTextView text_progress_distance;
	private MagicTextView text_progress_sleep;
	private MagicTextView text_progress_deep;
	private GoalProgressbar progress_step;
	private GoalProgressbar progress_calories;
	private GoalProgressbar progress_activity;
	private GoalProgressbar progress_distance;
	private GoalProgressbar progress_sleep;
	private GoalProgressbar progress_deep;
	private RelativeLayout view_graph;

	/**
	 * Created lazily on the first picker request and reused afterwards, together with the wheel
	 * and its adapter.
	 */
	private PopupWindow mPop_progress_type;
	private WheelView wheel_progress_type;

	private ArrayWheelAdapter<String> adapter_progress_type;
	private String[] array_progress_type;

	private GraphicalView mChartView;
	/**
	 * Both chart objects are replaced on each showAwakeWeekChart call by the ones ChartHelper
	 * builds.
	 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	
	/**
	 * Holds the bitmap currently shown in image_profile; it is recycled before a replacement is
	 * loaded and when the activity stops, so onResume must reload it through initProfile.
	 */
	Bitmap head = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_profile);

		initUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so edits made in EditProfileActivity show on return; the chart
		// starts with type 11, the code the picker uses for its first entry.
		initProfile();
		initProgress();
		showAwakeWeekChart(11);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Recycles the profile bitmap while the activity is hidden; the null and isRecycled checks
		// prevent a second recycle, and the next onResume loads a fresh one.
		if (head != null && !head.isRecycled()) {
			head.recycle();
			head = null;
			Log.i("test", "bmp is resycled");
		}
	}

	@Override
	protected void onDestroy() {
		// Same guard as in onStop, so recycling stays a no-op when onStop already released the
		// bitmap.
		if (head != null && !head.isRecycled()) {
			head.recycle();
			head = null;
		}
		super.onDestroy();
	}

	/**
	 * Only the first call builds the popup, and its Done listener and adapter keep the array and
	 * text passed on that call, so later calls with other arguments still use the first ones.
	 */
	private void showProgressTypePicker(final Context context,
			final String[] array, final TextView text) {
		if (mPop_progress_type == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);

			mPop_progress_type = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_progress_type.setTouchable(true);
			mPop_progress_type.setOutsideTouchable(true);
			// PopupWindow relies on a background drawable to be dismissed by outside touches; an
			// empty BitmapDrawable supplies one without drawing anything.
			mPop_progress_type
					.setBackgroundDrawable(new BitmapDrawable(getResources(),
							(Bitmap) null));
			wheel_progress_type = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);

			adapter_progress_type = new ArrayWheelAdapter<String>(context,
					array);
			wheel_progress_type.setViewAdapter(adapter_progress_type);

			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Select_Progress));

			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_progress_type.getCurrentItem()];
					text.setText(value);
					
					// Map the selected progress type to its chart type
					int typeChart = 11;
					if (wheel_progress_type.getCurrentItem() == 1) {
						typeChart = 12;
					} else if (wheel_progress_type.getCurrentItem() == 2) {
						typeChart = 0;
					} else if (wheel_progress_type.getCurrentItem() == 3) {
						typeChart = 13;
					} else if (wheel_progress_type.getCurrentItem() == 4) {
						typeChart = 1;
					} else if (wheel_progress_type.getCurrentItem() == 5) {
						typeChart = 2;
					}
					showAwakeWeekChart(typeChart);

					mPop_progress_type.dismiss();
				}
			});

			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_progress_type.dismiss();
				}
			});

			mPop_progress_type.showAtLocation(
					(View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
		} else {
			mPop_progress_type.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}

		// After showing, the wheel is moved to the entry that matches the currently displayed
		// label, so it opens on the current choice.
		String value = text.getText().toString();
		if (value != null) {
			WheelHelper.setWheelCurrentItem(value, array, wheel_progress_type);
		}
	}

	/**
	 * Both bounds start from today and pass through setDayFormat, and the end is moved one day
	 * later by addADay, so the query returns the hour records of today only.
	 */
	private List<HistoryHour> queryHistoryData() {
		List<HistoryHour> list_history = new ArrayList<HistoryHour>();
		Calendar cal_begin = CalendarHelper.getToday();
		Calendar cal_end = CalendarHelper.getToday();

		CalendarHelper.setDayFormat(cal_begin);
		CalendarHelper.setDayFormat(cal_end);
		Calendar cal_query_end = CalendarHelper.addADay(cal_end);
		list_history = DatabaseProvider.queryHistorys(this,
				Global.VALUE_PROFILE_ID,
				ActivityFragment.initDeviceID(this), cal_begin, cal_query_end);
		
		Log.i("test", "list hour size = " + list_history.size());
		for (HistoryHour history : list_history) {
			Log.i("test", "time = " + Global.sdf_minute.format(history.getDate().getTimeInMillis()));
		}

		return list_history;
	}
	
	/**
	 * Fills only the map slots whose key equals a record's date under Calendar.equals, which
	 * compares the time and the calendar settings, then emits one entry per key in the map's
	 * iteration order. For example, keys 10:00 and 11:00 with records at 10:00 and 15:00 give the
	 * 10:00 record plus a new empty HistoryHour dated 11:00, and 15:00 is dropped. The map is
	 * modified in place, and a null list or map gives an empty list.
	 */
	public static List<HistoryHour> setHistoryListData(
			Map<Calendar, HistoryHour> map, List<HistoryHour> historyList) {
		List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
		if (historyList == null || map == null) {
			return historyHourList;
		}
		Calendar history_datetime;
		HistoryHour history_hour;
		HistoryHour history;
		for (HistoryHour history_object : historyList) {
			history_hour = history_object;
			history_datetime = history_hour.getDate();
			if (map.containsKey(history_datetime)) {
				map.put(history_datetime, history_hour);
			}
		}

		Set<Calendar> keySet = map.keySet();
		for (Calendar key : keySet) {
			history = map.get(key);
			if (history == null) {
				history = new HistoryHour();
				history.setDate(key);
			}
			historyHourList.add(history);
		}

		return historyHourList;
	}
	
	/**
	 * Moves two copies of today within the current week, so a Wednesday gives the preceding Sunday
	 * and the following Saturday, with the time of day taken from getToday.
	 */
	private Calendar[] parseDay() {
		Calendar[] cal = new Calendar[2];
		Calendar cal_begin = CalendarHelper.getToday();
		Calendar cal_end = CalendarHelper.getToday();

		// The week runs Sunday to Saturday in every locale, also where weeks start on Monday.
		cal_begin.setFirstDayOfWeek(Calendar.SUNDAY);
		cal_end.setFirstDayOfWeek(Calendar.SUNDAY);
		cal_begin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		cal_end.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

		cal[0] = cal_begin;
		cal[1] = cal_end;

		return cal;
	}

	/**
	 * Clears the container first so repeated calls from onResume and the picker replace the chart
	 * instead of stacking charts.
	 */
	private void showAwakeWeekChart(int type) {
		view_graph.removeAllViews();

		Calendar[] cal = parseDay();
		
		List<HistoryHour> list_history_hour = new ArrayList<HistoryHour>();
		List<HistoryDay> list_history_day = new ArrayList<HistoryDay>();

		// The query end is the day after Saturday, so records from Saturday itself are included;
		// getDayMap builds the day slots over the same range for handleToCompleteWeek to fill.
		Calendar cal_query_end = CalendarHelper.addADay(cal[1]);
		list_history_hour = DatabaseProvider.queryHistorys(this,
				Global.VALUE_PROFILE_ID,
				ActivityFragment.initDeviceID(this), cal[0], cal_query_end);
		Log.i("test", "list hour size = " + list_history_hour.size());
		for (HistoryHour history : list_history_hour) {
			Log.i("test", "time = " + Global.sdf_minute.format(history.getDate().getTimeInMillis()));
		}
		
		Map<Calendar, HistoryDay> map = CalendarHelper.getDayMap(cal[0], cal_query_end);
		list_history_day = CalculateHelper.handleToCompleteWeek(map, list_history_hour);

		mDataset = ChartHelper.setDataset_chart_history_activity_week(this,
				list_history_day, type);
		mRenderer = ChartHelper.setRenderer_chart_history_activity_week(this,
				list_history_day, type);
		mChartView = ChartFactory.getCubeLineChartView(this, mDataset,
				mRenderer, 0f);
		// WindowManager.LayoutParams is the imported LayoutParams; it extends
		// ViewGroup.LayoutParams, so addView accepts it and the chart fills the container.
		view_graph.addView(mChartView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initProgress() {
		int steps = 0;
		int calories = 0;
		int activity = 0;
		double distance = 0.00;
		int sleep = 0;
		int light = 0;
		int deep = 0;

		int goal_step = Global.DEFAULT_GOAL_STEP;
		int goal_calories = Global.DEFAULT_GOAL_CALORIES;
		// Activity and sleep goals are in minutes, matching the totals below, where each
		// classified hour record adds 20.
		int goal_activity = Global.DEFAULT_GOAL_ACTIVITY * 60;
		int goal_distance = Global.DEFAULT_GOAL_DISTANCE;
		int goal_sleep = Global.DEFAULT_GOAL_SLEEP_HOUR * 60;
		int goal_deep = Global.DEFAULT_GOAL_DEEP_HOUR * 60;

		Goal goal = DatabaseProvider.queryGoal(this, Global.VALUE_PROFILE_ID);
		List<HistoryHour> list_history = new ArrayList<HistoryHour>();
		list_history = queryHistoryData();

		// Without a stored goal, no history is summed, so every total and percentage stays 0 while
		// the default goals are kept.
		if (goal != null) {
			goal_step = goal.getGoalStep();
			goal_calories = goal.getGoalCalories();
			goal_activity = goal.getGoalActiveHour() * 60;
			goal_distance = goal.getGoalDistance();
			goal_sleep = goal.getGoalSleepMinute();
			goal_deep = goal.getGoalDeepSleepMinute();
			int distanceUnit = goal.getGoalDistanceUnit();

			if (list_history != null) {
				for (HistoryHour history_hour : list_history) {
					steps += history_hour.getStep();
					calories += history_hour.getBurn();
					int sleepType = CalculateHelper.getSleepPattern(history_hour.getSleepMove());
					Log.i("test", "type********************************* = " + sleepType);
					if (sleepType == Global.TYPE_SLEEP_DEEP) {
						deep += 20;
					} else if (sleepType == Global.TYPE_SLEEP_LIGHT) {
						light += 20;
					} else if (sleepType == Global.TYPE_SLEEP_AWAKE && history_hour.getStep() != 0) {
						activity += 20;
					}
				}
			}

			Profile profile = DatabaseProvider
					.queryProfile(this, Global.VALUE_PROFILE_ID);
			if (profile != null) {
				// Distance stays 0 without a profile; otherwise it comes from the step total, the
				// stride and the goal's distance unit.
				distance = CalculateHelper.calculateDistance(steps, profile.getStride(), distanceUnit);
			}
		}
		sleep = light + deep;

		// Integer percentages truncate, so 4500 steps against a 10000 goal give 450000 / 10000 =
		// 45. A stored goal of 0 makes the int divisions throw ArithmeticException; the distance
		// line divides as a double instead, and the int cast of the result is then capped below.
		int percent_step = steps * 100 / goal_step;
		int percent_calories = calories * 100 / goal_calories;
		int percent_activity = activity * 100 / goal_activity;
		int percent_distance = (int) (distance * 100 / goal_distance);
		int percent_sleep = sleep * 100 / goal_sleep;
		int percent_deep = deep * 100 / goal_deep;

		// Caps each bar at 100 so that overshooting a goal shows as a full bar.
		if (percent_step > 100) {
			percent_step = 100;
		}
		if (percent_calories > 100) {
			percent_calories = 100;
		}
		if (percent_activity > 100) {
			percent_activity = 100;
		}
		if (percent_distance > 100) {
			percent_distance = 100;
		}
		if (percent_sleep > 100) {
			percent_sleep = 100;
		}
		if (percent_deep > 100) {
			percent_deep = 100;
		}

		text_progress_steps.setUnit("%");
		// Each percent goes through Global.df_int_1 and back through Integer.parseInt, so that
		// format must produce plain digits for 0 to 100, or parseInt throws NumberFormatException.
		text_progress_steps.setValue(
				Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1.format(percent_step)));
		text_progress_calories.setUnit("%");
		text_progress_calories
				.setValue(Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1
						.format(percent_calories)));
		text_progress_activity
				.setUnit("%");
		text_progress_activity
				.setValue(Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1
						.format(percent_activity)));
		text_progress_distance
				.setUnit("%");
		text_progress_distance
				.setValue(Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1
						.format(percent_distance)));
		text_progress_sleep.setUnit("%");
		text_progress_sleep
				.setValue(Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1
						.format(percent_sleep)));
		text_progress_deep.setUnit("%");
		text_progress_deep
				.setValue(Integer.parseInt(Global.df_int_1.format(0)),
				Integer.parseInt(Global.df_int_1
						.format(percent_deep)));

		// The bars receive the same capped percentages as the labels.
		progress_step.setProgress(0, percent_step);
		progress_calories.setProgress(0, percent_calories);
		progress_activity.setProgress(0, percent_activity);
		progress_distance.setProgress(0, percent_distance);
		progress_sleep.setProgress(0, percent_sleep);
		progress_deep.setProgress(0, percent_deep);
	}

	/**
	 * The order of this array sets the wheel indexes that the Done handler maps to chart type
	 * codes, so reordering it changes which chart each entry opens.
	 */
	private void initArray() {
		array_progress_type = new String[] { getString(R.string.Steps),
				getString(R.string.Calories), getString(R.string.Activity),
				getString(R.string.Distance), getString(R.string.Sleep),
				getString(R.string.Deep_Sleep) };
	}

	/**
	 * When no profile is stored, the name becomes null, which TextView shows as empty text, and
	 * the image and head are left as they were.
	 */
	private void initProfile() {
		String name = null;

		Profile profile = DatabaseProvider
				.queryProfile(this, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			name = profile.getName();
			// The previous bitmap is recycled before head is overwritten, so only the one being
			// displayed is held.
			if (head != null && !head.isRecycled()) {
				head.recycle();
				head = null;
				Log.i("test", "bmp is resycled");
			}
			head = profile.getProfileImage();
			if (head != null) {
				image_profile.setImageBitmap(head);
			} else {
				image_profile.setImageResource(R.drawable.image_profile);
			}
		}

		text_name.setText(name);
	}

	/**
	 * One listener serves three views and dispatches by view id; clicks on other views fall
	 * through to default.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				SettingsActivity.actionBack(ProfileActivity.this);
				break;
			case R.id.text_edit_profile:
				Intent intent = new Intent(ProfileActivity.this,
						EditProfileActivity.class);
				startActivity(intent);
				break;
			case R.id.text_progress_type:
				showProgressTypePicker(ProfileActivity.this,
						array_progress_type, text_progress_type);
				break;
			default:
				break;
			}
		}
	};

	private void initUI() {
		// Builds the picker labels before the text_progress_type click handler can open the
		// picker.
		initArray();

		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		TextView text_edit_profile = (TextView) findViewById(R.id.text_edit_profile);
		text_edit_profile.setOnClickListener(myOnClickListener);

		image_profile = (MyCircleImageView) findViewById(R.id.image_profile);
		text_name = (TextView) findViewById(R.id.text_name);

		text_progress_steps = (MagicTextView) findViewById(R.id.text_progress_steps);
		text_progress_calories = (MagicTextView) findViewById(R.id.text_progress_calories);
		text_progress_activity = (MagicTextView) findViewById(R.id.text_progress_activity);
		text_progress_distance = (MagicTextView) findViewById(R.id.text_progress_distance);
		text_progress_sleep = (MagicTextView) findViewById(R.id.text_progress_sleep);
		text_progress_deep = (MagicTextView) findViewById(R.id.text_progress_deep);

		progress_step = (GoalProgressbar) findViewById(R.id.progress_step);
		progress_calories = (GoalProgressbar) findViewById(R.id.progress_calories);
		progress_activity = (GoalProgressbar) findViewById(R.id.progress_activity);
		progress_distance = (GoalProgressbar) findViewById(R.id.progress_distance);
		progress_sleep = (GoalProgressbar) findViewById(R.id.progress_sleep);
		progress_deep = (GoalProgressbar) findViewById(R.id.progress_deep);

		// Each bar receives a two-element array that repeats one color.
		int[] color_step = { getResources().getColor(
				R.color.color_progress_step), getResources().getColor(
				R.color.color_progress_step), };
		int[] color_calories = { getResources().getColor(
				R.color.color_progress_burn), getResources().getColor(
				R.color.color_progress_burn), };
		int[] color_activity = { getResources().getColor(
				R.color.color_progress_activity), getResources().getColor(
				R.color.color_progress_activity), };
		int[] color_distance = { getResources().getColor(
				R.color.color_progress_distance), getResources().getColor(
				R.color.color_progress_distance), };
		int[] color_sleep = { getResources().getColor(
				R.color.color_progress_sleep), getResources().getColor(
				R.color.color_progress_sleep), };
		int[] color_deep = { getResources().getColor(
				R.color.color_progress_sleep_deep), getResources().getColor(
				R.color.color_progress_sleep_deep), };

		progress_step.setProgressColor(color_step);
		progress_calories.setProgressColor(color_calories);
		progress_activity.setProgressColor(color_activity);
		progress_distance.setProgressColor(color_distance);
		progress_sleep.setProgressColor(color_sleep);
		progress_deep.setProgressColor(color_deep);

		text_progress_type = (TextView) findViewById(R.id.text_progress_type);
		text_progress_type.setOnClickListener(myOnClickListener);
		// The graph container is bound here in onCreate, before onResume first calls
		// showAwakeWeekChart, which needs it.
		view_graph = (RelativeLayout) findViewById(R.id.view_graph);
		parseDay();
	}

}
