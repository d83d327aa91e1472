/*
 * Draws a circular progress ring: a full grey track, then a gradient arc that starts at the top
 * and runs clockwise. The arc's length is progress as a percentage of 360 degrees. setProgress
 * starts a Handler loop that moves curProgress towards goalProgress every 50 ms and calls
 * invalidate after each step. On each onDraw the sizes are recomputed from the view, and init
 * rebuilds the paints and gradient before drawing both arcs.
 */
package com.selmemex.itek.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;

public class GoalProgressbar extends View {

	float mPointX = 0;
	float mPointY = 0;
	float inset = 0;
	private float diameter = 0;	// 当前圆环的直径（因为是圆形，所以宽高一样）

	private float barStrokeWidth = 10;// 圆环宽度

	private int color_progress = 0xFF8CC63E;
	private int color_background = 0xFFE6E6E6;

	/**
	 * curProgress is the animated value and goalProgress is where it stops; progress is what the
	 * drawing reads, in percent, so 100 fills the ring.
	 */
	private double curProgress;
	private double goalProgress;
	private double progress = 0;
	/**
	 * Colours for the progress gradient. setProgressColor must give at least two entries before
	 * the first draw, because a LinearGradient is built from this array on every draw.
	 */
	private int[] color;

	private int startAngle = 270;	// 开始的角度
	private int sweepAngle = 360;	// 要画多少度圆环
	private Paint mPaintProgress = null;// 画进度的画笔
	private Paint mPaintBackground = null;// 画背景的画笔(小圆弧)
	private RectF rectDraw = null;

	private boolean showProgressBackground = true;
	private double mRate;
	private final int RATE = 1;
	private static final int REFRESH = 1;
	DecimalFormat fnum = new  DecimalFormat("0");

	public GoalProgressbar(Context context) {
		super(context);
	}

	public GoalProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sizes are recomputed from the view on every draw. A 250x250 view gives inset 10 and a
		// stroke of 20.
		diameter = (this.getWidth() + this.getHeight()) / 2;
		inset = diameter / 25;
		barStrokeWidth = inset * 2;
		init(canvas);
	}

	public void setProgressColor(int[] color) {
		this.color = color;
	}

	private void init(Canvas canvas) {
		Log.i("test", "****init");
		// The stroke is centred on this rect and is 2 * inset wide, so its outer edge meets the
		// view bounds; in the 250 example the rect spans 10 to 240 and the ring spans 0 to 250.
		rectDraw = new RectF(inset, inset, diameter - inset, diameter - inset);
		
		Log.d("ArcProgress", "** (" + inset + ", " + diameter + ")");

		mPointX = diameter / 2;
		mPointY = diameter / 2;
		Log.d("ArcProgress", "(" + mPointX + ", " + mPointY + ")");
		// Runs from (135, 10) to (115, 240) for a 250 view, so the colours change mostly from top
		// to bottom, and MIRROR reflects them past both ends.
		LinearGradient shader = new LinearGradient(inset + mPointX, inset, diameter - inset - mPointX,
			diameter - inset, color, null, Shader.TileMode.MIRROR);

		// 绘制总背景
		if (showProgressBackground) {
			mPaintBackground = new Paint();
			mPaintBackground.setAntiAlias(true);
			mPaintBackground.setStyle(Paint.Style.STROKE);
			mPaintBackground.setStrokeWidth(barStrokeWidth);
			mPaintBackground.setColor(color_background);
			canvas.drawArc(rectDraw, startAngle, sweepAngle, false, mPaintBackground);
		}

		// 绘制进度
		mPaintProgress = new Paint();
		mPaintProgress.setAntiAlias(true);
		mPaintProgress.setStyle(Paint.Style.STROKE);
		mPaintProgress.setStrokeWidth(barStrokeWidth);
		mPaintProgress.setColor(color_progress);
		// Once a shader is set, it supplies the arc's colours in place of color_progress.
		mPaintProgress.setShader(shader);

		// Only progress is cast, so its fraction is dropped before scaling: progress 50.7 gives 50
		// * 360 / 100 = 180 degrees, drawn clockwise from the top at 270.
		canvas.drawArc(rectDraw, startAngle, (int) progress * sweepAngle / 100, false, mPaintProgress);
	}

	public void setProgress(int curProgress, int goalProgress) {
		this.curProgress = curProgress;
		this.goalProgress = goalProgress;
		// The gap is split into 120 equal steps, so cur 0 and goal 60 give 0.5 per step, and the
		// animation takes about 120 frames of 50 ms, roughly six seconds.
		mRate = ((double) goalProgress - curProgress) / (120);
		Log.i("test", "cur = " + curProgress + "   goal = " + goalProgress + "   mRate = " + mRate);
		// Pending refreshes are cleared first, so an earlier animation does not run alongside the
		// new one.
		myHandler.removeMessages(REFRESH);
		myHandler.sendEmptyMessage(REFRESH);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case REFRESH:
					// A goal not above the start goes straight to the else branch, so the ring
					// jumps to it. A last step that lands past the goal is snapped back to
					// goalProgress on the next message, which also ends the loop.
					if (curProgress * RATE < goalProgress) {
						curProgress += mRate * RATE;
						progress = curProgress;
						invalidate();
						myHandler.sendEmptyMessageDelayed(REFRESH, 50);
					} else {
						progress = goalProgress;
						invalidate();
					}

					break;
			}
		}
	};

	public double getProgress() {
		return progress;
	}

	/**
	 * 设置圆环的颜色
	 * 
	 * @param barColor
	 */
	public void setBarColor(int barColor) {
		this.color_progress = barColor;
	}

	/**
	 * 设置小圆环背景色
	 * 
	 * @param smallBgColor
	 */
	public void setSmallBgColor(int smallBgColor) {
		this.color_background = smallBgColor;
	}

	/**
	 * 是否显示小圆环背景
	 * 
	 * @param showSmallBg
	 */
	public void setShowSmallBg(boolean showSmallBg) {
		this.showProgressBackground = showSmallBg;
	}

}
