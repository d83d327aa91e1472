/*
 * Holds one set of goal targets as plain ints with getters and setters that store any value
 * unchecked. Its eight fields match by name the eight goal columns of TABLE_GOAL in
 * DatabaseOpenHelper, which also has an id and a profile id that this class does not carry.
 */
package com.selmemex.itek.been;

public class Goal {
	/**
	 * A new Goal starts with every field at 0, so any target left unset reads as zero.
	 */
	private int goalStep;
	private int goalDistance;
	private int goalCalories;
	private int goalActiveHour;
	private int goalSleepMinute;
	private int goalDeepSleepMinute;

	/**
	 * goalType and goalDistanceUnit hold int codes whose allowed values this class neither defines
	 * nor checks.
	 */
	private int goalType;
	private int goalDistanceUnit;

	public int getGoalStep() {
		return goalStep;
	}

	public void setGoalStep(int goalStep) {
		this.goalStep = goalStep;
	}

	public int getGoalDistance() {
		return goalDistance;
	}

	public void setGoalDistance(int goalDistance) {
		this.goalDistance = goalDistance;
	}

	public int getGoalCalories() {
		return goalCalories;
	}

	public void setGoalCalories(int goalCalories) {
		this.goalCalories = goalCalories;
	}

	public int getGoalActiveHour() {
		return goalActiveHour;
	}

	public void setGoalActiveHour(int goalActiveHour) {
		this.goalActiveHour = goalActiveHour;
	}

	public int getGoalSleepMinute() {
		return goalSleepMinute;
	}

	public void setGoalSleepMinute(int goalSleepMinute) {
		this.goalSleepMinute = goalSleepMinute;
	}

	public int getGoalDeepSleepMinute() {
		return goalDeepSleepMinute;
	}

	public void setGoalDeepSleepMinute(int goalDeepSleepMinute) {
		this.goalDeepSleepMinute = goalDeepSleepMinute;
	}

	public int getGoalType() {
		return goalType;
	}

	public void setGoalType(int goalType) {
		this.goalType = goalType;
	}

	public int getGoalDistanceUnit() {
		return goalDistanceUnit;
	}

	public void setGoalDistanceUnit(int goalDistanceUnit) {
		this.goalDistanceUnit = goalDistanceUnit;
	}

}
