/*
 * Shows activity totals (steps, calories and distance), goal progress, device battery and per-hour
 * column charts for one day or a date range, reading everything through DatabaseProvider. Each
 * refresh runs in the same order: read the goal and last sync time, query hour records for
 * cal_begin..cal_end into list_history, then showData sums them, fills the three value slots by
 * goal type, and redraws the charts and battery icon. The left and right buttons step a single day
 * back or forward. A date dialog edits the working copies cal_temp_from and cal_temp_to and
 * commits them only on Done. List and sync taps go to the host through OnActivityListener, which
 * onAttach requires the host to implement.
 */
package com.selmemex.itek.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

public class ActivityFragment extends Fragment implements View.OnTouchListener {
	

    private TextView text_dialog_date_from;
    private TextView text_dialog_date_to;
    private DatePicker picker_date;
    private ImageView image_battery;
    private ImageView image_type;
    private TextView text_battery;
    private TextView text_date_begin;
    private TextView text_date_end;
    private TextView text_sync_time;
    private TextView text_goal;
    private TextView text_value_middle;
    private TextView text_label_middle;
    private TextView text_label_left;
    private TextView text_value_left;
    private TextView text_value_right;
    private TextView text_label_right;
    private TextView text_graph_title;
    private RadioButton radio_date_to;
    private RadioButton radio_date_from;
    private TextView text_label_from;
    private TextView text_label_to;
    private AlertDialog dialog_datePicker;
    private LinearLayout layout_graph;
    /**
     * Re-read before every showData call and may be null; showData then keeps the steps goal type
     * and a percent of 0.
     */
    private Goal goal;
    /**
     * Hour records for the current range, replaced by each queryHistoryData call; both showData
     * and showAwakeDayChart read it.
     */
    private List<HistoryHour> list_history = null;
    /**
     * Set in onResume from the bound band, or 1 if none is bound; queryScreenData returns null
     * while it is -1.
     */
    private int deviceID;
    /**
     * Only checked against -1 in queryScreenData; the history, goal and profile queries use
     * Global.VALUE_PROFILE_ID directly.
     */
    private int profileID = Global.VALUE_PROFILE_ID;
    /**
     * Inclusive day range on screen; when cal_begin equals cal_end the screen is in single-day
     * mode, which changes what the left and right buttons do.
     */
    private Calendar cal_begin;
    private Calendar cal_end;
    /**
     * Working copies edited by the date dialog, seeded from the range each time it opens and
     * copied into cal_begin and cal_end only by actionClickDone.
     */
    private Calendar cal_temp_from;
    private Calendar cal_temp_to;
    /**
     * Latest screen snapshot for the day from CalendarHelper.getToday(); set by queryScreenData
     * and read by setBatteryValue, so it must be queried first on each refresh.
     */
    private ScreenData screenData;


    // container Activity must implement this interface
    public interface OnActivityListener {
        /**
         * onClickShowList and onClickSync are invoked from myOnClickListener when the matching
         * button is tapped.
         */
        public void onClickShowList();
        public void onClickSync();
        public void onTouchChart();
    }

    // Use this instance of the interface to deliver action events
    private OnActivityListener mCallback;

    // Override the Fragment.onAttach() method to instantiate the 
    // OnActivityListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnActivityListener so we can send events
            // to the host
            mCallback = (OnActivityListener) activity;
        } catch (ClassCastException e) {
            // The host Activity does not implement the OnActivityListener
            // interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnActivityClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity, container, false);

        // initUI must run before any refresh, since showData writes into the views it looks up;
        // the range starts as a single day, so the arrows step by one day until the dialog widens
        // it.
        initUI(view);
        profileID = Global.VALUE_PROFILE_ID;
        cal_begin = CalendarHelper.getToday();
        cal_end = CalendarHelper.getToday();
        cal_temp_from= CalendarHelper.getToday();
        cal_temp_to=CalendarHelper.getToday();
        return view;
    }

    @Override
    public void onResume() {
        // Device, history, goal and sync time are re-read on every resume, so changes made while
        // the screen was hidden appear; the empty list only survives if a range calendar is null,
        // because queryHistoryData then returns early.
        deviceID = initDeviceID(getActivity());
        list_history = new ArrayList<HistoryHour>();
        queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
        goal = initGoal(getActivity());
        initLastSyncTime(getActivity(), text_sync_time);
		showData(list_history,goal,false);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The dialog is built lazily by showDatePickerDialog, so it may still be null when it is
        // handed to DialogHelper.cancelDialog here.
        DialogHelper.cancelDialog(dialog_datePicker);
        super.onDestroy();
    }

    // 左右按钮点击事件
    private void actionClickLeft() {
        // In single-day mode both ends move back one day and the screen refreshes, e.g. Mar 5–Mar
        // 5 becomes Mar 4–Mar 4; with a wider range the tap opens the dialog on the From date and
        // leaves the range as it is until Done.
        if (cal_begin.equals(cal_end)) {
            cal_begin = CalendarHelper.minADay(cal_begin);
            cal_end = CalendarHelper.minADay(cal_end);
            text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin.getTime()));
            text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));
            queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
            goal = initGoal(getActivity());
            initLastSyncTime(getActivity(), text_sync_time);
            showData(list_history, goal, false);

        } else {
            showDatePickerDialog(getActivity(), Global.DateType.FROM, cal_begin,
                    cal_end);
        }

    }

    private void actionClickRight() {
        if (cal_begin.equals(cal_end)) {

            // Moving forward happens only while cal_end is strictly before the day from
            // CalendarHelper.getToday(); with cal_end on that day or later the tap does nothing,
            // so the range never passes it.
            if (!cal_end.equals(CalendarHelper.getToday())&& !cal_end.after(CalendarHelper.getToday())) {

                cal_begin = CalendarHelper.addADay(cal_begin);
                cal_end = CalendarHelper.addADay(cal_end);
                text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin.getTime()));
                text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));
                queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
                goal = initGoal(getActivity());
                initLastSyncTime(getActivity(), text_sync_time);
                showData(list_history, goal, false);

            }
        } else {
            showDatePickerDialog(getActivity(), Global.DateType.FROM, cal_begin, cal_end);
        }
    }

    private void actionClickDone() {
        // Three outcomes: From after To is rejected with a toast, a span accepted by
        // CalendarHelper.isIn15Day is applied, and anything else gets a second toast; the dialog
        // stays open in both rejecting cases.
        if (cal_temp_from.after(cal_temp_to)) {
            Toast.makeText(getActivity(), "Start date should be greater than end date", Toast.LENGTH_SHORT).show();
        } else if (CalendarHelper.isIn15Day(cal_temp_from, cal_temp_to)) {
            DialogHelper.hideDialog(dialog_datePicker);
            // Only year, month and day are copied into the existing range objects; their other
            // fields are left to queryHistoryData, which passes both through
            // CalendarHelper.setDayFormat.
            cal_begin.set(cal_temp_from.get(Calendar.YEAR), cal_temp_from.get(Calendar.MONTH), cal_temp_from.get(Calendar.DAY_OF_MONTH));
            cal_end.set(cal_temp_to.get(Calendar.YEAR), cal_temp_to.get(Calendar.MONTH), cal_temp_to.get(Calendar.DAY_OF_MONTH));

            text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin.getTime()));
            text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));

            initLastSyncTime(getActivity(), text_sync_time);
            goal = initGoal(getActivity());
            // The query has to come before showData, which reads the list_history it replaces.
            queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
            showData(list_history, goal, false);
        } else {
            Toast.makeText(getActivity(), "Data range must be less than or equal to 15 days", Toast.LENGTH_SHORT).show();
        }

    }


    // 按日期范围查询历史数据
    private void queryHistoryData(Context context, int device, Calendar cal_begin, Calendar cal_end) {
        // setDayFormat is applied to the caller's own calendar objects (the range fields in every
        // call here), and the upper bound given to DatabaseProvider is the day after cal_end, e.g.
        // Mar 6 for a Mar 3–Mar 5 range.
        if (cal_begin == null || cal_end == null) {
            return;
        }
        CalendarHelper.setDayFormat(cal_begin);
        CalendarHelper.setDayFormat(cal_end);
        Calendar cal_query_end = CalendarHelper.addADay(cal_end);
        list_history = DatabaseProvider.queryHistorys(context, Global.VALUE_PROFILE_ID, deviceID,
                cal_begin, cal_query_end);
    }

    private ScreenData queryScreenData() {
        // Returns null when either id is -1 or the fragment is detached; the result is also stored
        // in screenData for setBatteryValue.
        if (profileID == -1 || deviceID == -1 || this.getActivity() == null) {
            return null;
        }
        Calendar cal = CalendarHelper.getToday();
        screenData = DatabaseProvider.queryScreen(this.getActivity(), cal,
                profileID, deviceID);
        return screenData;
    }

    /**
     * 查询屏幕数据，并显示
     *
     * @param list_history 历史数据
     * @param goal         目标
     */
    private void showData(List<HistoryHour> list_history, Goal goal,boolean isNotify) {
        screenData = queryScreenData();
	    Log.i("test","test_date_begin = "+text_date_begin+ "   cal_begin = "+cal_begin );

        text_date_begin.setText(Global.sdf_MMM_dd_yyyy.format(cal_begin.getTime()));
        text_date_end.setText(Global.sdf_MMM_dd_yyyy.format(cal_end.getTime()));
        // Totals start at zero, and stride, goal type and distance unit start at Global defaults,
        // so a missing goal or profile still produces a steps-type display.
        int step = 0;
        int calories = 0;
        int percent = 0;
        int stride = Global.DEFAULT_STEP_DISTANCE;
        int goal_type = Global.TYPE_GOAL_STEPS;
        int distance_unit = Global.DEFAULT_GOAL_DISTANCE_UNIT;

        if (goal != null) {
            goal_type = goal.getGoalType();
            distance_unit = goal.getGoalDistanceUnit();
        }
        Calendar today = CalendarHelper.getToday();
        // The stored notify and sync times are parsed with Global.sdf_day and passed through
        // setDayFormat so they can be compared with today; syncTime is parsed only when notifyTime
        // is non-null, and on a ParseException any calendar not yet set keeps the current moment
        // from Calendar.getInstance().
        String notifyTime = SyncHelper.getNotifyDatetime(getActivity());
        String syncTime = SyncHelper.getSyncDatetime(getActivity());
        Calendar cal_notify = Calendar.getInstance();
        Calendar cal_sync = Calendar.getInstance();

        if(notifyTime!=null){
	        try {
	            cal_notify.setTime(Global.sdf_day.parse(notifyTime));
	            cal_sync.setTime(Global.sdf_day.parse(syncTime));
	
	            cal_sync = CalendarHelper.setDayFormat(cal_sync);
	            cal_notify = CalendarHelper.setDayFormat(cal_notify);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }

        }

        // When a notify or sync fell on today and the range ends today, today's figures come from
        // the screen snapshot instead of the hour records, e.g. 500 steps yesterday and 300 today
        // in history plus 1200 on screen gives 500 + 1200 = 1700; otherwise every record in the
        // range is summed.
        if (today.equals(cal_notify) || today.equals(cal_sync)) {
            // 今天的数据取自屏幕数据，其余日期取自历史数据
            if (screenData != null && cal_end.equals(today)) {
                if (list_history != null && list_history.size() > 0) {
                    for (HistoryHour historyHour : list_history) {
                        Calendar date = historyHour.getDate();
                        Calendar date_temp = Calendar.getInstance();
                        date_temp.setTime(date.getTime());
                        date_temp = CalendarHelper.setDayFormat(date_temp);

                        // Each record's date is copied and normalised before comparing, so only
                        // its day counts and the record's own Calendar is not modified.
                        if (!date_temp.equals(today)) {
                            step += historyHour.getStep();
                            calories += historyHour.getBurn();
                        }
                    }
                }
                step += screenData.getStep();
                calories += screenData.getCalories();
            } else if (list_history != null && list_history.size() > 0) {
                for (HistoryHour historyHour : list_history) {
                    step += historyHour.getStep();
                    calories += historyHour.getBurn();
                }
            }
        } else {
            if(list_history!=null && list_history.size()>0){
	            for (HistoryHour historyHour : list_history) {
	            step += historyHour.getStep();
	            calories += historyHour.getBurn();
	        	}
            }
        }


        // The profile's stride feeds the distance calculation; with no profile
        // Global.DEFAULT_STEP_DISTANCE is used.
        Profile profile = initProfile(getActivity());
        if (profile != null) {
            stride = profile.getStride();
        }
        double distance = CalculateHelper.calculateDistance(step, stride, distance_unit);
        // Percent truncates: 4567 steps against a 10000-step goal gives 456700 / 10000 = 45; the
        // distance case divides first and then casts, so 3.7 of 5.0 gives 74; with no goal percent
        // stays 0.
        if (goal_type == Global.TYPE_GOAL_STEPS) {
            if(goal!=null)
				percent = step*100/goal.getGoalStep();

            setStepsTypeValue(step, calories, distance, distance_unit, percent);
        } else if (goal_type == Global.TYPE_GOAL_CALORIES) {
            if(goal!=null)
				percent = calories*100/goal.getGoalCalories();

            setCaloriesTypeValue(step, calories, distance, distance_unit, percent);
        } else if (goal_type == Global.TYPE_GOAL_DISTANCE) {
            if(goal!=null)
            percent = (int) (distance*100 / goal.getGoalDistance());

            setDistanceTypeValue(step, calories, distance, distance_unit, percent);
        }

        // Charts and battery icon are redrawn after the values on every refresh, with the goal
        // type handed to the chart helpers.
        showAwakeDayChart(goal_type);

        setBatteryValue();
    }


    //步数赋值
    private void setStepsTypeValue(int step, int calories, double distance, int distance_unit, int percent) {
        // The goal's own metric goes in the middle slot, calories on the left, and distance with
        // one decimal from Global.df_double_1 on the right, labelled km or miles by the goal's
        // unit.
        text_value_middle.setText(String.valueOf(step));
        text_value_left.setText(String.valueOf(calories));
        text_value_right.setText(Global.df_double_1.format(distance));
        text_goal.setText(percent + "%");
        text_label_middle.setText(getString(R.string.STEPS));
        text_label_left.setText(getString(R.string.KCAL));
        if (distance_unit == Global.TYPE_UNIT_METRIC) {
            text_label_right.setText(getString(R.string.KMS));
        } else {
            text_label_right.setText(getString(R.string.MILES));
        }
        image_type.setImageResource(R.drawable.image_activity_step);
        text_graph_title.setText(R.string.Steps_Graph);
    }

    //卡路里赋值
    private void setCaloriesTypeValue(int step, int calories, double distance, int distance_unit, int percent) {
        // Same layout as setStepsTypeValue with steps and calories swapped, so the calorie total
        // sits in the middle.
        text_value_middle.setText(String.valueOf(calories));
        text_value_left.setText(String.valueOf(step));
        text_value_right.setText(Global.df_double_1.format(distance));
        text_goal.setText(percent + "%");
        text_label_middle.setText(getString(R.string.KCAL));
        text_label_left.setText(getString(R.string.STEPS));
        if (distance_unit == Global.TYPE_UNIT_METRIC) {
            text_label_right.setText(getString(R.string.KMS));
        } else {
            text_label_right.setText(getString(R.string.MILES));
        }
        image_type.setImageResource(R.drawable.image_activity_calories);
        text_graph_title.setText(R.string.Calories_Graph);

    }

    //路程赋值
    private void setDistanceTypeValue(int step, int calories, double distance, int distance_unit, int percent) {
        // Distance moves to the middle with its unit label, calories stay on the left and steps
        // move to the right.
        text_value_middle.setText(Global.df_double_1.format(distance));
        text_value_left.setText(String.valueOf(calories));
        text_value_right.setText(String.valueOf(step));
        text_goal.setText(percent + "%");
        if (distance_unit == Global.TYPE_UNIT_METRIC) {
            text_label_middle.setText(getString(R.string.KMS));
        } else {
            text_label_middle.setText(getString(R.string.MILES));
        }
        text_label_left.setText(getString(R.string.KCAL));
        text_label_right.setText(getString(R.string.STEPS));
        image_type.setImageResource(R.drawable.image_activity_distance);
        text_graph_title.setText(R.string.Distance_Graph);
    }

    private void showDatePickerDialog(Context context, Global.DateType type_date, Calendar cal_begin, Calendar cal_end) {
        if (context == null || type_date == null || cal_begin == null || cal_end == null) {
            return;
        }
        // The dialog and its widget fields are built once on first use and reused afterwards, so
        // radio_date_from, picker_date and the other dialog fields stay null until the first
        // opening.
        if (dialog_datePicker == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.dialog_activity_date, null);

            radio_date_from = (RadioButton) view.findViewById(R.id.radio_date_from);
            radio_date_from.setOnCheckedChangeListener(myOnCheckedChangeListener);
            text_label_from= (TextView) view.findViewById(R.id.text_label_from);
            text_dialog_date_from = (TextView) view.findViewById(R.id.text_dialog_date_from);
            radio_date_to = (RadioButton) view.findViewById(R.id.radio_date_to);
            radio_date_to.setOnCheckedChangeListener(myOnCheckedChangeListener);
            text_label_to= (TextView) view.findViewById(R.id.text_label_to);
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
        // The picker's maximum is the current day at its last millisecond (23:59:59.999), so that
        // day can be chosen but no later one.
        Calendar cal_max = Calendar.getInstance();
        cal_max.set(Calendar.HOUR_OF_DAY, cal_max.getMaximum(Calendar.HOUR_OF_DAY));
        cal_max.set(Calendar.MINUTE, cal_max.getMaximum(Calendar.MINUTE));
        cal_max.set(Calendar.SECOND, cal_max.getMaximum(Calendar.SECOND));
        cal_max.set(Calendar.MILLISECOND, cal_max.getMaximum(Calendar.MILLISECOND));
        picker_date.setMaxDate(cal_max.getTimeInMillis());

        // Working copies are reset from the committed range on every opening, which drops edits
        // from a dialog dismissed without Done.
        cal_temp_from.set(cal_begin.get(Calendar.YEAR), cal_begin.get(Calendar.MONTH), cal_begin.get(Calendar.DAY_OF_MONTH));
        cal_temp_to.set(cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH), cal_end.get(Calendar.DAY_OF_MONTH));
        text_dialog_date_from.setText(Global.sdf_MMM_dd_yyyy.format(cal_temp_from.getTime()));
        text_dialog_date_to.setText(Global.sdf_MMM_dd_yyyy.format(cal_temp_to.getTime()));
        // Checking a radio button fires myOnCheckedChangeListener, which loads that date into the
        // picker. Both are unchecked first, so this holds on every opening.
        radio_date_from.setChecked(false);
        radio_date_to.setChecked(false);
        if (type_date.equals(Global.DateType.FROM)) {
            radio_date_from.setChecked(true);
        } else {
            radio_date_to.setChecked(true);
        }


    }

    private void setBatteryValue() {
        // Nine icons by range: 0–10, 11–20, 21–30, 31–40, 41–50, then 51–70 shares one icon, then
        // 71–80, 81–90 and 91–100; a value outside 0–100 keeps the previous icon while the text
        // still shows it, and with no snapshot the display reads 0%.
        if (screenData != null) {
            int battery = screenData.getBattery();
            text_battery.setText(battery + "%");

            if (battery >= 0 && battery <= 10) {
                image_battery.setImageResource(R.drawable.image_battery_0);
            } else if (battery > 10 && battery <= 20) {
                image_battery.setImageResource(R.drawable.image_battery_1);
            } else if (battery > 20 && battery <= 30) {
                image_battery.setImageResource(R.drawable.image_battery_2);
            } else if (battery > 30 && battery <= 40) {
                image_battery.setImageResource(R.drawable.image_battery_3);
            } else if (battery > 40 && battery <= 50) {
                image_battery.setImageResource(R.drawable.image_battery_4);
            } else if (battery > 50 && battery <= 70) {
                image_battery.setImageResource(R.drawable.image_battery_5);
            } else if (battery > 70 && battery <= 80) {
                image_battery.setImageResource(R.drawable.image_battery_6);
            } else if (battery > 80 && battery <= 90) {
                image_battery.setImageResource(R.drawable.image_battery_7);
            } else if (battery > 90 && battery <= 100) {
                image_battery.setImageResource(R.drawable.image_battery_8);
            }

        } else {
            text_battery.setText("0%");
            image_battery.setImageResource(R.drawable.image_battery_0);
        }
    }


    /**
     * A record is stored only if its Calendar equals an existing key, so records at other times
     * are dropped, and the map passed in is changed in place; each key still mapped to null
     * becomes an empty HistoryHour dated at that key, giving one entry per key in the map's
     * iteration order, or an empty list if either argument is null.
     */
    public static List<HistoryHour> setHistoryListData(Map<Calendar, HistoryHour> map, List<HistoryHour> historyList) {
        List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
        if (historyList == null || map == null) {
            return historyHourList;
        }
        for (HistoryHour history_hour : historyList) {
            Calendar history_datetime = history_hour.getDate();
            if (map.containsKey(history_datetime)) {
                map.put(history_datetime, history_hour);
            }
        }
        Set<Calendar> keySet = map.keySet();
        for (Calendar key : keySet) {
            HistoryHour history = map.get(key);
            if (history == null) {
                history = new HistoryHour();
                history.setDate(key);
            }
            historyHourList.add(history);
        }
        return historyHourList;
    }

    /**
     * Per-slot list built by showAwakeDayChart; the old list is cleared and then replaced by a new
     * one on every redraw.
     */
    List<HistoryHour> historyList_daily = new ArrayList<HistoryHour>();

    private void showAwakeDayChart(int type) {
        // Slots for cal_begin..cal_end come from CalendarHelper.getHourMap, so the chart gets an
        // entry for every key even where no record exists.
        Map<Calendar, HistoryHour> map = CalendarHelper.getHourMap(cal_begin, cal_end, list_history);//取出打算显示的表
        historyList_daily.clear();
        historyList_daily = setHistoryListData(map, list_history);
        // One maximum is computed over the whole list, so every chart drawn below shares the same
        // Y scale.
        double maxValue = ChartHelper.getMaxY(getActivity(), historyList_daily, type);
        Log.i("test", "historylist size = " + historyList_daily.size());
        layout_graph.removeAllViews();
        // Lists of 73 or more entries are cut into consecutive blocks of 72 with one chart per
        // block whose step total is nonzero; 216 entries give blocks 0–71, 72–143 and 144–215, and
        // entries after the last full block are not charted. Shorter lists go into a single chart
        // dated cal_end.
        if (historyList_daily.size() >= 73) {
            List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
            int value_all=0;
            for (int i = 0; i < historyList_daily.size(); i++) {
                value_all+=historyList_daily.get(i).getStep();
                historyHourList.add(historyList_daily.get(i));
                if (((i + 1) % 72) == 0) {
                    if (i != 0) {
                        int value = 0;
                        for (HistoryHour history : historyHourList) {
                            value += history.getStep();
                        }
                        // A block counts as empty by steps alone, whatever the goal type, and its
                        // chart is labelled with the date of its first entry.
                        if (value != 0) {
                            ColumnChartData data = ChartHelper.getChart_daily(getActivity(), historyHourList, type, maxValue);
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
                    // The block list is reused, so it is cleared at every boundary whether or not
                    // a chart was drawn.
                    historyHourList.clear();
                }
            }
            // value_all also counts steps only; when the whole range has none, one empty chart
            // dated cal_end is added so the graph area is not left blank.
            if (value_all == 0) {

                ColumnChartData data = ChartHelper.getChart_daily(getActivity(), null, type, maxValue);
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
            ColumnChartData data = ChartHelper.getChart_daily(getActivity(), historyList_daily, type, maxValue);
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
     * An empty stored time shows the not-synced text, otherwise the time follows the localised
     * prefix; nothing happens if the fragment is detached or the view is missing.
     */
    private void initLastSyncTime(Context context, TextView text_sync_time) {
        if (context != null && text_sync_time != null) {
            String time = SyncHelper.getSyncDatetime(context);

            if (time.equals("")) {
                text_sync_time.setText(getString(R.string.Not_synced_yet));
            } else {
                text_sync_time.setText(getString(R.string.Last_synced_at) + " " + time);
            }
        }

    }

    /**
     * May return null, which showData treats as a steps goal at 0%.
     */
    public static Goal initGoal(Context context) {

        return DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
    }

    /**
     * Falls back to device id 1 when no band is bound, so the queries always receive some device
     * id.
     */
    public static int initDeviceID(Context context) {
        Band band = BindHelper.getBindDevice(context);
        if (band != null) {
            return band.getDeviceID();
        } else {
            return 1;
        }
    }

    /**
     * showData reads it on every refresh only for its stride.
     */
    public static Profile initProfile(Context context) {
        return DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
    }

    /**
     * Every clickable view shares myOnClickListener, which dispatches on view id; the two date
     * texts open the dialog on From or To respectively.
     */
    private void initUI(View view) {
        Button button_show_list = (Button) view.findViewById(R.id.button_show_list);
        button_show_list.setOnClickListener(myOnClickListener);
        Button button_sync = (Button) view.findViewById(R.id.button_sync);
        button_sync.setOnClickListener(myOnClickListener);
        text_sync_time = (TextView) view.findViewById(R.id.text_sync_date);

        Button button_left = (Button) view.findViewById(R.id.button_left);
        button_left.setOnClickListener(myOnClickListener);
        Button button_right = (Button) view.findViewById(R.id.button_right);
        button_right.setOnClickListener(myOnClickListener);

        text_date_begin = (TextView) view.findViewById(R.id.text_date_begin);
        text_date_begin.setOnClickListener(myOnClickListener);
        text_date_end = (TextView) view.findViewById(R.id.text_date_end);
        text_date_end.setOnClickListener(myOnClickListener);

        image_type = (ImageView) view.findViewById(R.id.image_type);
        text_value_middle = (TextView) view.findViewById(R.id.text_value_middle);
        text_label_middle = (TextView) view.findViewById(R.id.text_label_middle);
        text_value_left = (TextView) view.findViewById(R.id.text_value_left);
        text_label_left = (TextView) view.findViewById(R.id.text_label_left);
        text_value_right = (TextView) view.findViewById(R.id.text_value_right);
        text_label_right = (TextView) view.findViewById(R.id.text_label_right);
        text_battery = (TextView) view.findViewById(R.id.text_battery);
        image_battery = (ImageView) view.findViewById(R.id.image_battery);
        text_goal = (TextView) view.findViewById(R.id.text_goal);
        text_graph_title = (TextView) view.findViewById(R.id.text_graph_title);

        layout_graph = (LinearLayout) view.findViewById(R.id.layout_graph);
    }

    /**
     * 刷新当前日期范围的数据
     */
    public void updateData(boolean isNotify) {
        // Public refresh for the host that keeps the current range; the query runs before
        // showData, as in actionClickDone.
        initLastSyncTime(getActivity(), text_sync_time);
        goal = initGoal(getActivity());
        queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
        showData(list_history,goal,isNotify);
    }

    /***
     * 日期范围重置为今天并刷新数据
     */
    public void updateDataNewDay(boolean isNotify) {
        // Resets to a single-day range on the day from CalendarHelper.getToday() before
        // refreshing, which also sets the arrows back to day stepping.
        cal_begin = CalendarHelper.getToday();
        cal_end = CalendarHelper.getToday();
        initLastSyncTime(getActivity(), text_sync_time);
        goal = initGoal(getActivity());
        queryHistoryData(getActivity(), deviceID, cal_begin, cal_end);
        showData(list_history, goal,isNotify);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the touched view's own handling
        // continues.
        return false;
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // button_done belongs to the dialog layout but shares this listener; the first two
            // cases call mCallback, which onAttach sets from the host.
            switch (v.getId()) {
                case R.id.button_show_list:
                    mCallback.onClickShowList();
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
                    showDatePickerDialog(getActivity(), Global.DateType.FROM,
                            cal_begin, cal_end);
                    break;
                case R.id.text_date_end:
                    showDatePickerDialog(getActivity(), Global.DateType.TO,
                            cal_begin, cal_end);
                    break;
                case R.id.button_done:
                    actionClickDone();
                    break;
                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
           // A newly checked radio turns its own labels white and the other pair orange, then
           // re-initialises the picker to that working date with a listener that writes changes
           // back; unchecking does nothing, so showDatePickerDialog's reset only acts through the
           // setChecked(true) that follows it.
           int id= buttonView.getId();
            switch (id){
                case R.id.radio_date_from:
	               if (isChecked) {
		                text_label_from.setTextColor(getResources().getColor(R.color.color_white));
		                text_dialog_date_from.setTextColor(getResources().getColor(R.color.color_white));
		                text_label_to.setTextColor(getResources().getColor(R.color.color_orange));
		                text_dialog_date_to.setTextColor(getResources().getColor(R.color.color_orange));
		
		                picker_date.init(cal_temp_from.get(Calendar.YEAR), cal_temp_from.get(Calendar.MONTH), cal_temp_from.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
		                    @Override
		                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		                        // Changes reach cal_temp_from and its label only while the To
		                        // radio is unchecked.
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
		
		                picker_date.init(cal_temp_to.get(Calendar.YEAR), cal_temp_to.get(Calendar.MONTH), cal_temp_to.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
		                    @Override
		                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		                        // Mirror of the From handler: cal_temp_to and its label change
		                        // only while the From radio is unchecked.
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


}
