// Small stand-in for the achartengine library, written for this app: the chart-wide settings
// (axis ranges, labels, colours, sizes, margins, touch) plus one series renderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	// NaN: taken from the data
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private String xTitle = "", yTitle = "";
	private int xLabels = 5;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double barSpacing = 0;

	private boolean panX = true, panY = true, zoomX = true, zoomY = true;
	private double[] panLimits = null;
	private boolean showLegend = true, showAxes = true, showGrid = false;

	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor = false;
	private int gridColor = Color.DKGRAY, labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsVerticalPadding = 2;

	private float labelsTextSize = 10, legendTextSize = 12, axisTitleTextSize = 12, pointSize = 3;
	private int[] margins = { 20, 30, 10, 20 }; // top, left, bottom, right

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double v) { xAxisMin = v; }
	public void setXAxisMax(double v) { xAxisMax = v; }
	public void setYAxisMin(double v) { yAxisMin = v; }
	public void setYAxisMax(double v) { yAxisMax = v; }
	public double getXAxisMin() { return xAxisMin; }
	public double getXAxisMax() { return xAxisMax; }
	public double getYAxisMin() { return yAxisMin; }
	public double getYAxisMax() { return yAxisMax; }

	/** Drawn under the X labels when not empty; null counts as empty. */
	public void setXTitle(String title) { xTitle = title == null ? "" : title; }
	/** Drawn turned, left of the Y labels, when not empty; null counts as empty. */
	public void setYTitle(String title) { yTitle = title == null ? "" : title; }
	public String getXTitle() { return xTitle; }
	public String getYTitle() { return yTitle; }

	/** Number of evenly spaced numeric X labels; 0 leaves only the text labels. */
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }

	/** A text label drawn under the X axis at x. */
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }

	/** Kept for bar charts; the cube line chart draws no bars, so it does not use it. */
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }

	/** Whether dragging the chart moves the X and Y ranges. */
	public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
	public boolean isPanXEnabled() { return panX; }
	public boolean isPanYEnabled() { return panY; }

	/**
	 * {minX, maxX, minY, maxY} that panning may not leave; a pair whose min is not below its max
	 * sets no limit for that axis.
	 */
	public void setPanLimits(double[] limits) { panLimits = limits; }
	public double[] getPanLimits() { return panLimits; }

	/** Whether pinching scales the X and Y ranges. */
	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public boolean isZoomXEnabled() { return zoomX; }
	public boolean isZoomYEnabled() { return zoomY; }

	/** A line of series titles along the bottom edge. */
	public void setShowLegend(boolean show) { showLegend = show; }
	public boolean isShowLegend() { return showLegend; }
	public void setShowAxes(boolean show) { showAxes = show; }
	public boolean isShowAxes() { return showAxes; }
	/** Grid lines at the label positions. */
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }

	/** Fills the area around the plot. */
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	/** Fills the whole view first, if setApplyBackgroundColor(true). */
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
	/** Colour of the axis titles and legend text. */
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }
	/** This chart has one Y scale, so only scale 0 is kept. */
	public void setYLabelsColor(int scale, int color) { if (scale == 0) yLabelsColor = color; }
	public int getYLabelsColor() { return yLabelsColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }

	/** How Y labels sit against their anchor just left of the plot. */
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	/** Moves Y labels down by this many pixels (up when negative). */
	public void setYLabelsVerticalPadding(float padding) { yLabelsVerticalPadding = padding; }
	public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }

	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	/** 0 hides the legend. */
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	/** 0 hides the axis titles. */
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	/** Radius in pixels of the point marks. */
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }

	/** {top, left, bottom, right} in pixels between the view edges and the plot. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
}
