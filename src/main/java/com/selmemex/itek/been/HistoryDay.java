/*
 * Holds one day's step, calorie and sleep totals for display; each setter stores its value as
 * given, with no checks and nothing derived.
 */
package com.selmemex.itek.been;

import java.util.Calendar;

/**
 * One day's totals summed from its 20-minute records; deep, light and awake are minutes.
 */
public class HistoryDay {
	/**
	 * Kept by reference, so a later change to the Calendar passed to setDate also moves this day's
	 * date.
	 */
	private Calendar date;
	private int step;
	private int burn;
	private int deep;
	private int light;
	private int awake;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getBurn() {
		return burn;
	}

	public void setBurn(int burn) {
		this.burn = burn;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getAwake() {
		return awake;
	}

	public void setAwake(int awake) {
		this.awake = awake;
	}
}
