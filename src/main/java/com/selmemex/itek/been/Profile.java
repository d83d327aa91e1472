/*
 * Carries one user profile between the profile table and the screens that read it; each setter
 * stores its value as given, so units and codes are neither converted nor checked here.
 */
package com.selmemex.itek.been;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * The user's profile; the fields match the TABLE_PROFILE columns. Height is centimetres with
 * heightUnit 0 or inches with 1, weight kilograms with weightUnit 0 or pounds with 1, gender 0
 * male and 1 female, timeDisplay 12 or 11 (24-hour).
 */
public class Profile {
	/**
	 * Row id of the profile; the service reads the profile whose id is Global.VALUE_PROFILE_ID.
	 */
	private int ID;
	private Bitmap profileImage;
	private String name;
	/**
	 * Kept by reference, so a later change to the Calendar passed to setBirth also changes the
	 * stored birth date.
	 */
	private Calendar birth;
	/**
	 * Means nothing without heightUnit: 170 with unit 0 is 170 cm, while 70 with unit 1 is 70
	 * inches, and setHeightUnit alone leaves this number unchanged.
	 */
	private int height;
	private int heightUnit;
	private int weight;
	private int weightUnit;
	private int gender;
	/**
	 * ITEKBLEService sends 12 to the band when this equals Global.TYPE_TIME_DISPLAY_12, and 24 for
	 * any other value.
	 */
	private int timeDisplay;
	private String language;
	private int stride;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public Bitmap getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(Bitmap profileImage) {
		this.profileImage = profileImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getBirth() {
		return birth;
	}

	public void setBirth(Calendar birth) {
		this.birth = birth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(int heightUnit) {
		this.heightUnit = heightUnit;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getTimeDisplay() {
		return timeDisplay;
	}

	public void setTimeDisplay(int timeDisplay) {
		this.timeDisplay = timeDisplay;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getStride() {
		return stride;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}
}
