package com.selmemex.itek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.service.ITEKBLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the phone gives the app under Robolectric: Bluetooth on, ITEKBLEService bound as the
 * system would bind it, and a main looper that moves along with real time (the app's Timers).
 */
public class AppHost {

	public static final String BAND_ADDRESS = "C4:7C:8D:6A:01:02";

	/** Turns Bluetooth on and lets bindService hand out one running ITEKBLEService. */
	public static ITEKBLEService start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		ITEKBLEService.LocalBinder binder = (ITEKBLEService.LocalBinder) Robolectric.setupService(ITEKBLEService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ITEKBLEService.class), binder);
		return binder.getService();
	}

	/** The stand-in band in range, holding a day of steps and a night of sleep. */
	public static StandInBand band() {
		return new StandInBand(BAND_ADDRESS, -50, dayAndNight()).install();
	}

	/** The last 24 hours: 100 steps and 5 kcal a slot from 08:00 to 23:00, sleep from 23:00 to 07:00. */
	public static List<HistoryHour> dayAndNight() {
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		Calendar now = Calendar.getInstance();
		Calendar slot = slot(now);
		slot.add(Calendar.HOUR_OF_DAY, -24);
		while (!slot.after(now)) {
			int hour = slot.get(Calendar.HOUR_OF_DAY);
			if (hour >= 8 && hour < 23) {
				records.add(record(slot, 100, 5, 255));
			} else if (hour != 7) {
				// deep sleep in the first hours, then light
				records.add(record(slot, 0, 0, hour == 23 || hour < 2 ? 5 : 20));
			}
			slot.add(Calendar.MINUTE, 20);
		}
		return records;
	}

	public static HistoryHour record(Calendar date, int step, int burn, int sleepMove) {
		HistoryHour record = new HistoryHour();
		record.setDate((Calendar) date.clone());
		record.setStep(step);
		record.setBurn(burn);
		record.setSleepMove(sleepMove);
		return record;
	}

	/** The start of the 20-minute slot holding the given time. */
	public static Calendar slot(Calendar time) {
		Calendar slot = (Calendar) time.clone();
		slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) / 20 * 20);
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);
		return slot;
	}

	/** Lets real time and the main looper run together until done, or fails after the limit. */
	public static void runUntil(BooleanSupplier done, long limitMillis) {
		long end = System.currentTimeMillis() + limitMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not done within " + limitMillis + " ms");
			}
			run(50);
		}
	}

	/** Lets real time and the main looper run together for the given time. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		} while (System.currentTimeMillis() < end);
	}
}
