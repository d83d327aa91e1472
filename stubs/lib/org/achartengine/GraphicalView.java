// Small stand-in for the achartengine library, written for this app: the view of a cube line
// chart. It paints from the dataset and renderer each time it draws, so later changes to either
// show after invalidate().
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws the cube line chart straight from the dataset and renderer on every onDraw; it overrides
 * no touch handling, so the chart never pans or zooms, unlike achartengine's GraphicalView, which
 * handles touch to pan and zoom when the renderer allows it.
 */
public class GraphicalView extends View {
	private static final int Y_LABEL_STEPS = 5;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// plot area and axis ranges of the last layout
	private final RectF plot = new RectF();
	private double minX, maxX, minY, maxY;

	/**
	 * This constructor takes the dataset, renderer and smoothness directly, unlike achartengine's
	 * GraphicalView, whose public constructor takes a context and a chart object that does the
	 * drawing.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int[] m = renderer.getMargins(); // top, left, bottom, right
		plot.set(m[1], m[0], w - m[3], h - m[2]);
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}
		computeRanges();

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(0, 0, w, h, paint);
		}
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, w, plot.top, paint);
		canvas.drawRect(0, plot.bottom, w, h, paint);
		canvas.drawRect(0, plot.top, plot.left, plot.bottom, paint);
		canvas.drawRect(plot.right, plot.top, w, plot.bottom, paint);

		drawLabels(canvas);
		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getAxesColor());
			paint.setStrokeWidth(1);
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		}
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			SimpleSeriesRenderer r = i < renderer.getSeriesRendererCount()
					? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer();
			drawSeries(canvas, dataset.getSeriesAt(i), r);
		}
	}

	/** Axis ranges from the renderer; an unset end is taken from the data. */
	private void computeRanges() {
		double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE;
		double dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				dMinX = Math.min(dMinX, s.getX(k));
				dMaxX = Math.max(dMaxX, s.getX(k));
				dMinY = Math.min(dMinY, s.getY(k));
				dMaxY = Math.max(dMaxY, s.getY(k));
			}
		}
		boolean noData = dMinX > dMaxX;
		minX = pick(renderer.getXAxisMin(), noData ? 0 : dMinX);
		maxX = pick(renderer.getXAxisMax(), noData ? 1 : dMaxX);
		minY = pick(renderer.getYAxisMin(), noData ? 0 : dMinY);
		maxY = pick(renderer.getYAxisMax(), noData ? 1 : dMaxY);
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
	}

	private static double pick(double set, double fromData) {
		return Double.isNaN(set) ? fromData : set;
	}

	private float toX(double x) {
		return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
	}

	private float toY(double y) {
		return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
	}

	private void drawLabels(Canvas canvas) {
		float size = renderer.getLabelsTextSize();
		paint.setTextSize(size);
		paint.setStrokeWidth(1);
		boolean grid = renderer.isShowGrid();

		// Y: Y_LABEL_STEPS + 1 evenly spaced values
		for (int i = 0; i <= Y_LABEL_STEPS; i++) {
			double v = minY + (maxY - minY) * i / Y_LABEL_STEPS;
			float y = toY(v);
			if (grid) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(plot.left, y, plot.right, y, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(format(v), plot.left - 4,
					y + size / 3 + renderer.getYLabelsVerticalPadding(), paint);
		}

		// X: numeric labels, then text labels
		paint.setTextAlign(Paint.Align.CENTER);
		float labelY = plot.bottom + size;
		int n = renderer.getXLabels();
		for (int i = 0; n > 0 && i <= n; i++) {
			double v = minX + (maxX - minX) * i / n;
			drawXLabel(canvas, toX(v), labelY, format(v), grid);
		}
		for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
			double x = e.getKey();
			if (x >= minX && x <= maxX) {
				drawXLabel(canvas, toX(x), labelY, e.getValue(), grid);
			}
		}
	}

	private void drawXLabel(Canvas canvas, float x, float y, String text, boolean grid) {
		if (grid) {
			paint.setColor(renderer.getGridColor());
			canvas.drawLine(x, plot.top, x, plot.bottom, paint);
		}
		paint.setColor(renderer.getXLabelsColor());
		canvas.drawText(text, x, y, paint);
	}

	private static String format(double v) {
		if (v == Math.rint(v)) {
			return String.valueOf((long) v);
		}
		return String.format(java.util.Locale.US, "%.1f", v);
	}

	private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer r) {
		int n = series.getItemCount();
		if (n == 0) {
			return;
		}
		float[] px = new float[n], py = new float[n];
		for (int i = 0; i < n; i++) {
			px[i] = toX(series.getX(i));
			py[i] = toY(series.getY(i));
		}
		XYSeriesRenderer xy = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : null;
		float lineWidth = xy != null ? xy.getLineWidth() : 1;
		float radius = renderer.getPointSize();

		// The curve leaves p[i] along (p[i+1] - p[i-1]) and reaches p[i+1] along (p[i+2] - p[i]),
		// both scaled by smoothness; the ends use themselves as the missing neighbour.
		Path path = new Path();
		path.moveTo(px[0], py[0]);
		for (int i = 0; i < n - 1; i++) {
			int prev = Math.max(i - 1, 0), next = Math.min(i + 2, n - 1);
			path.cubicTo(px[i] + smoothness * (px[i + 1] - px[prev]),
					py[i] + smoothness * (py[i + 1] - py[prev]),
					px[i + 1] - smoothness * (px[next] - px[i]),
					py[i + 1] - smoothness * (py[next] - py[i]),
					px[i + 1], py[i + 1]);
		}

		canvas.save();
		float out = radius + lineWidth;
		canvas.clipRect(plot.left - out, plot.top - out, plot.right + out, plot.bottom + out);
		paint.setColor(r.getColor());
		float gy0 = toY(r.getGradientStartValue()), gy1 = toY(r.getGradientStopValue());
		if (r.isGradientEnabled() && gy0 != gy1) {
			paint.setShader(new LinearGradient(0, gy0, 0, gy1, r.getGradientStartColor(),
					r.getGradientStopColor(), Shader.TileMode.CLAMP));
		} else if (r.isGradientEnabled()) {
			paint.setColor(r.getGradientStartColor());
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		if (n > 1) {
			canvas.drawPath(path, paint);
		}
		if (xy != null && xy.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(xy.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(px[i], py[i], radius, paint);
			}
		}
		canvas.restore();

		if (r.getChartValuesTextSize() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r.getChartValuesTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < n; i++) {
				canvas.drawText(format(series.getY(i)), px[i],
						py[i] - radius - r.getChartValuesSpacing(), paint);
			}
		}
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
	}
}
