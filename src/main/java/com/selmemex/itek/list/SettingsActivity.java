/*
 * Shows and edits the single stored activity goal for the fixed profile id: a typed step count
 * plus distance unit, distance, calories, active hours, sleep and deep-sleep duration, and goal
 * type, each picked from a bottom popup wheel. onCreate builds the value arrays and binds the
 * views, then fills the fields from the database or from defaults. The fields' displayed strings
 * are the working state: pickers write labels into them, and actionSave parses those labels back
 * into numbers before it inserts or updates the goal row and closes the screen.
 */
package com.selmemex.itek.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.FirmwareHelper;
import com.selmemex.itek.helper.GetTextHelper;
import com.selmemex.itek.helper.KeyBoardHelper;
import com.selmemex.itek.helper.WheelHelper;
import com.selmemex.itek.setup.DeviceActivity;
import com.selmemex.pro_fit.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SettingsActivity extends Activity {
	
	/**
	 * Set to the newest instance in onCreate so the screen can be reached statically; onDestroy
	 * does not reset it.
	 */
	public static SettingsActivity activity = null;

	/**
	 * Popups are built lazily on the first open of their picker and kept, so later opens only show
	 * them again; until then each is null.
	 */
	private PopupWindow mPop_distance_unit, mPop_distance, mPop_calories,
			mPop_active_time, mPop_sleep_hour, mPop_sleep_minute,
			mPop_deep_hour, mPop_deep_minute, mPop_goal_type;

	/**
	 * Wheel label arrays, filled by initArray during onCreate before any picker can be opened; the
	 * same array objects are the ones the done buttons index into.
	 */
	private String[] array_distance_unit, array_distance, array_calories,
			array_active_time, array_sleep_hour, array_sleep_minute,
			array_deep_hour, array_deep_minute, array_goal_type;

	/**
	 * Each wheel is looked up inside its own inflated popup, so all of them share the layout id
	 * wheel_wheel without clashing.
	 */
	private WheelView wheel_distance_unit, wheel_distance, wheel_calories,
			wheel_active_time, wheel_sleep_hour, wheel_sleep_minute,
			wheel_deep_hour, wheel_deep_minute, wheel_goal_type;

	/**
	 * Adapters are bound once when their popup is first built and are not rebuilt on later opens.
	 */
	private ArrayWheelAdapter<String> adapter_distance_unit,
			adapter_distance, adapter_calories, adapter_active_time,
			adapter_sleep_hour, adapter_sleep_minute, adapter_deep_hour,
			adapter_deep_minute, adapter_goal_type;

	private EditText edit_step;
	/**
	 * These views hold the form's only copy of each picked value; the time fields carry a space
	 * and a unit word after the number, which actionSave and the pickers strip again.
	 */
	private TextView text_distance_unit, text_distance, text_calories,
			text_active_time, text_sleep_hour, text_sleep_minute,
			text_deep_hour, text_deep_minute, text_goal_type, text_firmware;

	/**
	 * One listener serves every clickable view and dispatches on view id; the back, save and
	 * picker branches hide the soft keyboard first, while the device branch does not.
	 */
	private View.OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				actionBack(SettingsActivity.this);
				break;
			case R.id.button_save:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				actionSave(SettingsActivity.this);
				break;
			case R.id.text_distance_unit:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showDistanceUnitPicker(array_distance_unit, text_distance_unit);
				break;
			case R.id.text_distance:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showDistancePicker(array_distance, text_distance);
				break;
			case R.id.text_calories:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showCaloriesPicker(array_calories, text_calories);
				break;
			case R.id.text_active_time:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showActiveTimePicker(array_active_time, text_active_time);
				break;
			case R.id.text_sleep_hour:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showSleepHourPicker(array_sleep_hour, text_sleep_hour);
				break;
			case R.id.text_sleep_minute:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showSleepMinutePicker(array_sleep_minute, text_sleep_minute);
				break;
			case R.id.text_deep_hour:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showDeepHourPicker(array_deep_hour, text_deep_hour);
				break;
			case R.id.text_deep_minute:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showDeepMinutePicker(array_deep_minute, text_deep_minute);
				break;
			case R.id.text_goal_type:
				KeyBoardHelper.hideKeyboard(SettingsActivity.this);
				showGoalTypePicker(array_goal_type, text_goal_type);
				break;
			case R.id.button_device:
				actionClickDevice();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initUI must run before initGoal and initFirmwareVersion, because both write into views that
	 * initUI looks up; with the order swapped the view fields would still be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_settings);
		activity = this;
		
		initUI();
		initGoal();
		initFirmwareVersion(this, text_firmware); // 固件版本
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static and null-tolerant so it can close any activity passed in; actionSave also uses it to
	 * close this screen after saving.
	 */
	public static void actionBack(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Builds a fresh Goal from the form and persists it, but only when the step box is non-empty;
	 * otherwise it shows an incomplete-information toast and leaves the screen open with nothing
	 * stored.
	 */
	private void actionSave(Activity context) {
		Goal save = new Goal();

		String stepStr = edit_step.getText().toString();
		if (stepStr.isEmpty() == false) {
			// parseInt throws NumberFormatException for text that is not a decimal int, for
			// example a value above 2147483647, and nothing in this method catches it.
			save.setGoalStep(Integer.parseInt(stepStr));
			save.setGoalDistanceUnit(GetTextHelper.getDistanceUnit(context, // 距离单位
					text_distance_unit));
			save.setGoalDistance(GetTextHelper.getTextIntValue(text_distance)); // 距离目标
			save.setGoalCalories(GetTextHelper.getTextIntValue(text_calories)); // 卡路里目标

			// 活跃时间
			String activeStr = text_active_time.getText().toString();
			// The active-time field reads like "3 hr"; removing the space and unit leaves "3",
			// which is parsed as the hour count.
			save.setGoalActiveHour(GetTextHelper.getStrIntValue(activeStr
					.replaceAll(" " + getString(R.string.hr), "")));

			// 睡眠目标
			String sleepHourStr = text_sleep_hour.getText().toString();
			int sleepHour = GetTextHelper.getStrIntValue(sleepHourStr
					.replaceAll(" " + getString(R.string.hours), ""));
			String sleepMinuteStr = text_sleep_minute.getText().toString();
			int sleepMinute = GetTextHelper.getStrIntValue(sleepMinuteStr
					.replaceAll(" " + getString(R.string.minutes), ""));
			// Hours and minutes are merged into one minute total, for example "7 hours" and "20
			// minutes" give 7 * 60 + 20 = 440.
			save.setGoalSleepMinute(sleepHour * 60 + sleepMinute); // 睡眠目标
																	// 转换成
																	// 分钟

			// 深睡眠目标
			String deepHourStr = text_deep_hour.getText().toString();
			int deepHour = GetTextHelper.getStrIntValue(deepHourStr
					.replaceAll(" " + getString(R.string.hours), ""));
			String deepMinuteStr = text_deep_minute.getText().toString();
			int deepMinute = GetTextHelper.getStrIntValue(deepMinuteStr
					.replaceAll(" " + getString(R.string.minutes), ""));
			// Same merge as sleep: "2 hours" and "40 minutes" give 2 * 60 + 40 = 160 deep-sleep
			// minutes.
			save.setGoalDeepSleepMinute(deepHour * 60 + deepMinute); // 深睡眠目标
																		// 转换成
																		// 分钟

			// 目标类型
			String goalType = text_goal_type.getText().toString();
			// The type is chosen by comparing the displayed label with the same three strings
			// initArray puts in the goal-type wheel; if no label matches, setGoalType is not
			// called on the new Goal.
			if (goalType.equals(getString(R.string.Steps))) {
				save.setGoalType(Global.TYPE_GOAL_STEPS);
			} else if (goalType.equals(getString(R.string.Calories))) {
				save.setGoalType(Global.TYPE_GOAL_CALORIES);
			} else if (goalType.equals(getString(R.string.Distance_covered))) {
				save.setGoalType(Global.TYPE_GOAL_DISTANCE);
			}
			// Save in the database
			Goal temp = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
			if (temp == null) {
				DatabaseProvider.insertGoal(context, Global.VALUE_PROFILE_ID, save);
			} else {
				DatabaseProvider.updateGoal(context, Global.VALUE_PROFILE_ID, save);
			}
			// Prompt saving success
			Toast.makeText(context, getString(R.string.Save_succeeded),
					Toast.LENGTH_LONG).show();
			// The screen closes only on the save path; the toast is created with the activity
			// context just before finish.
			actionBack(context);
		} else {// information not complete
			Toast.makeText(context, getString(R.string.information_not_complete),
					Toast.LENGTH_LONG).show();
		}
	}

	// 显示距离单位Picker
	private void showDistanceUnitPicker(final String[] array, final TextView text) {
		// First call inflates the shared one-wheel dialog layout into a full-width,
		// content-height, focusable popup; the empty BitmapDrawable gives the popup a background,
		// which PopupWindow needs for outside touches to dismiss it.
		if (mPop_distance_unit == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_distance_unit = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_distance_unit.setTouchable(true);
			mPop_distance_unit.setOutsideTouchable(true);
			mPop_distance_unit.setBackgroundDrawable(new BitmapDrawable(
					getResources(), (Bitmap) null));

			wheel_distance_unit = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_distance_unit = new ArrayWheelAdapter<String>(this, array);
			wheel_distance_unit.setViewAdapter(adapter_distance_unit);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Distance_Type));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			// The listener keeps the array and TextView from the first call, so later opens keep
			// writing to those same objects; the only caller passes the same fields each time.
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The wheel's current index selects the label, for example index 1 gives the
					// second unit entry, Kilometers.
					String value = array[wheel_distance_unit
							.getCurrentItem()];
					text.setText(value);
					mPop_distance_unit.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_distance_unit.dismiss();
				}
			});
			// Both branches show the popup the same way, anchored to the bottom of the main layout
			// with no offset.
			mPop_distance_unit.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_distance_unit.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		// After showing, the wheel is moved by WheelHelper to match the field's current text, so
		// reopening starts on the value already chosen instead of where the wheel was last left.
		String value = text.getText().toString();
		if (value != null) {
			WheelHelper.setWheelCurrentItem(value, array,
					wheel_distance_unit);
		}
	}

	// 显示距离Picker
	private void showDistancePicker(final String[] array, final TextView text) {
		if (mPop_distance == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_distance = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_distance.setTouchable(true);
			mPop_distance.setOutsideTouchable(true);
			mPop_distance.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_distance = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			// The adapter is built from the array_distance field while the done button indexes the
			// array parameter; the only caller passes that same field, so both refer to one array.
			adapter_distance = new ArrayWheelAdapter<String>(this, array_distance);
			wheel_distance.setViewAdapter(adapter_distance);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Distance_Covered));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Distance labels are bare numbers, so index 4 writes "5" with no unit suffix;
					// the unit lives in its own field.
					String value = array[wheel_distance.getCurrentItem()];
					text.setText(value);
					mPop_distance.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_distance.dismiss();
				}
			});
			mPop_distance.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_distance.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			WheelHelper.setWheelCurrentItem(value, array, wheel_distance);
		}
	}

	// 显示卡路里Picker
	private void showCaloriesPicker(final String[] array, final TextView text) {
		if (mPop_calories == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_calories = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_calories.setTouchable(true);
			mPop_calories.setOutsideTouchable(true);
			mPop_calories.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_calories = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_calories = new ArrayWheelAdapter<String>(this, array);
			wheel_calories.setViewAdapter(adapter_calories);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Calories_Burn));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Calorie labels are multiples of 500, so index 3 writes "2000".
					String value = array[wheel_calories.getCurrentItem()];
					text.setText(value);
					mPop_calories.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_calories.dismiss();
				}
			});
			mPop_calories.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_calories.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			WheelHelper.setWheelCurrentItem(value, array, wheel_calories);
		}
	}

	// 显示活跃时间Picker
	private void showActiveTimePicker(final String[] array, final TextView text) {
		if (mPop_active_time == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_active_time = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_active_time.setTouchable(true);
			mPop_active_time.setOutsideTouchable(true);
			mPop_active_time.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_active_time = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_active_time = new ArrayWheelAdapter<String>(this, array);
			wheel_active_time.setViewAdapter(adapter_active_time);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Active_Time));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 2 gives "3", which is stored on screen as "3 hr"; the suffix is what
					// actionSave later strips.
					String value = array[wheel_active_time.getCurrentItem()];

					text.setText(value + " " + getString(R.string.hr));
					mPop_active_time.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_active_time.dismiss();
				}
			});
			mPop_active_time.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_active_time.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			// The suffix is removed first so the text matches a raw array entry, for example "3
			// hr" becomes "3" before the wheel is positioned.
			value = value.replaceAll(" " + getString(R.string.hr), "");
			WheelHelper.setWheelCurrentItem(value, array, wheel_active_time);
		}
	}

	// 显示睡眠时间小时Picker
	private void showSleepHourPicker(final String[] array, final TextView text) {
		if (mPop_sleep_hour == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_sleep_hour = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_sleep_hour.setTouchable(true);
			mPop_sleep_hour.setOutsideTouchable(true);
			mPop_sleep_hour.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_sleep_hour = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_sleep_hour = new ArrayWheelAdapter<String>(this, array);
			wheel_sleep_hour.setViewAdapter(adapter_sleep_hour);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Sleep_Hours));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sleep hour labels run 1 to 12, so index 6 shows "7 hours".
					String value = array[wheel_sleep_hour.getCurrentItem()];
					text.setText(value + " " + getString(R.string.hours));
					mPop_sleep_hour.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_sleep_hour.dismiss();
				}
			});
			mPop_sleep_hour.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_sleep_hour.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			// Strips " hours" so "7 hours" becomes "7", the form used in the label array.
			value = value.replaceAll(" " + getString(R.string.hours), "");
			WheelHelper.setWheelCurrentItem(value, array, wheel_sleep_hour);
		}
	}

	// 显示深睡眠时间小时Picker
	private void showDeepHourPicker(final String[] array, final TextView text) {
		if (mPop_deep_hour == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_deep_hour = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_deep_hour.setTouchable(true);
			mPop_deep_hour.setOutsideTouchable(true);
			mPop_deep_hour.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_deep_hour = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_deep_hour = new ArrayWheelAdapter<String>(this, array);
			wheel_deep_hour.setViewAdapter(adapter_deep_hour);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Deep_Sleep_Hours));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String value = array[wheel_deep_hour.getCurrentItem()];
					// Deep-sleep hours use the same " hours" suffix as sleep hours, so actionSave
					// parses both fields the same way.
					text.setText(value + " " + getString(R.string.hours));
					mPop_deep_hour.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_deep_hour.dismiss();
				}
			});
			mPop_deep_hour.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_deep_hour.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			value = value.replaceAll(" " + getString(R.string.hours), "");
			WheelHelper.setWheelCurrentItem(value, array, wheel_deep_hour);
		}
	}

	// 显示睡眠时间分钟Picker
	private void showSleepMinutePicker(final String[] array, final TextView text) {
		if (mPop_sleep_minute == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_sleep_minute = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_sleep_minute.setTouchable(true);
			mPop_sleep_minute.setOutsideTouchable(true);
			mPop_sleep_minute.setBackgroundDrawable(new BitmapDrawable(
					getResources(), (Bitmap) null));

			wheel_sleep_minute = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_sleep_minute = new ArrayWheelAdapter<String>(this,
					array);
			wheel_sleep_minute.setViewAdapter(adapter_sleep_minute);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Sleep_Minutes));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Minute labels are 0, 20 and 40, so index 2 writes "40 minutes".
					String value = array[wheel_sleep_minute.getCurrentItem()];
					text.setText(value + " " + getString(R.string.minutes));
					mPop_sleep_minute.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_sleep_minute.dismiss();
				}
			});
			mPop_sleep_minute.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_sleep_minute.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			// Strips " minutes" so "40 minutes" becomes "40" before looking it up in the array.
			value = value.replaceAll(" " + getString(R.string.minutes), "");
			WheelHelper.setWheelCurrentItem(value, array, wheel_sleep_minute);
		}
	}

	// 显示深睡眠时间分钟Picker
	private void showDeepMinutePicker(final String[] array, final TextView text) {
		if (mPop_deep_minute == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_deep_minute = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_deep_minute.setTouchable(true);
			mPop_deep_minute.setOutsideTouchable(true);
			mPop_deep_minute.setBackgroundDrawable(new BitmapDrawable(
					getResources(), (Bitmap) null));

			wheel_deep_minute = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_deep_minute = new ArrayWheelAdapter<String>(this,
					array);
			wheel_deep_minute.setViewAdapter(adapter_deep_minute);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Deep_Sleep_Minutes));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String value = array[wheel_deep_minute.getCurrentItem()];
					text.setText(value + " " + getString(R.string.minutes));
					mPop_deep_minute.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_deep_minute.dismiss();
				}
			});
			mPop_deep_minute.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_deep_minute.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			// Deep-sleep minutes are stripped with the same suffix as sleep minutes, for example
			// "20 minutes" becomes "20".
			value = value.replaceAll(" " + getString(R.string.minutes), "");
			WheelHelper.setWheelCurrentItem(value, array, wheel_deep_minute);
		}
	}

	// 显示目标类型Picker
	private void showGoalTypePicker(final String[] array, final TextView text) {
		if (mPop_goal_type == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_goal_type = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_goal_type.setTouchable(true);
			mPop_goal_type.setOutsideTouchable(true);
			mPop_goal_type.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			wheel_goal_type = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_goal_type = new ArrayWheelAdapter<String>(this, array);
			wheel_goal_type.setViewAdapter(adapter_goal_type);
			TextView text_title = (TextView) popupView
					.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Goal));
			Button button_done = (Button) popupView
					.findViewById(R.id.button_done);
			button_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goal-type labels are written without a suffix, because actionSave compares
					// the whole text with the label strings.
					String value = array[wheel_goal_type.getCurrentItem()];
					text.setText(value);
					mPop_goal_type.dismiss();
				}
			});
			Button button_cancel = (Button) popupView
					.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop_goal_type.dismiss();
				}
			});
			mPop_goal_type.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_goal_type.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		String value = text.getText().toString();
		if (value != null) {
			WheelHelper.setWheelCurrentItem(value, array, wheel_goal_type);
		}
	}

	// Click to show the device activity
	private void actionClickDevice() {
		// Opens the device screen on top of this one; this activity stays in the back stack and
		// the form is not saved first.
		Intent intent = new Intent(this, DeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * Fills every wheel's label array from resources and simple counters; the arrays hold display
	 * strings, not numbers.
	 */
	private void initArray() {
		// Entry order is Miles then Kilometers, which fixes which wheel index maps to which unit.
		array_distance_unit = new String[] { getString(R.string.Miles), getString(R.string.Kilometers) }; // 距离单位
		array_distance = new String[15]; // 距离
		for (int i = 0; i < array_distance.length; i++) {
			// Values 1 through 15.
			array_distance[i] = String.valueOf(i + 1);
		}
		array_calories = new String[30]; // 卡路里
		for (int i = 0; i < array_calories.length; i++) {
			// Values 500 through 15000: index 0 gives 1 * 500 and index 29 gives 30 * 500 = 15000.
			array_calories[i] = String.valueOf((i + 1) * 500);
		}
		array_active_time = new String[20]; // 活跃时间
		for (int i = 0; i < array_active_time.length; i++) {
			// Values 1 through 20 hours.
			array_active_time[i] = String.valueOf(i + 1);
		}
		array_sleep_hour = new String[12]; // 睡眠目标
		for (int i = 0; i < array_sleep_hour.length; i++) {
			// Sleep hours 1 through 12; no 0 entry, so a total below one hour has no matching hour
			// label.
			array_sleep_hour[i] = String.valueOf(i + 1);
		}
		array_sleep_minute = new String[3]; // 睡眠目标
		for (int i = 0; i < array_sleep_minute.length; i++) {
			// Steps of 20 minutes: i = 0, 1, 2 give 0, 20, 40.
			array_sleep_minute[i] = String.valueOf(i * 20);
		}
		array_deep_hour = new String[6]; // 深睡眠目标
		for (int i = 0; i < array_deep_hour.length; i++) {
			// Deep-sleep hours 1 through 6.
			array_deep_hour[i] = String.valueOf(i + 1);
		}
		array_deep_minute = new String[3]; // 深睡眠目标
		for (int i = 0; i < array_deep_minute.length; i++) {
			array_deep_minute[i] = String.valueOf(i * 20);
		}
		// Same three labels, in the same order, that actionSave and initGoal map to the goal-type
		// constants.
		array_goal_type = new String[] { getString(R.string.Steps), getString(R.string.Calories), getString(R.string.Distance_covered) }; // 目标类型
	}

	/**
	 * Fills the form from the stored goal for the fixed profile id, or from built-in defaults when
	 * the query returns null, writing the same label formats the pickers produce.
	 */
	private void initGoal() {
		Goal goal = DatabaseProvider.queryGoal(this, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			// Numeric goals are shown as plain decimal strings so actionSave's parsing reads them
			// back unchanged.
			edit_step.setText(String.valueOf(goal.getGoalStep()));

			text_distance.setText(String.valueOf(goal.getGoalDistance()));
			int unitDistance = goal.getGoalDistanceUnit();
			// A stored unit of 0 shows Kilometers and any other value shows Miles, so the value
			// GetTextHelper.getDistanceUnit produces in actionSave has to follow the same rule.
			if (unitDistance == Global.TYPE_UNIT_METRIC) {
				text_distance_unit.setText(getString(R.string.Kilometers));
			} else {
				text_distance_unit.setText(getString(R.string.Miles));
			}

			text_calories.setText(String.valueOf(goal.getGoalCalories()));
			// The stored hour count gets the " hr" suffix, matching what the active-time picker
			// writes.
			text_active_time.setText(goal.getGoalActiveHour() + " "
					+ getString(R.string.hr));

			int sleep_minute_all = goal.getGoalSleepMinute();
			// The minute total is split back into whole hours and remainder, for example 440 gives
			// 7 hours and 20 minutes; a remainder not in 0, 20 or 40, such as 30 from 450, still
			// appears as text.
			int sleep_hour = sleep_minute_all / 60;
			text_sleep_hour.setText(sleep_hour + " " + getString(R.string.hours));
			int sleep_minute = sleep_minute_all % 60;
			text_sleep_minute.setText(sleep_minute + " " + getString(R.string.minutes));

			int deep_minute_all = goal.getGoalDeepSleepMinute();
			// Same split for deep sleep: 160 minutes shows as 2 hours and 40 minutes.
			int deep_hour = deep_minute_all / 60;
			text_deep_hour.setText(deep_hour + " " + getString(R.string.hours));
			int deep_minute = deep_minute_all % 60;
			text_deep_minute.setText(deep_minute + " " + getString(R.string.minutes));

			// 目标类型
			int goalType = goal.getGoalType();
			// A stored type that matches none of the three constants leaves the goal-type field
			// with the text it already had.
			if (goalType == Global.TYPE_GOAL_STEPS) {
				text_goal_type.setText(getString(R.string.Steps));
			} else if (goalType == Global.TYPE_GOAL_CALORIES) {
				text_goal_type.setText(getString(R.string.Calories));
			} else if (goalType == Global.TYPE_GOAL_DISTANCE) {
				text_goal_type.setText(getString(R.string.Distance_covered));
			}
		} else {
			// Defaults used when nothing is stored: the step, distance and calorie values come
			// from Global, the unit starts as Kilometers, the durations as one hour and zero
			// minutes, and the type as Steps.
			edit_step.setText(String.valueOf(Global.DEFAULT_GOAL_STEP));
			text_distance.setText(String.valueOf(Global.DEFAULT_GOAL_DISTANCE));
			text_distance_unit.setText(getString(R.string.Kilometers));
			text_calories.setText(String.valueOf(Global.DEFAULT_GOAL_CALORIES));
			text_active_time.setText("1 " + getString(R.string.hr));
			text_sleep_hour.setText("1 " + getString(R.string.hours));
			text_sleep_minute.setText("0 " + getString(R.string.minutes));
			text_deep_hour.setText("1 " + getString(R.string.hours));
			text_deep_minute.setText("0 " + getString(R.string.minutes));
			text_goal_type.setText(getString(R.string.Steps));
		}
	}

	// 初始化固件版本
	private void initFirmwareVersion(Context context, TextView text_firmware) {
		// Guards both arguments, so a missing firmware view leaves the screen without a version
		// instead of failing.
		if (context != null && text_firmware != null) {
			text_firmware.setText(FirmwareHelper.getFirmwareVersion(context));
		}
	}

	/**
	 * Builds the arrays, looks up the views in the layout set by setContentView, and routes every
	 * clickable view through the shared listener; the picker text views act as buttons.
	 */
	private void initUI() {
		// The arrays are built here, during onCreate, so they are filled before any picker click
		// can reach the show methods.
		initArray();

		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		Button button_device = (Button) findViewById(R.id.button_device);
		button_device.setOnClickListener(myOnClickListener);

		Button button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(myOnClickListener);

		edit_step = (EditText) findViewById(R.id.edit_step);
		text_distance_unit = (TextView) findViewById(R.id.text_distance_unit);
		text_distance_unit.setOnClickListener(myOnClickListener);
		text_distance = (TextView) findViewById(R.id.text_distance);
		text_distance.setOnClickListener(myOnClickListener);
		text_calories = (TextView) findViewById(R.id.text_calories);
		text_calories.setOnClickListener(myOnClickListener);
		text_active_time = (TextView) findViewById(R.id.text_active_time);
		text_active_time.setOnClickListener(myOnClickListener);

		text_sleep_hour = (TextView) findViewById(R.id.text_sleep_hour);
		text_sleep_hour.setOnClickListener(myOnClickListener);
		text_sleep_minute = (TextView) findViewById(R.id.text_sleep_minute);
		text_sleep_minute.setOnClickListener(myOnClickListener);
		text_deep_hour = (TextView) findViewById(R.id.text_deep_hour);
		text_deep_hour.setOnClickListener(myOnClickListener);
		text_deep_minute = (TextView) findViewById(R.id.text_deep_minute);
		text_deep_minute.setOnClickListener(myOnClickListener);
		text_goal_type = (TextView) findViewById(R.id.text_goal_type);
		text_goal_type.setOnClickListener(myOnClickListener);

		// The firmware view only displays text and gets no click listener.
		text_firmware = (TextView) findViewById(R.id.text_firmware);
	}
}
