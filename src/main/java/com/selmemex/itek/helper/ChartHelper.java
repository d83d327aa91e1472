/*
 * Builds chart data and renderers for activity and sleep history with two chart libraries: a
 * hellocharts ColumnChartData for the 24-hour column chart, and achartengine datasets paired with
 * matching renderers for the day and week charts. Most per-entry values come from the same few
 * rules: raw steps, calories burned, a distance computed from steps with the stored profile stride
 * and goal distance unit, or a sleep height of 1 to 3 derived from the hour's sleep movement. The
 * methods that can compute distance query the profile and goal through DatabaseProvider and fall
 * back to Global defaults when no row exists. The renderers share private helpers for interaction,
 * colour, text size and margins, and scale their Y axis from getMaxValue. setSizeByDPI rewrites
 * the static BOTTOM margin and SIDE_YEAR, so its effect reaches every chart built afterwards.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.HistoryMonth;
import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.pro_fit.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHelper {
	
	/**
	 * Text size for axis labels on every achartengine renderer built here, applied through
	 * setRendererSizeParam.
	 */
	public static final float LABEL_TEXT_SIZE = 15f;
	/**
	 * Bar heights for sleep levels: awake 1, light 2, deep 3, so deeper sleep draws a taller bar;
	 * VALUE_0 is the zero height used for an awake hour with no steps in the sleep-day dataset.
	 */
	private static final int VALUE_0 = 0,
			VALUE_SLEEP_AWAKE = 1,
			VALUE_SLEEP_LIGHT = 2,
			VALUE_SLEEP_DEEP = 3;
	/**
	 * Bottom margin of the day and week renderers; not final because setSizeByDPI recomputes it.
	 */
	private static int BOTTOM = 17;
	private static final int TOP = 10;
	/**
	 * Side margins per chart span; within this class only SIDE_WEEK is read, giving the week
	 * renderer 50 on each side (180 - 130).
	 */
	public static final int SIDE_DAY = 50;
	public static final int SIDE_WEEK = 180;
	public static final int SIDE_MONTH = 200;
	/**
	 * Not final: setSizeByDPI overwrites it together with BOTTOM.
	 */
	public static int SIDE_YEAR = 110;
	
	
	/**
	 * Linear fit of both sizes to screen density: at 320 dpi it gives BOTTOM = 46 - 29 = 17 and
	 * SIDE_YEAR = 140 - 30 = 110, the starting values, and at 480 dpi it gives 40 and 180; the int
	 * casts truncate.
	 */
	public static void setSizeByDPI(int dpi){
		BOTTOM = (int) (0.14375 * dpi + (-29));
		SIDE_YEAR = (int) (0.4375 * dpi + (-30));
	}
	
	/**
	 * Builds the 24-hour column chart with one column per HistoryHour in list order, each holding
	 * a single subcolumn whose height and colour depend on goalType. Two transparent columns of
	 * height maxY are placed first and last, so the Y scale reaches maxY even when no hour does. A
	 * null list yields 74 red zero-height columns instead. The X axis labels hours and the left Y
	 * axis is removed.
	 */
	public static ColumnChartData getChart_daily(Context context, List<HistoryHour> historyHourList,
			int goalType, double maxY) {
		// Stride and distance unit keep the Global defaults when no profile or goal row exists;
		// only the distance goal actually uses them.
		int stride = Global.DEFAULT_STEP_DISTANCE;
		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			stride = profile.getStride();
		}
		int distanceUnit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			distanceUnit = goal.getGoalDistanceUnit();
		}
		List<Column> columns = new ArrayList<Column>();
		SubcolumnValue value;

		if (historyHourList != null) {

			// helper 24h开始时间点
			List<SubcolumnValue> values_max = new ArrayList<SubcolumnValue>();
			value = new SubcolumnValue((float) maxY , Color.TRANSPARENT);
			values_max.add(value);
			Column column_max = new Column(values_max);
			column_max.setHasLabels(false);
			column_max.setHasLabelsOnlyForSelected(false);
			columns.add(column_max);

			for (int i = 0; i < historyHourList.size(); i++) {
				HistoryHour historyHour = historyHourList.get(i);
				// 这里的Column是代表3*24条柱子中每一条的情况，由subcolumnValue中来决定这每一条是什么颜色的（因为有分段色的不同）
				List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
				double number_value = 0;
				// Red stays as the colour of a null hour, which also keeps height 0.
				int color = context.getResources().getColor(
						R.color.color_red_gnc);
				if (historyHour != null) {
					if (goalType == Global.TYPE_GOAL_DISTANCE) {
						int step = historyHour.getStep();
						number_value = CalculateHelper.calculateDistance(step,
								stride, distanceUnit);
						color = context.getResources().getColor(
								R.color.color_chart_distance);

					} else if (goalType == Global.TYPE_GOAL_CALORIES) {
						number_value = historyHour.getBurn();
						color = context.getResources().getColor(
								R.color.color_chart_burn);
					} else if (goalType == Global.TYPE_GOAL_SLEEP) {
						// The sleep pattern from the hour's movement picks both height and colour;
						// a pattern other than the three handled types keeps height 0 and the red
						// default.
						int type = CalculateHelper.getSleepPattern(historyHour
								.getSleepMove());
						if(type == Global.TYPE_SLEEP_DEEP){
							number_value = VALUE_SLEEP_DEEP;
							color = context.getResources().getColor(
									R.color.color_chart_sleep_deep);
						}else if(type == Global.TYPE_SLEEP_LIGHT){
							number_value = VALUE_SLEEP_LIGHT;
							color = context.getResources().getColor(
									R.color.color_chart_sleep_light);
						}else if(type == Global.TYPE_SLEEP_AWAKE){
							// An awake hour with zero steps becomes a full deep-height bar drawn
							// transparent, so it shows as empty space while getMaxY still counts
							// it as 3.
							if (historyHour.getStep() == 0) {
								number_value = VALUE_SLEEP_DEEP;
								color = Color.TRANSPARENT;
							} else {
								number_value = VALUE_SLEEP_AWAKE;
								color = context.getResources().getColor(
										R.color.color_chart_sleep_awake);
							}
						}
					} else {
						// Any other goalType, unknown codes included, plots raw steps.
						number_value = historyHour.getStep();
						color = context.getResources().getColor(
								R.color.color_chart_step);
					}
				}
				value = new SubcolumnValue((float) number_value, color);
				values.add(value);

				Column column = new Column(values);
				// true对应的是每个柱子上显示值，而不是用箭头的位置来显示
				column.setHasLabels(false);
				// Labels show only for the selected column, except for the sleep goal, which turns
				// them on for every column just below.
				column.setHasLabelsOnlyForSelected(true);

				// 当是sleep状况的时候，要在所有都显示tag值
				if(goalType == Global.TYPE_GOAL_SLEEP){
					column.setHasLabelsOnlyForSelected(false);
				}
				
				columns.add(column);

			}

			// helper 24h结束时间点
			List<SubcolumnValue> values_last = new ArrayList<SubcolumnValue>();
			value = new SubcolumnValue((float) maxY , Color.TRANSPARENT);
			values_last.add(value);
			Column column_last = new Column(values_last);
			column_last.setHasLabels(false);
			column_last.setHasLabelsOnlyForSelected(false);
			columns.add(column_last);

		} else {

			// 72 + 2 columns match the two padding columns added around the hourly data in the
			// non-null branch.
			for (int i = 0; i < 72 + 2; i++) {
				List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
				// 写值，每个默认为0
				value = new SubcolumnValue(0, context.getResources().getColor(
						R.color.color_red_gnc));
				values.add(value);

				Column column = new Column(values);
				column.setHasLabels(false);
				column.setHasLabelsOnlyForSelected(true);

				columns.add(column);
			}
		}
		ColumnChartData data = new ColumnChartData(columns);

		// 设置X轴Y轴
		Axis axisX = new Axis();
		Axis axisY = new Axis(); // 由于我们这里不需要设置Y轴的具体值，所以暂不设置了
		axisY.setHasLines(true); // 只是一条线
		axisY.setName("Axis Y");

		axisX.setTextColor(Color.WHITE);
		axisX.setTextSize(7);

		// 开始具体设置X轴的坐标
		List<AxisValue> axisValueList = new ArrayList<AxisValue>();

		// 初始化显示X轴坐标值
		int index = 0;
		int num;
		// Labels go on every third position starting at 2: num = i - 2, so i = 2 gives hour 0, i =
		// 5 hour 1, up to i = 71 hour 23; i = 0 and 1 give -2 and -1, whose Java remainders are
		// non-zero, so they stay unlabelled.
		for (int i = 0; i < 72 + 1; i++) {
			num = index - 2;
			if (num % 3 == 0) { // 0, 3, 6这样下去啊。。。

				AxisValue axisValue_hour = new AxisValue(i);
				// num / 3 is exact because num is a multiple of 3 here; Global.df_int_2 formats
				// the hour before the ":00" suffix.
				axisValue_hour.setLabel(Global.df_int_2.format(num / 3)
						+ ":00"); // 这里就是时间点
				axisValueList.add(axisValue_hour);
			}
			index++;
		}

		axisX.setValues(axisValueList);

		// 将这些设置保存
		data.setAxisXBottom(axisX);

		data.setValueLabelTextSize(10);

		// With the automatic background off and a transparent colour set, only the value label
		// text shows over the bars.
		data.setValueLabelBackgroundAuto(false);
		data.setValueLabelBackgroundColor(Color.TRANSPARENT);

		// Passing null removes the left Y axis, so the bars alone convey scale.
		data.setAxisYLeft(null);

		return data;
	}
	/**
	 * Returns the largest per-hour value under the same goalType rules as getChart_daily, so the
	 * result fits that method's maxY argument. Null hours are skipped; a null or empty list, or
	 * values all at or below zero, returns 0. Example for the sleep goal: a light hour, an awake
	 * hour with steps and an awake hour without steps give 2, 1 and 3, so the result is 3.
	 */
	public static double getMaxY(Context context, List<HistoryHour> historyHourList_all,
			int goalType) {
		double maxY = 0;
		int stride = Global.DEFAULT_STEP_DISTANCE;
		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			stride = profile.getStride();
		}
		int distanceUnit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			distanceUnit = goal.getGoalDistanceUnit();
		}
		// 对于最大值的判断写在这里,统一参考最大值进行显示
		if (historyHourList_all != null) {
			for (int i = 0; i < historyHourList_all.size(); i++) {
				HistoryHour historyHour = historyHourList_all.get(i);
				double number_value = 0;
				if (historyHour != null) {
					if (goalType == Global.TYPE_GOAL_DISTANCE) {
						int step = historyHour.getStep();
						number_value = CalculateHelper.calculateDistance(step,
								stride, distanceUnit);
					} else if (goalType == Global.TYPE_GOAL_CALORIES) {
						number_value = historyHour.getBurn();
					} else if (goalType == Global.TYPE_GOAL_SLEEP) {
						int type = CalculateHelper.getSleepPattern(historyHour
								.getSleepMove());
						if (type == Global.TYPE_SLEEP_DEEP) {
							number_value = VALUE_SLEEP_DEEP;
						} else if (type == Global.TYPE_SLEEP_LIGHT) {
							number_value = VALUE_SLEEP_LIGHT;
						} else if(type == Global.TYPE_SLEEP_AWAKE){
							if(historyHour.getStep() == 0){
								number_value = VALUE_SLEEP_DEEP;
							}else{
								number_value = VALUE_SLEEP_AWAKE;
							}
						}
					} else {
						number_value = historyHour.getStep();
					}
					// 判断并替换
					if (number_value > maxY) {
						maxY = number_value;
					}
				}
			}
		}
		return maxY;
	}
	
	/**
	 * Builds a one-series dataset titled with the Steps string, one entry per list position i.
	 * HistoryHour entries follow goalType (distance, calories, otherwise steps); day, week and
	 * month entries always use steps; null entries add 0; objects of any other class add nothing.
	 * The range series is converted with toXYSeries before being added.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_history_activity(Context context,
			List<?> historyList, int goalType) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		// 设置每一个序列
		RangeCategorySeries series = new RangeCategorySeries(context.getString(R.string.Steps));
		int stride = Global.DEFAULT_STEP_DISTANCE;
		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			stride = profile.getStride();
		}
		int distanceUnit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			distanceUnit = goal.getGoalDistanceUnit();
		}
		if (historyList != null) {
			for (int i = 0; i < historyList.size(); i++) {
				Object obj = historyList.get(i);
				if (obj != null) {
					double value;
					if (obj instanceof HistoryHour) {
						if (goalType == Global.TYPE_GOAL_DISTANCE) {
							int step = ((HistoryHour) obj).getStep();
							value = CalculateHelper.calculateDistance(step,
									stride, distanceUnit);
							Log.i("tessss", "distandce = " + value);
							series.add(i, value);
						} else if (goalType == Global.TYPE_GOAL_CALORIES) {
							value = ((HistoryHour) obj).getBurn();
							series.add(i, value);
						} else {
							value = ((HistoryHour) obj).getStep();
							series.add(i, value);
						}
					} else if (obj instanceof HistoryDay) {
						value = ((HistoryDay) obj).getStep();
						series.add(i, value);
					} else if (obj instanceof HistoryWeek) {
						value = ((HistoryWeek) obj).getStep();
						series.add(i, value);
					} else if (obj instanceof HistoryMonth) {
						value = ((HistoryMonth) obj).getStep();
						series.add(i, value);
					}
				} else {
					series.add(i, 0);
				}
			}
		}
		mDataset.addSeries(series.toXYSeries());
		return mDataset;
	}

	/**
	 * Builds a plain XYSeries keyed by list position, so seven entries land on x 0 to 6 under the
	 * weekday labels of setRenderer_chart_history_activity_week. For HistoryDay the type code
	 * picks the value: 11 steps, 12 burn, 13 distance from steps, 0 awake / 60, 1 (light + deep) /
	 * 60, 2 deep / 60; for example light 300 and deep 120 with code 1 plot 7.0. Any other code
	 * adds no point for that day, leaving a gap at that x. Hour, week and month entries always use
	 * steps, and null entries plot 0.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_history_activity_week(Context context,
			List<?> historyList, int type) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series = new XYSeries(context.getString(R.string.Steps));
		
		int distanceUnit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
		int stride = Global.DEFAULT_STEP_DISTANCE;
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			distanceUnit = goal.getGoalDistanceUnit();
		}
		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			stride = profile.getStride();
		}
		
		if (historyList != null) {
			Log.i("test", "size ***** + " + historyList.size());
			for (int i = 0; i < historyList.size(); i++) {
				Object obj = historyList.get(i);
				if (obj != null) {
					if (obj instanceof HistoryHour) {
						series.add(i, ((HistoryHour) obj).getStep());
					} else if (obj instanceof HistoryDay) {
						if (type == 11) {
							series.add(i, ((HistoryDay) obj).getStep());
						} else if(type == 12){
							series.add(i, ((HistoryDay) obj).getBurn());
						}else if(type == 0){
							series.add(i, ((HistoryDay) obj).getAwake() / 60.0);
						} else if(type == 13){
							double distance = CalculateHelper.calculateDistance(((HistoryDay) obj).getStep(),
									stride, distanceUnit);
							Log.i("test", "distance = "+distance);
							series.add(i, distance);
						} else if(type == 1){
							series.add(i, (((HistoryDay) obj).getLight() + ((HistoryDay) obj).getDeep()) / 60.0);
						} else if(type == 2){
							series.add(i, ((HistoryDay) obj).getDeep() / 60.0);
						}
					} else if (obj instanceof HistoryWeek) {
						series.add(i, ((HistoryWeek) obj).getStep());
					} else if (obj instanceof HistoryMonth) {
						series.add(i, ((HistoryMonth) obj).getStep());
					}
				} else {
					series.add(i, 0);
				}
			}
		}
		mDataset.addSeries(series);
		return mDataset;
	}
	
	/**
	 * Each hour's movement gives a sleep pattern, added as a range from 0 up to its height: deep
	 * 3, light 2, awake 1, or 0 for an awake hour with no steps; other patterns add nothing.
	 * Elements must be non-null, since each one is dereferenced without a check.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_history_sleep_day(Context context,
			List<HistoryHour> historyList_hour) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		//设置每一个序列
		RangeCategorySeries series_deep = new RangeCategorySeries(context.getString(R.string.Deep));
		if (historyList_hour != null) {
			for (int i = 0; i < historyList_hour.size(); i++) {
				HistoryHour historyHour = historyList_hour.get(i);
				int type = CalculateHelper.getSleepPattern(historyHour
						.getSleepMove());
				Log.i("test", "type = "+type+"   move = "+historyHour.getSleepMove());
				if (type == Global.TYPE_SLEEP_DEEP) {
					series_deep.add(0, VALUE_SLEEP_DEEP);
				} else if (type == Global.TYPE_SLEEP_LIGHT) {
					series_deep.add(0, VALUE_SLEEP_LIGHT);
				} else if (type == Global.TYPE_SLEEP_AWAKE) {
					if (historyList_hour.get(i).getStep() == 0) {
						series_deep.add(0, VALUE_0);
					} else {
						series_deep.add(0, VALUE_SLEEP_AWAKE);
					}
				}
			}
		}
		
		if(series_deep != null){
			mDataset.addSeries(series_deep.toXYSeries());
		}
		return mDataset;
	}
	
	/**
	 * Configures the day activity renderer: the shared show, colour, size and margin helpers
	 * first, then X from 0 to 72 with custom text labels, Y from 0 to 110% of getMaxValue over
	 * historyList_all, and one series renderer with a solid step-colour gradient.
	 * historyList_24hour must be non-null because its size is read directly; a null or empty
	 * historyList_all yields a Y max of 0.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_history_activity_day(Context context,
			List historyList_24hour,
			List historyList_all, int type) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		//先设置一些renderer的最开始的显示问题左右是否可滑动等
		setRendererShowParam(mRenderer, historyList_24hour.size());
		//renderer的color参数
		setRendererColorParam(mRenderer);
		//renderer的大小参数
		setRendererSizeParam(mRenderer);
		//renderer的margin参数
		setRendererMargins(TOP, 0, BOTTOM, 0, mRenderer);
		//最大最小值
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(72); // 多加一个头尾的，正常的moment half为72
		mRenderer.setXTitle("");
		mRenderer.setYAxisMin(0);
		mRenderer.setYTitle("");
		//最大最小值的写，初始
		mRenderer.setXLabels(0);
		
		//添加这些众多的x轴坐标（0，3，6等）
		int index = 0;
		// Each position gets a text label, empty unless (index - 1) is a multiple of 3: index 1
		// gives hour 0, index 4 hour 1, up to index 70 hour 23. index returns to 0 once it passes
		// 72, so every 73 entries the labels repeat.
		for(int i=0; i<historyList_24hour.size(); i++){
			if((index -1) % 3 == 0){
				mRenderer.addXTextLabel(i, Global.df_int_2.format((index-1) / 3) + ":00");
			}else{
				mRenderer.addXTextLabel(i, "");
			}
			index++;
			if(index > 72){
				index = 0;
			}
		}
		
		double max = getMaxValue(context, Global.TYPE_MODE_RUN, historyList_all, type);
		// The 1.1 factor leaves 10% headroom above the tallest bar; a maximum of 1000 steps gives
		// a Y max of 1100.
		mRenderer.setYAxisMax(max * 1.1);
		Log.i("tesss", "max = "+max);
		
		
		mRenderer.setBarSpacing(0.1);
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		
		r.setChartValuesTextSize(24f);
		r.setChartValuesSpacing(3f);
		r.setGradientEnabled(true);
		// Identical start and stop colours make the gradient a single solid step colour.
		r.setGradientStart(0, context.getResources().getColor(R.color.color_chart_step));
		r.setGradientStop(0, context.getResources().getColor(R.color.color_chart_step));
		
		mRenderer.addSeriesRenderer(r);

		return mRenderer;
	}
	
	
	/**
	 * Renders the week chart as a white line with filled circle points over seven day labels,
	 * Sunday at x 0 through Saturday at x 6, with X from 0 to 7 and Y from 0 to 110% of the
	 * largest value for the type code.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_history_activity_week(Context context,
			 List<HistoryDay> historyList_day,
			int type) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		//先设置一些renderer的最开始的显示问题左右是否可滑动等
		setRendererShowParam(mRenderer, 7);
		//renderer的color参数
		setRendererColorParam(mRenderer);
		//renderer的大小参数
		setRendererSizeParam(mRenderer);
		//renderer的margin参数
		setRendererMargins(TOP, SIDE_WEEK - 130, BOTTOM, SIDE_WEEK - 130, mRenderer);
		// Must come after setRendererColorParam, which hides Y labels with a transparent colour;
		// this shows them again in white for the week chart only.
		mRenderer.setYLabelsColor(0, Color.WHITE);
		//最大最小值
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(7);
		mRenderer.setXTitle(null);
		mRenderer.setYAxisMin(0);
		mRenderer.setYTitle(null);
		//最大最小值的写，初始
		mRenderer.setXLabels(0);
		
		mRenderer.addXTextLabel(0, context.getString(R.string.Sun));
		mRenderer.addXTextLabel(1, context.getString(R.string.Mon));
		mRenderer.addXTextLabel(2, context.getString(R.string.Tue));
		mRenderer.addXTextLabel(3, context.getString(R.string.Wed));
		mRenderer.addXTextLabel(4, context.getString(R.string.Thu));
		mRenderer.addXTextLabel(5, context.getString(R.string.Fri));
		mRenderer.addXTextLabel(6, context.getString(R.string.Sat));
		
		// getMaxValue applies the same type codes as setDataset_chart_history_activity_week, so
		// the axis fits the plotted line; a null or empty list gives a Y max of 0.
		double max = getMaxValue(context, Global.TYPE_MODE_RUN, historyList_day, type);
		mRenderer.setYAxisMax(max * 1.1);
		
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		mRenderer.setYLabelsVerticalPadding(-3);
		
		XYSeriesRenderer r = new XYSeriesRenderer();
		
		r.setFillPoints(true);
		r.setColor(context.getResources()
				.getColor(R.color.color_white));
		r.setLineWidth(5f);

		r.setPointStyle(PointStyle.CIRCLE);
		// Enabling the points
		r.setFillPoints(true);
		
		mRenderer.addSeriesRenderer(r);
		return mRenderer;
	}
	
	
	/**
	 * Renderer for the hourly sleep chart: the same layout and hour labels as the day activity
	 * renderer, but a fixed Y max instead of one derived from data.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_history_sleep_day(Context context, List historyList_24hour) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		
		//先设置一些renderer的最开始的显示问题左右是否可滑动等
		setRendererShowParam(mRenderer, historyList_24hour.size());
		//renderer的color参数
		setRendererColorParam(mRenderer);
		//renderer的大小参数
		setRendererSizeParam(mRenderer);
		//renderer的margin参数
		setRendererMargins(TOP, 0, BOTTOM, 0, mRenderer);
		//最大最小值
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(72); // 多加一个头尾的，正常的moment half为72
		mRenderer.setXTitle("");
		mRenderer.setYAxisMin(0);
		mRenderer.setYTitle("");
		//最大最小值的写，初始
		mRenderer.setXLabels(0);
		
		//添加这些众多的x轴坐标（0，3，6等）
		int index = 0;
		for(int i=0; i<historyList_24hour.size(); i++){
			if((index -1) % 3 == 0){
				mRenderer.addXTextLabel(i, Global.df_int_2.format((index-1) / 3) + ":00");
			}else{
				mRenderer.addXTextLabel(i, "");
			}
			index++;
			if(index > 72){
				index = 0;
			}
		}
		
		// 手动求得一个max,这样这个最大值就是分布值得最高啦
		mRenderer.setYAxisMax(VALUE_SLEEP_DEEP + 0.1);
		
		mRenderer.setBarSpacing(0.1);
		SimpleSeriesRenderer r_deep = new SimpleSeriesRenderer();
		r_deep.setChartValuesTextSize(24f);
		r_deep.setChartValuesSpacing(3f);
		r_deep.setGradientEnabled(true);
		r_deep.setGradientStart(0, context.getResources().getColor(R.color.color_chart_sleep_awake));
		r_deep.setGradientStop(2, context.getResources().getColor(R.color.color_chart_sleep_awake));
		r_deep.setGradientStart(0, context.getResources().getColor(R.color.color_chart_sleep_light));
		r_deep.setGradientStop(2, context.getResources().getColor(R.color.color_chart_sleep_light));
		
		mRenderer.addSeriesRenderer(r_deep);
		return mRenderer;
	}
	
	
	/**
	 * Makes the chart static, with no panning or zooming, hidden legend and grid, and visible
	 * axes; a null renderer is ignored, as in the other helpers.
	 */
	private static void setRendererShowParam(XYMultipleSeriesRenderer mRenderer, int xMax){
		if(mRenderer != null){
			mRenderer.setPanEnabled(false, false);
			mRenderer.setPanLimits(new double[]{0,0,0,0});
			mRenderer.setZoomEnabled(false, false);
			mRenderer.setShowLegend(false);
			mRenderer.setShowAxes(true);
			mRenderer.setShowGrid(false);
		}
	}
	
	private static void setRendererColorParam(XYMultipleSeriesRenderer mRenderer){
		if(mRenderer != null){
			// Alpha 0 makes margins and background fully transparent, so whatever lies behind the
			// chart shows through.
			mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
			mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
			mRenderer.setApplyBackgroundColor(true);
			mRenderer.setGridColor(Color.BLACK);
			mRenderer.setLabelsColor(Color.BLACK);
			mRenderer.setXLabelsColor(Color.WHITE);
			// Y labels are hidden through a transparent colour; callers that want them must set a
			// colour after this helper runs.
			mRenderer.setYLabelsColor(0, Color.TRANSPARENT);
			mRenderer.setAxesColor(Color.WHITE);
		}
	}
	
	private static void setRendererSizeParam(XYMultipleSeriesRenderer mRenderer){
		if(mRenderer != null){
			mRenderer.setLabelsTextSize(LABEL_TEXT_SIZE);
			// Legend and axis-title text drawn at size 0 does not show.
			mRenderer.setLegendTextSize(0);
			mRenderer.setAxisTitleTextSize(0);
			mRenderer.setPointSize(10);
			mRenderer.setBarSpacing(0.1);
		}
	}
	
	/**
	 * Parameters follow the achartengine margin array order of top, left, bottom, right.
	 */
	private static void setRendererMargins(int top, int left, int bottom, int right, XYMultipleSeriesRenderer mRenderer){
		if(mRenderer != null){
			mRenderer.setMargins(new int[] { top, left, bottom, right });
		}
	}
	
	/**
	 * Returns the largest value in historyList for the chart type code, starting from 0 so
	 * negative values never win; null entries are skipped and a null or empty list returns 0. In
	 * TYPE_MODE_RUN, hour entries handle codes 11, 12 and 13, day entries also 0, 1 and 2 with the
	 * same division by 60 as the week dataset, and week and month entries always use steps; an
	 * unmatched code contributes 0. In TYPE_MODE_SLEEP, day, week and month entries use deep +
	 * light without scaling. Example: day entries with code 2 and deep 90 and 150 give 1.5 and
	 * 2.5, so the result is 2.5.
	 */
	private static double getMaxValue(Context context, int mode, List historyList, int type){
		if(historyList != null && historyList.size() > 0){
			double maxValue = 0;
			int distanceUnit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
			int stride = Global.DEFAULT_STEP_DISTANCE;
			Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
			if (goal != null) {
				distanceUnit = goal.getGoalDistanceUnit();
			}
			Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
			if (profile != null) {
				stride = profile.getStride();
			}
			for(Object history : historyList){
				if(history == null){
					continue;
				}
				if(mode == Global.TYPE_MODE_RUN){
					double value = 0;
					if(history instanceof HistoryHour){
						if(type == 11){
							value = ((HistoryHour) history).getStep();
						}else if(type == 12){
							value = ((HistoryHour) history).getBurn();
						}else if(type == 13){
							value = CalculateHelper.calculateDistance(
									((HistoryHour) history).getStep(), stride, distanceUnit);
						}
						if(value > maxValue){
							maxValue = value;
						}
					}else if(history instanceof HistoryDay){
						if(type == 11){
							value = ((HistoryDay) history).getStep();
						}else if(type == 12){
							value = ((HistoryDay) history).getBurn();
						}else if(type == 0){
							value = ((HistoryDay) history).getAwake() / 60.0;
						} else if(type == 13){
							value = CalculateHelper.calculateDistance(
									((HistoryDay) history).getStep(), stride, distanceUnit);
						} else if(type == 1){
							value = ((HistoryDay) history).getLight() + ((HistoryDay) history).getDeep();
							value = value / 60;
						} else if(type == 2){
							value = ((HistoryDay) history).getDeep();
							value = value / 60;
						}
						if(value > maxValue){
							maxValue = value;
						}
					}else if(history instanceof HistoryWeek){
						int step = ((HistoryWeek) history).getStep();
						if(step > maxValue){
							maxValue = step;
						}
					}else if(history instanceof HistoryMonth){
						int step = ((HistoryMonth) history).getStep();
						if(step > maxValue){
							maxValue = step;
						}
					}
				}else if(mode == Global.TYPE_MODE_SLEEP){
					if(history instanceof HistoryDay){
						int step = ((HistoryDay) history).getDeep() + ((HistoryDay) history).getLight();
						if(step > maxValue){
							maxValue = step;
						}
					}else if(history instanceof HistoryWeek){
						int step = ((HistoryWeek) history).getDeep() + ((HistoryWeek) history).getLight();
						if(step > maxValue){
							maxValue = step;
						}
					}else if(history instanceof HistoryMonth){
						int step = ((HistoryMonth) history).getDeep() + ((HistoryMonth) history).getLight();
						if(step > maxValue){
							maxValue = step;
						}
					}
				}
			}
			return maxValue;
		}
		return 0;
	}
}
