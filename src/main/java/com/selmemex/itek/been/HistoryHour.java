package com.selmemex.itek.been;

import java.util.Calendar;

/**
 * One stored 20-minute record: its start time, steps, calories burned and sleep movement count.
 */
public class HistoryHour {
	private Calendar date;
	private int step;
	private int burn;
	private int sleepMove;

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

	public int getSleepMove() {
		return sleepMove;
	}

	public void setSleepMove(int sleepMove) {
		this.sleepMove = sleepMove;
	}
}
