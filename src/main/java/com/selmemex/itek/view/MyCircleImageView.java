/*
 * Clips drawing in onDraw: each draw rebuilds the circle path from the current size, then saves
 * and clips the canvas, lets ImageView draw, and restores.
 */
package com.selmemex.itek.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image cropped to the largest circle centred in the view.
 */
public class MyCircleImageView extends ImageView {

	private Path path = new Path();

	public MyCircleImageView(Context context) {
		super(context);
	}

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side: a 200 by 100 view gives radius 50 centred at (100, 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring keeps the clip from applying to later drawing on the same canvas.
		canvas.restore();
	}
}
