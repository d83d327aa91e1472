/*
 * Tests MainActivity's sync from the main screen against a StandInBand and the app's database.
 * Each case seeds stored history and the last sync stamp, builds the activity, and then runs time
 * with awaitSyncFinish until the sync-finished toast appears. The cases cover refreshing both
 * pages and clearing today after a power-loss mark, fetching a partly filled hour again from
 * storage and over a connection left open, a single receiver after pause and resume, and the last
 * sync stamp under the 12-hour display. saveProfile, awaitSyncFinish, waitOutBusyMinute and page
 * are shared with MainMenuTest.
 */
package com.selmemex.itek.main;

import static com.selmemex.itek.main.ActivityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.adapter.FragmentAdapter;
import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.service.ITEKBLEService;
import com.selmemex.itek.view.MyViewPager;
import com.selmemex.pro_fit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 5: the sync from the main screen, after setup (the way in from Device after binding is in
 * DeviceActivityTest). MainActivity is never destroyed here (its
 * onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class MainSyncTest {

	/**
	 * Application context, set in setUp before each test; every helper call writes through it.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.start();
		SetupHelper.saveNewStartUPState(app, false);
	}

	@Test
	public void syncRefreshesBothPagesAndAPowerLossMarkClearsToday() {
		Calendar now = Calendar.getInstance();
		// slot is moved back 20 minutes after each record, which gives three back-to-back slots
		// ending at the current one.
		Calendar slot = AppHost.slot(now);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		records.add(AppHost.record(slot, 250, 12, 255));
		slot.add(Calendar.MINUTE, -20);
		records.add(AppHost.record(slot, 150, 8, 255));
		slot.add(Calendar.MINUTE, -20);
		// The oldest slot has no steps and move 5, which the totals below count as 20 minutes of
		// deep sleep.
		records.add(AppHost.record(slot, 0, 0, 5));
		StandInBand band = new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		// The device ID assigned when the band was bound keys every stored row, and the queries at
		// the end use it.
		int deviceID = BindHelper.getBindDevice(app).getDeviceID();
		// what an earlier sync left: yesterday's record, stamped an hour ago
		Calendar yesterday = CalendarHelper.minADay(AppHost.slot(now));
		// Yesterday's 3000-step row for profile 1 must still be there after today is cleared at
		// the end.
		SyncHelper.saveHistoryHour(app, AppHost.record(yesterday, 3000, 90, 255), 1, deviceID);
		Calendar hourAgo = (Calendar) now.clone();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		String lastSync = Global.sdf_minute.format(hourAgo.getTime());
		SyncHelper.saveSyncDatetime(app, lastSync);

		// Only records dated today count, because slots 20 and 40 minutes back fall on yesterday
		// just after midnight. Near noon this gives steps 250 + 150 + 0 = 400, deep 20 from the
		// move-5 slot and awake 40 from the two slots with steps.
		int steps = 0;
		int deep = 0;
		int awake = 0;
		for (HistoryHour record : records) {
			if (CalendarHelper.isSameDate(record.getDate(), now)) {
				steps += record.getStep();
				deep += record.getSleepMove() == 5 ? 20 : 0;
				awake += record.getStep() > 0 ? 20 : 0;
			}
		}

		// KEY_ACTIVITY 0 opens the activity page. The launch starts a sync of its own, but until
		// it has run the pages show what storage held: no steps today and the stamp from an hour
		// ago.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Global.KEY_ACTIVITY, 0)).setup().get();
		View activityPage = page(main, 0);
		View sleepPage = page(main, 1);
		assertEquals("0", text(activityPage, R.id.text_value_middle));
		assertEquals(lastSyncShown(lastSync), text(sleepPage, R.id.text_sync_date));

		awaitSyncFinish(0);
		String stamped = SyncHelper.getSyncDatetime(app);
		// A new stamp shows the sync ended normally, and both pages must show it.
		assertNotEquals(lastSync, stamped);
		assertEquals(lastSyncShown(stamped), text(activityPage, R.id.text_sync_date));
		assertEquals(lastSyncShown(stamped), text(sleepPage, R.id.text_sync_date));
		assertEquals(String.valueOf(steps), text(activityPage, R.id.text_value_middle));
		// Sleep times read hours:minutes, so 20 minutes reads 00:20.
		assertEquals(String.format("00:%02d", deep), text(sleepPage, R.id.text_value_deep));
		assertEquals(String.format("00:%02d", awake), text(sleepPage, R.id.text_value_awake));

		// the band lost power: its mark clears today's history, yesterday's stays
		band.setPowerLost(true);
		// Toasts are counted before the click, so the wait needs a new sync-finished toast rather
		// than the one the first sync left.
		int toasts = ShadowToast.shownToastCount();
		waitOutBusyMinute();
		activityPage.findViewById(R.id.button_sync).performClick();
		awaitSyncFinish(toasts);
		// For this device, today's history rows and today's screen data are gone, while
		// yesterday's row keeps its 3000 steps.
		assertEquals(0, DatabaseProvider.queryHistorys(app, 1, deviceID, CalendarHelper.getToday(), CalendarHelper.addADay(CalendarHelper.getToday())).size());
		assertNull(DatabaseProvider.queryScreen(app, CalendarHelper.getToday(), 1, deviceID));
		assertEquals(3000, DatabaseProvider.queryHistory(app, 1, deviceID, yesterday).getStep());
		assertEquals("0", text(activityPage, R.id.text_value_middle));
		assertEquals("00:00", text(sleepPage, R.id.text_value_awake));
	}

	/**
	 * The hour of the newest stored record was only partly over at the last sync: it is fetched
	 * again, so its later steps are not lost.
	 */
	@Test
	public void syncFetchesAgainTheHourOfTheNewestStoredRecord() {
		// The last sync was at minute 25 of the previous hour. The band now has 100, 300 and 200
		// steps for :00, :20 and :40, while storage kept 100, 10 and 0 from that moment.
		Calendar lastSync = Calendar.getInstance();
		lastSync.add(Calendar.HOUR_OF_DAY, -1);
		lastSync.set(Calendar.MINUTE, 25);
		// setHourFormat gives the top of that hour, and the three slots are :00, :20 and :40.
		Calendar hour = CalendarHelper.setHourFormat((Calendar) lastSync.clone());
		Calendar twenty = CalendarHelper.addXMinute(hour, 20);
		Calendar forty = CalendarHelper.addXMinute(hour, 40);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		records.add(AppHost.record(hour, 100, 5, 255));
		records.add(AppHost.record(twenty, 300, 15, 255));
		records.add(AppHost.record(forty, 200, 10, 255));
		new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		int deviceID = BindHelper.getBindDevice(app).getDeviceID();
		// what the sync at :25 left: the hour's slots as they were then
		SyncHelper.saveHistoryHour(app, AppHost.record(hour, 100, 5, 255), 1, deviceID);
		SyncHelper.saveHistoryHour(app, AppHost.record(twenty, 10, 1, 255), 1, deviceID);
		SyncHelper.saveHistoryHour(app, AppHost.record(forty, 0, 0, 255), 1, deviceID);
		SyncHelper.saveSyncDatetime(app, Global.sdf_minute.format(lastSync.getTime()));

		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Global.KEY_ACTIVITY, 0)).setup();
		// Fetching from :25 itself would skip the :20 slot and leave its stored 10 steps, so the
		// sync must start at the top of the hour.
		awaitSyncFinish(0);
		assertEquals("the rest of the last sync's hour was not fetched", 300, DatabaseProvider.queryHistory(app, 1, deviceID, twenty).getStep());
		assertEquals(200, DatabaseProvider.queryHistory(app, 1, deviceID, forty).getStep());
	}

	/** A second sync over the connection the first left open fetches again the hour that was filling. */
	@Test
	public void aSyncOverTheOpenConnectionFetchesAgainTheHourThatWasFilling() {
		// A record in the current hour, which the band is still filling.
		HistoryHour filling = AppHost.record(CalendarHelper.setHourFormat(Calendar.getInstance()), 129, 6, 255);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		records.add(filling);
		StandInBand band = new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		int deviceID = BindHelper.getBindDevice(app).getDeviceID();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Global.KEY_ACTIVITY, 0)).setup().get();
		awaitSyncFinish(0);
		assertEquals(129, DatabaseProvider.queryHistory(app, 1, deviceID, filling.getDate()).getStep());
		// The first sync leaves the link up, and the second sync runs over it.
		assertTrue(band.isConnected());

		// The record now reads 377 steps, and the second sync must replace the 129 stored for that
		// hour.
		filling.setStep(377);
		int toasts = ShadowToast.shownToastCount();
		waitOutBusyMinute();
		page(main, 0).findViewById(R.id.button_sync).performClick();
		awaitSyncFinish(toasts);
		assertEquals(377, DatabaseProvider.queryHistory(app, 1, deviceID, filling.getDate()).getStep());
	}

	/** A pause without a stop, as under the Bluetooth prompt, leaves one receiver for each broadcast of the band. */
	@Test
	public void aPauseWithoutStopLeavesOneReceiver() {
		// pause() and resume() without stop(), which must not register the band's receivers a
		// second time.
		Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
		Intent connected = new Intent(ITEKBLEService.ACTION_GATT_CONNECTED);
		// One receiver matches the connected broadcast; a second registration on resume would make
		// this 2.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connected).size());
	}

	/**
	 * With the 12-hour display the last sync time is still read as the time it was stamped.
	 */
	@Test
	public void syncWithTwelveHourDisplayFetchesFromTheLastSync() {
		saveProfile(Global.TYPE_TIME_DISPLAY_12);
		// If the stamp were read as 12:30, the 05:00 record would fall before it and not be
		// fetched, and the asserts below catch that.
		Calendar lastSync = CalendarHelper.setDayFormat(CalendarHelper.minADay(Calendar.getInstance()));
		lastSync.set(Calendar.MINUTE, 30); // yesterday 00:30
		SyncHelper.saveSyncDatetime(app, Global.sdf_minute.format(lastSync.getTime()));
		Calendar early = (Calendar) lastSync.clone();
		early.set(Calendar.HOUR_OF_DAY, 5);
		early.set(Calendar.MINUTE, 0); // yesterday 05:00, after the last sync
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		records.add(AppHost.record(early, 555, 20, 255));
		new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);

		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Global.KEY_ACTIVITY, 0)).setup();
		awaitSyncFinish(0);
		HistoryHour saved = DatabaseProvider.queryHistory(app, 1, BindHelper.getBindDevice(app).getDeviceID(), early);
		assertNotNull("yesterday 05:00 was not fetched after a sync at 00:30", saved);
		assertEquals(555, saved.getStep());
	}

	/** Stores profile 1, named Ann, with the given hour display. */
	static void saveProfile(int timeDisplay) {
		// Only the fields set here are stored, and the tests read its name and time display.
		Profile profile = new Profile();
		profile.setName("Ann");
		profile.setLanguage("en");
		profile.setBirth(Calendar.getInstance());
		profile.setHeight(170);
		profile.setWeight(60);
		profile.setStride(66);
		profile.setTimeDisplay(timeDisplay);
		DatabaseProvider.insertProfile(RuntimeEnvironment.getApplication(), profile);
	}

	/** Runs until a "sync finished" toast follows the given number of toasts. */
	static void awaitSyncFinish(int toastsBefore) {
		// Both conditions are needed: the count rules out a toast shown before the call, and the
		// text rules out any other toast. The wait stops after 60000 ms.
		String finish = RuntimeEnvironment.getApplication().getString(R.string.sync_finish);
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > toastsBefore && finish.equals(ShadowToast.getTextOfLatestToast()), 60000);
	}

	/** onClickSync waits 30 s in minutes 19, 39 and 59: start outside them. */
	static void waitOutBusyMinute() {
		// Minutes 19, 39 and 59 are exactly those with minute % 20 == 19. Each pass runs 1000 ms
		// and reads the clock again, so the loop ends once the minute changes.
		while (Calendar.getInstance().get(Calendar.MINUTE) % 20 == 19) {
			AppHost.run(1000);
		}
	}

	/** The view of the page at the index: 0 activity, 1 sleep. */
	static View page(MainActivity main, int index) {
		// Index 0 is the activity page and index 1 the sleep page; the view exists only after
		// setup has created the fragment.
		MyViewPager pager = main.findViewById(R.id.viewpager);
		return ((FragmentAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/**
	 * With English resources this is "Last synced at " followed by the stamp, as SleepFragmentTest
	 * checks word for word.
	 */
	private String lastSyncShown(String time) {
		return app.getString(R.string.Last_synced_at) + " " + time;
	}
}
