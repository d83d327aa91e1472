// Small stand-in for the achartengine library, written for this app: a titled list of categories,
// each holding a range from a minimum to a maximum value.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {
	private final String title;
	private final List<double[]> ranges = new ArrayList<double[]>();

	public RangeCategorySeries(String title) {
		this.title = title;
	}

	/** Adds the next category, spanning min to max. */
	public void add(double min, double max) {
		ranges.add(new double[] { min, max });
	}

	/**
	 * Category k (counted from 0) becomes two points at x = k: (k, min) then (k, max). The title is
	 * kept.
	 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int k = 0; k < ranges.size(); k++) {
			series.add(k, ranges.get(k)[0]);
			series.add(k, ranges.get(k)[1]);
		}
		return series;
	}
}
