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
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private static final int Y_LABEL_STEPS = 5;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;

	// plot area and axis ranges of the last layout, also used by touch handling
	private final RectF plot = new RectF();
	private double minX, maxX, minY, maxY;
	private float lastX = Float.NaN, lastY = Float.NaN;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor());
						return true;
					}
				});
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
		drawLegend(canvas, h);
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

		// axis titles
		float titleSize = renderer.getAxisTitleTextSize();
		if (titleSize > 0) {
			paint.setTextSize(titleSize);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			if (renderer.getXTitle().length() > 0) {
				canvas.drawText(renderer.getXTitle(), plot.centerX(), labelY + titleSize + 2, paint);
			}
			if (renderer.getYTitle().length() > 0) {
				canvas.save();
				canvas.rotate(-90, titleSize, plot.centerY());
				canvas.drawText(renderer.getYTitle(), titleSize, plot.centerY(), paint);
				canvas.restore();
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

	private void drawLegend(Canvas canvas, int h) {
		float size = renderer.getLegendTextSize();
		if (!renderer.isShowLegend() || size <= 0) {
			return;
		}
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrokeWidth(3);
		float x = plot.left, y = h - size / 3;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			String title = dataset.getSeriesAt(i).getTitle();
			title = title == null ? "" : title;
			paint.setColor(i < renderer.getSeriesRendererCount()
					? renderer.getSeriesRendererAt(i).getColor() : new XYSeriesRenderer().getColor());
			canvas.drawLine(x, y - size / 3, x + 20, y - size / 3, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(title, x + 25, y, paint);
			x += 45 + paint.measureText(title);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean pan = renderer.isPanXEnabled() || renderer.isPanYEnabled();
		boolean zoom = renderer.isZoomXEnabled() || renderer.isZoomYEnabled();
		if ((!pan && !zoom) || plot.width() <= 0 || plot.height() <= 0) {
			return super.onTouchEvent(event);
		}
		if (zoom) {
			scaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pan && event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
				double dx = (event.getX() - lastX) / plot.width() * (maxX - minX);
				double dy = (event.getY() - lastY) / plot.height() * (maxY - minY);
				double[] lim = renderer.getPanLimits();
				if (renderer.isPanXEnabled()) {
					double[] r = shift(minX - dx, maxX - dx, lim, 0);
					renderer.setXAxisMin(r[0]);
					renderer.setXAxisMax(r[1]);
				}
				if (renderer.isPanYEnabled()) {
					double[] r = shift(minY + dy, maxY + dy, lim, 2);
					renderer.setYAxisMin(r[0]);
					renderer.setYAxisMax(r[1]);
				}
				computeRanges();
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			lastX = Float.NaN; // the next move restarts from wherever the fingers are
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Moves the range [a, b] back inside limits[k], limits[k + 1] when those form a range. */
	private static double[] shift(double a, double b, double[] limits, int k) {
		if (limits != null && limits.length > k + 1 && limits[k] < limits[k + 1]) {
			if (a < limits[k]) {
				b += limits[k] - a;
				a = limits[k];
			}
			if (b > limits[k + 1]) {
				a -= b - limits[k + 1];
				b = limits[k + 1];
			}
		}
		return new double[] { a, b };
	}

	/** Scales the enabled ranges about their centres; factor above 1 shows less. */
	private void zoom(float factor) {
		if (factor <= 0) {
			return;
		}
		if (renderer.isZoomXEnabled()) {
			double c = (minX + maxX) / 2, half = (maxX - minX) / 2 / factor;
			renderer.setXAxisMin(c - half);
			renderer.setXAxisMax(c + half);
		}
		if (renderer.isZoomYEnabled()) {
			double c = (minY + maxY) / 2, half = (maxY - minY) / 2 / factor;
			renderer.setYAxisMin(c - half);
			renderer.setYAxisMax(c + half);
		}
		computeRanges();
		invalidate();
	}
}
