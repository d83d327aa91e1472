// Small stand-in for the achartengine library, written for this app: how one series is painted
// (colour, optional vertical colour gradient, optional value labels).
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private float chartValuesTextSize = 0; // 0: no value labels
	private float chartValuesSpacing = 5;
	private boolean gradientEnabled = false;
	private double gradientStartValue, gradientStopValue;
	private int gradientStartColor = Color.BLUE, gradientStopColor = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** Above 0, each point's y value is written above it in this text size. */
	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	/** Gap in pixels between a point and its value label. */
	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	/** When on, the series is painted with a vertical gradient instead of its colour. */
	public void setGradientEnabled(boolean enabled) {
		gradientEnabled = enabled;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	/** The gradient has this colour at y = value (and below it, if the stop value is higher). */
	public void setGradientStart(double value, int color) {
		gradientStartValue = value;
		gradientStartColor = color;
	}

	/** The gradient has this colour at y = value. */
	public void setGradientStop(double value, int color) {
		gradientStopValue = value;
		gradientStopColor = color;
	}

	public double getGradientStartValue() {
		return gradientStartValue;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	public double getGradientStopValue() {
		return gradientStopValue;
	}

	public int getGradientStopColor() {
		return gradientStopColor;
	}
}
