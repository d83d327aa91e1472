package com.selmemex.itek.helper;

import kankan.wheel.widget.WheelView;

/**
 * Positions picker wheels.
 */
public class WheelHelper {

	/**
	 * Moves the wheel to the first entry of array equal to value. When no entry matches, the wheel
	 * stays where it is.
	 */
	public static void setWheelCurrentItem(String value, String[] array, WheelView wheel) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				wheel.setCurrentItem(i);
				return;
			}
		}
	}
}
