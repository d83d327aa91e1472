/*
 * Runs the setup sync screen against a StandInBand installed on the shadow adapter. AppHost.run
 * and runUntil move time until a toast or a started activity shows the outcome. The first test
 * forces the scan time-out with the band off, then lets a full sync finish and checks everything
 * stored. The other two cut a sync short, by a forced disconnection or by Back, and check that
 * nothing from the dropped session goes on. startSync binds the band and presses Start for them.
 */
package com.selmemex.itek.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.FirmwareHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Job 4: the first sync during setup, with the bound band off (scan time-out) and then on.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	@Test
	public void startTimesOutWithTheBandOffThenSyncsEverythingAndOpensTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.start();
		// dayAndNight supplies the band's records; any dated after now are skipped in the checks
		// below.
		List<HistoryHour> records = AppHost.dayAndNight();
		StandInBand band = new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		// Runs 200 ms so tasks posted while the screen was set up are done before Start.
		AppHost.run(200);

		// band off: after 10 s the scan gives up with a toast, nothing saved
		band.setOn(false);
		// With the band off, StandInBand neither advertises nor accepts a connection, so this
		// Start can only end in the scan time-out.
		sync.findViewById(R.id.button_start).performClick();
		// 13000 ms leaves room past the 10-second scan limit. After that, nothing may have
		// started, setup stays new and no sync time is saved.
		AppHost.runUntil(() -> app.getString(R.string.scan_timeout).equals(ShadowToast.getTextOfLatestToast()), 13000);
		assertNull(shadowOf(sync).getNextStartedActivity());
		assertTrue(SetupHelper.isNewStartUp(app));
		assertEquals("", SyncHelper.getSyncDatetime(app));

		// band on: the whole chain runs and the main screen opens
		band.setOn(true);
		// setOn(true) posts the advertisement again, so this Start finds the band.
		sync.findViewById(R.id.button_start).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls for.
		AppHost.runUntil(() -> (next[0] = shadowOf(sync).getNextStartedActivity()) != null, 60000);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(sync.isFinishing());
		assertEquals(app.getString(R.string.sync_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(SetupHelper.isNewStartUp(app));
		long stamped = Global.sdf_minute.parse(SyncHelper.getSyncDatetime(app)).getTime();
		// The stamp is parsed to the minute, so it must lie within two minutes of now. For
		// example, a 10:41 stamp read at 10:42:30 is 90 s off.
		assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 2 * 60 * 1000);
		// The band's link must be gone once the sync has ended.
		assertFalse(band.isConnected());

		// every past record of the band is saved, plus its screen totals and firmware
		int deviceID = BindHelper.getBindDevice(app).getDeviceID();
		Calendar now = Calendar.getInstance();
		int todaySteps = 0;
		for (HistoryHour record : records) {
			// Records later than now are skipped. Every earlier one must be stored with its steps,
			// burn and sleep move.
			if (record.getDate().after(now)) {
				continue;
			}
			HistoryHour saved = DatabaseProvider.queryHistory(app, 1, deviceID, record.getDate());
			assertNotNull(Global.sdf_minute.format(record.getDate().getTime()), saved);
			assertEquals(record.getStep(), saved.getStep());
			assertEquals(record.getBurn(), saved.getBurn());
			assertEquals(record.getSleepMove(), saved.getSleepMove());
			// Steps of today's records add up to the total expected on today's screen row, the
			// same sum StandInBand puts in its screen packet.
			if (CalendarHelper.isSameDate(record.getDate(), now)) {
				todaySteps += record.getStep();
			}
		}
		ScreenData screen = DatabaseProvider.queryScreen(app, CalendarHelper.getToday(), 1, deviceID);
		assertEquals(todaySteps, screen.getStep());
		// 80 and V1.0.2 are StandInBand's default battery and firmware.
		assertEquals(80, screen.getBattery());
		assertEquals("V1.0.2", FirmwareHelper.getFirmwareVersion(app));
		// StandInBand's hour display starts at 24 and is replaced by the third byte of each unit
		// command.
		assertEquals(24, band.getHourDisplay());

		// the main screen shows the sync
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		AppHost.run(200);
		TextView syncTime = main.findViewById(R.id.text_sync_date);
		// The label is Last_synced_at, a space, then the stored sync time.
		assertEquals(app.getString(R.string.Last_synced_at) + " " + SyncHelper.getSyncDatetime(app), syncTime.getText().toString());
	}

	/** The band goes out of range after the firmware: only the resync goes on, not the lost session's check. */
	@Test
	public void aDropBetweenTwoStepsLeavesNoStepOfTheLostSession() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.start();
		StandInBand band = AppHost.band();
		// A firmware unlike the default lets the wait below see when the firmware step has
		// finished.
		band.setFirmware("V2.0.0");
		startSync(app);
		AppHost.runUntil(() -> "V2.0.0".equals(FirmwareHelper.getFirmwareVersion(app)), 30000);
		band.setOn(false);
		// Takes the first gatt opened to the band's device.
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppHost.BAND_ADDRESS)).getBluetoothGatts().get(0);
		// Calling the gatt callback directly reaches StandInBand's Link, which clears its link and
		// passes the disconnection on to the app.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
		// The band is off, so the resync's scan ends in the time-out toast.
		AppHost.runUntil(() -> app.getString(R.string.scan_timeout).equals(ShadowToast.getTextOfLatestToast()), 13000);
		AppHost.run(3000);
		// Three more seconds give any leftover check from the lost session time to fire, yet its
		// check_data_timeout toast must never appear.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.check_data_timeout)));
	}

	/** Back during a sync goes to the Device screen and leaves no resync behind. */
	@Test
	public void backDuringASyncLeavesWithoutResyncing() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.start();
		StandInBand band = AppHost.band();
		SyncActivity sync = startSync(app);
		// Back is pressed only once the band has accepted the connection.
		AppHost.runUntil(band::isConnected, 10000);
		sync.findViewById(R.id.button_back).performClick();
		assertEquals(DeviceActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		AppHost.run(3000);
		// After 3000 ms the connection must be closed and no further activity started.
		assertFalse(band.isConnected());
		assertNull(shadowOf(sync).getNextStartedActivity());
	}

	/** The setup sync screen with Start pressed, the band in range bound. */
	private static SyncActivity startSync(Context app) {
		// The band is bound before the screen is built, so the screen finds a bound band from the
		// start.
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		AppHost.run(200);
		sync.findViewById(R.id.button_start).performClick();
		return sync;
	}
}
