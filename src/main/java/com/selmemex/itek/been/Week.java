/*
 * Holds two Calendar bounds, stored and returned as the same references, so changing a passed
 * Calendar later changes the Week.
 */
package com.selmemex.itek.been;

import java.util.Calendar;

public class Week {
	private Calendar monday;
	private Calendar nextMonday;

	public Calendar getMonday() {
		return monday;
	}

	public void setMonday(Calendar monday) {
		this.monday = monday;
	}

	public Calendar getNextMonday() {
		return nextMonday;
	}

	public void setNextMonday(Calendar nextMonday) {
		this.nextMonday = nextMonday;
	}
}
