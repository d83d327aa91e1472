package com.selmemex.itek.helper;

import java.util.Timer;

/**
 * Cancels timers that may not have been started yet; a null timer is left alone.
 */
public class TimerHelper {

	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
}
