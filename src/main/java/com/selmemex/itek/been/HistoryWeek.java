package com.selmemex.itek.been;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One week's totals from Monday, summed from its 20-minute records; deep and light count records.
 * The start times of the sleep records are kept as they are added.
 */
public class HistoryWeek {
	private Calendar date;
	private int step;
	private int burn;
	private int deep;
	private int light;
	private List<Calendar> sleepDates = new ArrayList<Calendar>();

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

	public void addSleepDate(Calendar sleepDate) {
		sleepDates.add(sleepDate);
	}
}
