/*
 * Shows a sleep summary for a selected date range. Each refresh reads the range's history records
 * from DatabaseProvider, sorts each record into deep, light or awake sleep in 20-minute units, and
 * fills in the totals, the percent of the sleep goal, the battery level and one column chart per
 * day. The range lives in cal_begin and cal_end. The arrow buttons shift a single-day range, and a
 * reusable date-picker dialog edits the scratch calendars cal_temp_from and cal_temp_to, which are
 * copied into the range only when Done passes its checks. onCreateView must run before the other
 * handlers, because it builds the views and creates all four calendars.
 */
package com.selmemex.itek.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.been.Band;
import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.CalculateHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.ChartHelper;
import com.selmemex.itek.helper.DialogHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.pro_fit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

public class SleepFragment extends Fragment {

	/**
	 * Records for the current range as returned by queryHistoryData; showData and
	 * showAwakeDayChart both read this field, so it must be refreshed before either is called.
	 */
	private List<HistoryHour> list_history = null;
	/**
	 * deviceID is resolved again on every onResume, so a band bound while the fragment was paused
	 * is picked up.
	 */
	private int profileID = Global.VALUE_PROFILE_ID, deviceID;
	private ScreenData screenData;
	private Profile profile;

	private LinearLayout layout_graph;
	private TextView text_sync_time, text_date_begin, text_date_end,
			text_dialog_date_from, text_dialog_date_to, text_goal;

	private RadioButton radio_date_from, radio_date_to;
	private TextView text_label_from, text_label_to, text_sleep_hour,
			text_value_deep, text_value_light, text_value_awake, text_battery;
	private ImageView image_battery;
	private DatePicker picker_date;
	private AlertDialog dialog_datePicker;

	/**
	 * cal_begin and cal_end are the displayed inclusive range; cal_temp_from and cal_temp_to are
	 * dialog scratch copies that only actionClickDone commits.
	 */
	private Calendar cal_begin, cal_end, cal_temp_from, cal_temp_to;

	/**
	 * Set in onAttach; back and sync taps are forwarded here rather than handled in the fragment.
	 */
	private OnSleepClickListener mCallback;

	// Container Activity must implement this interface
	/** Call back interface for other activity */
	public interface OnSleepClickListener {
		public void onClickBack();

		public void onClickSync();
		
		public void onTouchChart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_sleep, container,
				false);

		initUI(view);
		profileID = Global.VALUE_PROFILE_ID;

		// The range starts as today to today, which is what lets the arrow buttons step by single
		// days at first.
		cal_begin = CalendarHelper.getToday();
		cal_end = CalendarHelper.getToday();
		cal_temp_from = CalendarHelper.getToday();
		cal_temp_to = CalendarHelper.getToday();

		return view;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, not later on the first tap, when the host activity
			// does not implement the listener.
			mCallback = (OnSleepClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnPressListener");
		}
	}

	@Override
	public void onResume() {

		deviceID = initDeviceID(getActivity());
		// Reset to an empty list first, so if queryHistoryData skips its query the summary shows
		// zeros instead of stale records.
		list_history = new ArrayList<HistoryHour>();

		queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
		initLastSyncTime(getActivity(), text_sync_time);

		// showData also draws the chart and battery, so this one call refreshes the whole screen.
		showData(list_history, profile);

		super.onResume();

	}

	/** Init UI */
	private void initUI(View view) {

		// Header Bar
		Button button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		Button button_sync = (Button) view.findViewById(R.id.button_sync);
		button_sync.setOnClickListener(myOnClickListener);

		text_sync_time = (TextView) view.findViewById(R.id.text_sync_date);

		// Action Bar
		Button button_left = (Button) view.findViewById(R.id.button_left);
		button_left.setOnClickListener(myOnClickListener);

		Button button_right = (Button) view.findViewById(R.id.button_right);
		button_right.setOnClickListener(myOnClickListener);

		text_date_begin = (TextView) view.findViewById(R.id.text_date_begin);
		text_date_begin.setOnClickListener(myOnClickListener);

		text_date_end = (TextView) view.findViewById(R.id.text_date_end);
		text_date_end.setOnClickListener(myOnClickListener);

		// text UI
		text_sleep_hour = (TextView) view.findViewById(R.id.text_sleep_hour);
		text_value_deep = (TextView) view.findViewById(R.id.text_value_deep);
		text_value_light = (TextView) view.findViewById(R.id.text_value_light);
		text_value_awake = (TextView) view.findViewById(R.id.text_value_awake);

		text_battery = (TextView) view.findViewById(R.id.text_battery);
		image_battery = (ImageView) view.findViewById(R.id.image_battery);

		text_goal = (TextView) view.findViewById(R.id.text_goal);

		// chart ui
		layout_graph = (LinearLayout) view.findViewById(R.id.layout_graph);

	}

	/** Init Last Sync Time */
	private void initLastSyncTime(Context context, TextView text_sync_time) {

		// Guards against being called while detached, when getActivity() returns null.
		if (context != null && text_sync_time != null) {
			String time = SyncHelper.getSyncDatetime(context);
			// A blank sync time selects the Not_synced_yet label; otherwise the Last_synced_at
			// label is shown with the time appended.
			if (time.equals("")) {
				text_sync_time.setText(getString(R.string.Not_synced_yet));
			} else {
				text_sync_time.setText(getString(R.string.Last_synced_at) + " " + time);
			}

		}

	}

	public static int initDeviceID(Context context) {

		// Falls back to 1 when no band is bound; otherwise the bound band's id is used.
		int deviceID = 1;
		Band band = BindHelper.getBindDevice(context);
		
		if (band != null) {
			deviceID = band.getDeviceID();

		}
		
		return deviceID;

	}

	public static Profile initProfile(Context context) {

		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);

		return profile;

	}

	public static Goal initGoal(Context context) {
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		return goal;
	}

	private void queryHistoryData(Context context, int device, Calendar cal_begin, Calendar cal_end) {

		// When either calendar is null the query is skipped and list_history keeps its previous
		// contents.
		if (cal_begin != null && cal_end != null) {

			CalendarHelper.setDayFormat(cal_begin);
			CalendarHelper.setDayFormat(cal_end);

			// The end passes through CalendarHelper.addADay so the query's upper bound lies past
			// cal_end, letting the last day's records be included in the results.
			Calendar cal_query_end = CalendarHelper.addADay(cal_end);
			list_history = DatabaseProvider.queryHistorys(context, Global.VALUE_PROFILE_ID, deviceID, cal_begin, cal_query_end);
		}
	}

	private ScreenData queryScreenData() {

		ScreenData screenData = null;

		// In these cases the field is left as it was, but showData assigns the null return to
		// screenData anyway, so setBatteryValue then shows 0%.
		if (profileID == -1 || deviceID == -1 ||
				getActivity() == null) {
			screenData = null;
		} else {
			Calendar cal = CalendarHelper.getToday();
			screenData = DatabaseProvider.queryScreen(getActivity(), cal, profileID, deviceID);
			this.screenData = screenData;
		}
		
		return screenData;

	}

	/** Real event handle */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One handler serves the fragment's buttons and the dialog's Done button, telling them
			// apart by view id.
			switch (v.getId()) {
			case R.id.button_back:
				mCallback.onClickBack();
				break;

			case R.id.button_sync:
				 mCallback.onClickSync();
				break;

			case R.id.button_left:
				actionClickLeft();
				break;

			case R.id.button_right:
				actionClickRight();
				break;

			case R.id.text_date_begin:
				showDatePickerDialog(getActivity(), Global.DateType.FROM, cal_begin, cal_end);
				break;

			case R.id.text_date_end:
				showDatePickerDialog(getActivity(), Global.DateType.TO, cal_begin, cal_end);
				break;

			case R.id.button_done:
				actionClickDone();
				break;

			}

		}

	};

	private void actionClickDone() {

		// from is checked against to first, so an inverted range never reaches the 15-day test.
		if (cal_temp_from.after(cal_temp_to)) {

			Toast.makeText(getActivity(),
					"Start date should be greater than end date",
					Toast.LENGTH_SHORT).show();

			return;

		}
		boolean isIn = CalendarHelper.isIn15Day(cal_temp_from, cal_temp_to);
		if (isIn) {

			DialogHelper.hideDialog(dialog_datePicker);

			// Calendar.set(year, month, day) changes only the date fields in place, so cal_begin
			// and cal_end keep their existing time of day and remain the same objects.
			cal_begin.set(cal_temp_from.get(Calendar.YEAR),
					cal_temp_from.get(Calendar.MONTH),
					cal_temp_from.get(Calendar.DAY_OF_MONTH));

			cal_end.set(cal_temp_to.get(Calendar.YEAR),
					cal_temp_to.get(Calendar.MONTH),
					cal_temp_to.get(Calendar.DAY_OF_MONTH));

			text_date_begin
					.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin.getTime()));
			text_date_end
					.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));

			initLastSyncTime(getActivity(), text_sync_time);
			queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
			
			// showData already redraws the chart. Since showAwakeDayChart starts by clearing
			// layout_graph, the call after it rebuilds the charts rather than adding a second set.
			showData(list_history, profile);

			showAwakeDayChart();

		} else {

			Toast.makeText(getActivity(),
					"Data range must be less than or equal to 15 days",
					Toast.LENGTH_SHORT).show();

		}
	}

	private void actionClickLeft() {

		// Calendar.equals compares the exact instant and calendar settings, so only a range whose
		// two ends hold identical values counts as a single day to shift. Any other range opens
		// the picker on its From field.
		if (cal_begin.equals(cal_end)) {

			cal_begin = CalendarHelper.minADay(cal_begin);
			cal_end = CalendarHelper.minADay(cal_end);
			text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin
					.getTime()));
			text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end
					.getTime()));
			queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
			
			initLastSyncTime(getActivity(), text_sync_time);
			showData(list_history, profile);

			showAwakeDayChart();

		} else {
			showDatePickerDialog(getActivity(), Global.DateType.FROM, cal_begin, cal_end);
		}
	}

	private void actionClickRight() {
		if (cal_begin.equals(cal_end)) {

			// Do not move past today
			if (!cal_end.equals(CalendarHelper.getToday())
					&& !cal_end.after(CalendarHelper.getToday())) {
				cal_begin = CalendarHelper.addADay(cal_begin);
				cal_end = CalendarHelper.addADay(cal_end);
				text_date_begin.setText(Global.sdf_MMM_dd_yyyy
						.format(cal_begin.getTime()));
				text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end
						.getTime()));
				
				queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
				
				initLastSyncTime(getActivity(), text_sync_time);
				showData(list_history, profile);

				showAwakeDayChart();
			}
		} else {
			showDatePickerDialog(getActivity(), Global.DateType.FROM, cal_begin, cal_end);
		}

	}

	private void showData(List<HistoryHour> list_history, Profile profile) {

		int totalSleep = 0;
		int percent = 0, value_deep = 0, value_light = 0, value_awake = 0;
		
		// The result is stored in the field because setBatteryValue, called at the end, reads
		// screenData.
		screenData = queryScreenData();

		text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin
				.getTime()));
		text_date_end
				.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));

		// The goal is read again on each refresh, so a goal changed elsewhere is reflected in the
		// percentage.
		Goal goal = DatabaseProvider.queryGoal(getActivity(), Global.VALUE_PROFILE_ID);

		if (list_history != null && list_history.size() > 0) {

			// Each record counts as 20 minutes
			for (HistoryHour history_hour : list_history) {

				int sleepType = CalculateHelper.getSleepPattern(history_hour.getSleepMove());

				if (sleepType == Global.TYPE_SLEEP_DEEP) {
					value_deep += 20;
				} else if (sleepType == Global.TYPE_SLEEP_LIGHT) {
					value_light += 20;
				} else if (sleepType == Global.TYPE_SLEEP_AWAKE) {
					// Awake time counts only records with a nonzero step value; an awake record
					// with zero steps adds nothing to any total.
					if (history_hour.getStep() != 0) {
						value_awake += 20;
					}
				}

			}

		}
		
		// Awake minutes are shown separately but left out of total sleep. For example, 3 deep, 2
		// light and 1 stepping awake record give 60 + 40 = 100 minutes of sleep, with 20 awake.
		totalSleep = value_deep + value_light;
		
		if (goal != null) {
			// Integer arithmetic truncates the result. With deep 240 and light 180 against a
			// 480-minute goal, 420 * 100 / 480 gives 87 rather than 87.5.
			percent = (value_deep + value_light) * 100
					/ goal.getGoalSleepMinute();
			
		} else {
			percent = 0;
		}
		setValue(totalSleep, value_deep, value_light, value_awake, percent);

		showAwakeDayChart();
		setBatteryValue();

	}

	private void setValue(int sleep, int deep, int light, int awake, int percent) {
		
		// Splits minute totals into hours and minutes. For example, 200 minutes gives hour 3 and
		// minutes 20, each passed through Global.df_int_2 before being joined with a colon.
		int hour_all 	= sleep / 60;
		int mins_all 	= sleep % 60;
		int hour_deep 	= deep / 60;
		int mins_deep 	= deep % 60;
		int hour_light 	= light / 60;
		int mins_light 	= light % 60;
		int hour_awake 	= awake / 60;
		int mins_awake 	= awake % 60;

		text_sleep_hour.setText(Global.df_int_2.format(hour_all) + ":"
				+ Global.df_int_2.format(mins_all));
		
		text_value_deep.setText(Global.df_int_2.format(hour_deep) + ":"
				+ Global.df_int_2.format(mins_deep));
		
		text_value_light.setText(Global.df_int_2.format(hour_light) + ":"
				+ Global.df_int_2.format(mins_light));
		
		text_value_awake.setText(Global.df_int_2.format(hour_awake) + ":"
				+ Global.df_int_2.format(mins_awake));

		text_goal.setText(percent + "%");

	}

	private void showDatePickerDialog(Context context, Global.DateType type_date,
			Calendar cal_begin, Calendar cal_end) {

		if (context != null && type_date != null 
				&& cal_begin != null && cal_end != null) {
			// The dialog and its child views are built once and kept in fields, so later openings
			// only show the existing dialog again and reuse the same listeners.
			if (dialog_datePicker == null) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_activity_date, null);

				radio_date_from = (RadioButton) view.findViewById(R.id.radio_date_from);
				radio_date_from.setOnCheckedChangeListener(myOnCheckedChangeListener);
				text_label_from = (TextView) view.findViewById(R.id.text_label_from);
				text_dialog_date_from = (TextView) view.findViewById(R.id.text_dialog_date_from);
				radio_date_to = (RadioButton) view.findViewById(R.id.radio_date_to);
				radio_date_to.setOnCheckedChangeListener(myOnCheckedChangeListener);
				text_label_to = (TextView) view.findViewById(R.id.text_label_to);
				text_dialog_date_to = (TextView) view.findViewById(R.id.text_dialog_date_to);
				
				picker_date = (DatePicker) view.findViewById(R.id.date_picker);
		
				 Button button_done = (Button) view.findViewById(R.id.button_done);
				 button_done.setOnClickListener(myOnClickListener);
		
				 AlertDialog.Builder build = new AlertDialog.Builder(context);
				 build.setView(view);
				 dialog_datePicker = build.create();	
				 dialog_datePicker.show();
		
			} else {
				dialog_datePicker.show();
			}

			// Set max date
			Calendar cal_max = Calendar.getInstance();
			cal_max.set(Calendar.HOUR_OF_DAY,
					cal_max.getMaximum(Calendar.HOUR_OF_DAY));
			cal_max.set(Calendar.MINUTE, cal_max.getMaximum(Calendar.MINUTE));
			cal_max.set(Calendar.SECOND, cal_max.getMaximum(Calendar.SECOND));
			cal_max.set(Calendar.MILLISECOND,
					cal_max.getMaximum(Calendar.MILLISECOND));
			picker_date.setMaxDate(cal_max.getTimeInMillis());

			// The scratch calendars are reloaded from the committed range on every opening, so
			// edits from a dialog closed without Done are discarded.
			cal_temp_from.set(cal_begin.get(Calendar.YEAR),
					cal_begin.get(Calendar.MONTH),
					cal_begin.get(Calendar.DAY_OF_MONTH));

			cal_temp_to.set(cal_end.get(Calendar.YEAR),
					cal_end.get(Calendar.MONTH),
					cal_end.get(Calendar.DAY_OF_MONTH));

			text_dialog_date_from.setText(Global.sdf_MMM_dd_yyyy
					.format(cal_temp_from.getTime()));
			text_dialog_date_to.setText(Global.sdf_MMM_dd_yyyy
					.format(cal_temp_to.getTime()));

			// Checking a radio button fires myOnCheckedChangeListener, which loads that button's
			// date into the picker. Both are unchecked first, so this holds on every opening.
			radio_date_from.setChecked(false);
			radio_date_to.setChecked(false);
			if (type_date.equals(Global.DateType.FROM)) {
				radio_date_from.setChecked(true);
			} else {
				radio_date_to.setChecked(true);
			}
		}
	}

	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Checking a radio button highlights its field in white, dims the other in orange, and
			// loads that field's scratch date into the picker. Unchecking does nothing here.
			switch (buttonView.getId()) {

			case R.id.radio_date_from:

				if (isChecked) {

					text_label_from.setTextColor(getResources().getColor(R.color.color_white));
					text_dialog_date_from.setTextColor(getResources().getColor(R.color.color_white));
					text_label_to.setTextColor(getResources().getColor(R.color.color_orange));
					text_dialog_date_to.setTextColor(getResources().getColor(R.color.color_orange));

					// init replaces the picker's date listener. The guard on the other radio
					// button makes sure only the active field's scratch calendar and label follow
					// the picker.
					picker_date.init(cal_temp_from.get(Calendar.YEAR),
							cal_temp_from.get(Calendar.MONTH),
							cal_temp_from.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

								@Override
								public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									if (!radio_date_to.isChecked()) {
										cal_temp_from.set(year, monthOfYear, dayOfMonth);
										text_dialog_date_from.setText(Global.sdf_MMM_dd_yyyy.format(cal_temp_from.getTime()));
									}
								}
							});

				}
				break;

			case R.id.radio_date_to:

				if (isChecked) {

					text_label_from.setTextColor(getResources().getColor(R.color.color_orange));
					text_dialog_date_from.setTextColor(getResources().getColor(R.color.color_orange));
					text_label_to.setTextColor(getResources().getColor(R.color.color_white));
					text_dialog_date_to.setTextColor(getResources().getColor(R.color.color_white));

					// Mirror of the From branch: while To is active, picker changes go only to
					// cal_temp_to and its label.
					picker_date.init(cal_temp_to.get(Calendar.YEAR),
							cal_temp_to.get(Calendar.MONTH),
							cal_temp_to.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

								@Override
								public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									if (!radio_date_from.isChecked()) {
										cal_temp_to.set(year, monthOfYear, dayOfMonth);
										text_dialog_date_to.setText(Global.sdf_MMM_dd_yyyy.format(cal_temp_to.getTime()));
									}
								}
							});

				}
				break;

			}
				
		}
	};

	private void setBatteryValue() {

		// Without screen data the text falls back to 0% and the lowest battery image.
		if(screenData != null) {
			int batteryLevel = screenData.getBattery();
			text_battery.setText(batteryLevel + "%");

			// Levels map to nine images: 0–10 is image 0, each later step of ten moves up one
			// image, and the 51–70 band shares image 5. A level outside 0–100 updates the text but
			// keeps the previous image.
			if (batteryLevel >= 0 && batteryLevel <= 10) {
				image_battery.setImageResource(R.drawable.image_battery_0);
			} else if (batteryLevel > 10 && batteryLevel <= 20) {
				image_battery.setImageResource(R.drawable.image_battery_1);
			} else if (batteryLevel > 20 && batteryLevel <= 30) {
				image_battery.setImageResource(R.drawable.image_battery_2);
			} else if (batteryLevel > 30 && batteryLevel <= 40) {
				image_battery.setImageResource(R.drawable.image_battery_3);
			} else if (batteryLevel > 40 && batteryLevel <= 50) {
				image_battery.setImageResource(R.drawable.image_battery_4);
			} else if (batteryLevel > 50 && batteryLevel <= 70) {
				image_battery.setImageResource(R.drawable.image_battery_5);
			} else if (batteryLevel > 70 && batteryLevel <= 80) {
				image_battery.setImageResource(R.drawable.image_battery_6);
			} else if (batteryLevel > 80 && batteryLevel <= 90) {
				image_battery.setImageResource(R.drawable.image_battery_7);
			} else if (batteryLevel > 90 && batteryLevel <= 100) {
				image_battery.setImageResource(R.drawable.image_battery_8);
			}
		} else {
			text_battery.setText("0%");
			image_battery.setImageResource(R.drawable.image_battery_0);
		}

	}
	
	/**
	 * Fills slots of a prebuilt map with matching records and returns one entry per map key, in
	 * the map's key-set order. Keys with no record get an empty HistoryHour carrying only that
	 * date. A null argument gives an empty list.
	 */
	public static List<HistoryHour> setHistoryListData(Map<Calendar, HistoryHour> map_hour,
			List<HistoryHour> list_history) {

		List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();

		if (list_history != null && map_hour != null) {

			for (HistoryHour history_hour : list_history) {

				Calendar history_datetime = history_hour.getDate();

				// Find index
				if (map_hour.containsKey(history_datetime)) {
					map_hour.put(history_datetime, history_hour);
				}
			}

			// Convert map to list
			Set<Calendar> keySet = map_hour.keySet();
			for (Calendar key : keySet) {

				HistoryHour history = map_hour.get(key);
				if (history == null) {
					history = new HistoryHour();
					history.setDate(key);
				}
				historyHourList.add(history);
			}

		}
		return historyHourList;
	}

	private void showAwakeDayChart() {
		
		// The map of hourly slots built from the range and records is turned into
		// historyList_daily, which every chart below reads.
		Map<Calendar, HistoryHour> map = CalendarHelper.getHourMap(cal_begin, cal_end, list_history);

		// historyList_daily starts as an empty list, so this clear cannot fail on the first call;
		// the next line then replaces the list outright.
		historyList_daily.clear();
	
		historyList_daily = ActivityFragment.setHistoryListData(map, list_history);
		
		// A single maxY is computed over all records and shared by every chart, so the per-day
		// charts use one vertical scale.
		double maxY = ChartHelper.getMaxY(getActivity(), historyList_daily, Global.TYPE_GOAL_SLEEP);
		layout_graph.removeAllViews();
		
		// More than one day of records: one chart per day
		if (historyList_daily.size() > 24*3) {	
			
			List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
			

			int value_all = 0;
			int value = 0;
			for (int i = 0; i < historyList_daily.size(); i++) {
				
				value_all += historyList_daily.get(i).getStep();
				
				historyHourList.add(historyList_daily.get(i));
				
				// At 20 minutes a record, 72 records make one day, so a chart is cut at each
				// multiple of 72. With 144 records this happens at i = 71 and i = 143; a trailing
				// group shorter than 72 gets no chart.
				if ((i + 1) % (24*3) == 0) {
					
					if (i != 0) {
						
						value = 0;						
						for (HistoryHour history : historyHourList) {							
							value += history.getStep();
						}
						
						// A day whose step values sum to zero gets no chart, so days with no
						// recorded steps are left out of the list.
						if (value != 0) {						
													
							ColumnChartData data = ChartHelper.getChart_daily(getActivity(), historyHourList, Global.TYPE_GOAL_SLEEP, maxY);
		
							View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_graph, null);
		
							TextView text_date = (TextView) view.findViewById(R.id.text_date);	
							text_date.setText(Global.sdf_day.format(historyHourList.get(0).getDate().getTime()));
	
							ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
							chart.setZoomEnabled(false);
							chart.setValueSelectionEnabled(false);
							chart.setColumnChartData(data);
							
							layout_graph.addView(view);
						}					
					}
							
					historyHourList.clear();
				}
				
			}
			
			// When every record's step value is zero, one empty chart dated cal_end is added, so
			// the graph area still shows a chart.
			if (value_all == 0) {
				
				ColumnChartData data = ChartHelper.getChart_daily(getActivity(), null, Global.TYPE_GOAL_SLEEP, maxY);

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_graph, null);

				TextView text_date = (TextView) view.findViewById(R.id.text_date);	
				text_date.setText(Global.sdf_day.format(cal_end.getTime()));

				ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
				chart.setZoomEnabled(false);
				chart.setValueSelectionEnabled(false);
				chart.setColumnChartData(data);
				
				layout_graph.addView(view);
			}
		
		} else {
		
				// A range of one day or less is drawn as a single chart labelled with cal_end's
				// date.
				ColumnChartData data = ChartHelper.getChart_daily(getActivity(), historyList_daily, Global.TYPE_GOAL_SLEEP, maxY);

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_graph, null);

				TextView text_date = (TextView) view.findViewById(R.id.text_date);	
				text_date.setText(Global.sdf_day.format(cal_end.getTime()));

				ColumnChartView chart = (ColumnChartView) view.findViewById(R.id.chart);
				chart.setZoomEnabled(false);
				chart.setValueSelectionEnabled(false);
				chart.setColumnChartData(data);
				
				layout_graph.addView(view);
				
		}
		
	}
	/**
	 * Initialised when the fragment is created so showAwakeDayChart can clear it before any query
	 * has run.
	 */
	List<HistoryHour> historyList_daily = new ArrayList<HistoryHour>();
	
	/**
	 * Re-reads the sync time and records for the current range without changing it, then redraws
	 * everything through showData.
	 */
	public void updateData() {
		
		initLastSyncTime(getActivity(), text_sync_time);
		
		queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
		showData(list_history, profile);
	}
	
	/**
	 * Resets the range to today before refreshing, dropping any range the user had chosen. Fresh
	 * calendars are assigned here, so the earlier objects are not mutated.
	 */
	public void updateDataNewDay() {
		
		cal_begin = CalendarHelper.getToday();
		cal_end = CalendarHelper.getToday();

		initLastSyncTime(getActivity(), text_sync_time);
		
		queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
		showData(list_history, profile);
	}

}
