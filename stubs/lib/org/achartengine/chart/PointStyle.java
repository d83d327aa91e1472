// Small stand-in for the achartengine library, written for this app: the point marks a series
// renderer can ask for. The app only uses CIRCLE.
package org.achartengine.chart;

public enum PointStyle {
	/** A circle of the renderer's point size around each point, filled or outlined. */
	CIRCLE
}
