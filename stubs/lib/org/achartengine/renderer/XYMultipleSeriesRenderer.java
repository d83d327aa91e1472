// Small stand-in for the achartengine library, written for this app: the chart-wide settings
// (axis ranges, labels, colours, sizes, margins) plus one series renderer per series.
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
	private int xLabels = 5;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double barSpacing = 0;

	private boolean panX = true, panY = true, zoomX = true, zoomY = true;
	private double[] panLimits = null;
	private boolean showLegend = true, showAxes = true, showGrid = false;

	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor = false;
	private int gridColor = Color.DKGRAY, axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsVerticalPadding = 2;

	private float labelsTextSize = 10, pointSize = 3;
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

	// This chart draws no axis titles, legend or bars, and neither pans nor zooms: the app turns
	// them all off, so these settings change nothing.
	public void setXTitle(String title) { }
	public void setYTitle(String title) { }
	public void setBarSpacing(double spacing) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setPanLimits(double[] limits) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setShowLegend(boolean show) { }
	public void setLegendTextSize(float size) { }
	public void setAxisTitleTextSize(float size) { }
	/** the colour of the axis titles and legend */
	public void setLabelsColor(int color) { }

	/** Number of evenly spaced numeric X labels; 0 leaves only the text labels. */
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }

	/** A text label drawn under the X axis at x. */
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }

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
	/** Radius in pixels of the point marks. */
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }

	/** {top, left, bottom, right} in pixels between the view edges and the plot. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
}
