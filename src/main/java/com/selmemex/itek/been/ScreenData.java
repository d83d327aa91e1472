package com.selmemex.itek.been;

import java.util.Calendar;

/**
 * The totals the band shows on its screen for one day, with its battery level.
 */
public class ScreenData {
	private Calendar date;
	private int step;
	private int calories;
	private int battery;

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

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
}
