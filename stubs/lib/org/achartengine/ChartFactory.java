// Small stand-in for the achartengine library, written for this app: builds chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	/**
	 * A view drawing each series as a cubic curve through its points. smoothness scales the curve's
	 * tangents: 0 gives straight segments, about 0.2 to 0.5 a gently rounded line.
	 */
	public static GraphicalView getCubeLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		return new GraphicalView(context, dataset, renderer, smoothness);
	}
}
