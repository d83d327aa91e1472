/*
 * Counts a TextView's number up from a start value to a target. It takes about 120 equal steps,
 * posted every 50 ms through a Handler, and shows each value rounded to a whole number and
 * followed by the unit string.
 */
package com.selmemex.itek.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MagicTextView extends TextView {
	private static final int REFRESH = 1;
	private double mCurValue;
	private double mGoalValue;
	private double mRate;
	private String mUnit = "";
	private double rate = 1;
	DecimalFormat fnum = new  DecimalFormat("0");
	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setValue(int curValue, int value) {
		mCurValue = curValue;
		mGoalValue = value;
		// For example, 0 to 600 gives 5 per step. Clearing pending refreshes lets a new value
		// replace a count that is still running.
		mRate = ((double) value - curValue) / (120);
		mHandler.removeMessages(REFRESH);
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	public void setUnit(String unit) {
		mUnit = unit;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case REFRESH:
					if (mCurValue * rate < mGoalValue) {
						double tempValue = mCurValue;
						// The value is shown before it is advanced, so the first frame shows the
						// start value. The loop ends by showing mGoalValue exactly, and does so at
						// once when the goal is not above the start.
						setText(fnum.format(tempValue) + mUnit);
						mCurValue += mRate * rate;
						mHandler.sendEmptyMessageDelayed(REFRESH, 50);
					} else {
						setText(fnum.format(mGoalValue)  + mUnit);
					}
					break;
			}
		}
	};
}
