/*
 * Checks the Device screen's binding rules under Robolectric. Bands advertise on the shadow
 * Bluetooth adapter, either through StandInBand or through advertise, which calls every registered
 * LE scan callback directly. Each test moves the main looper's clock with idle so scans and
 * advertisements run, then reads rows through views made by the list adapter. The cases are
 * binding during setup, unbinding and rebinding from Settings, Bluetooth switched off, and a phone
 * without Bluetooth.
 */
package com.selmemex.itek.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.Band;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.list.SettingsActivity;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.pro_fit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 3: bind or unbind a band on the Device screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

	private Context app;
	/**
	 * Fetched from the BluetoothManager service the same way StandInBand.install does, so
	 * advertise and the scan-callback checks see the same shadow adapter.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.start();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Test
	public void setupListsBandsStrongestFirstAndATapBindsOnToSync() {
		AppHost.band(); // PTG Fit Band, -50
		ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
		DeviceActivity device = controller.get();
		// StandInBand posts its advertisement at once and then every 1000 ms while not connected,
		// so one second lets the scan hear it before the reports below.
		idle(1);
		advertise("0A:00:00:00:00:01", "wb013 band", -60);
		advertise("0A:00:00:00:00:02", "ad132", -80);
		// The Phone entry at -30 is the strongest signal, yet the count of three shows it is left
		// out. The remaining rows are ordered -50, -60, -80, strongest first.
		advertise("0A:00:00:00:00:03", "Phone", -30);

		ListView list = device.findViewById(R.id.list_device);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(StandInBand.NAME, shownName(list, 0));
		assertEquals("wb013 band", shownName(list, 1));
		assertEquals("ad132", shownName(list, 2));

		// a tap binds and, during setup, goes on to Sync
		list.performItemClick(null, 0, 0);
		// Row 0 is the band at -50, so the tap must save AppHost.BAND_ADDRESS as the bound device.
		assertEquals(AppHost.BAND_ADDRESS, BindHelper.getBindDevice(app).getAddress());
		Intent next = shadowOf(device).getNextStartedActivity();
		assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(device.isFinishing());
		// No LE scan callback may stay registered once the screen has left for Sync.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The first screen is paused, stopped and destroyed before a new one is built from the
		// intent that Sync's Back starts.
		controller.pause().stop().destroy();

		// Sync's Back returns here: the bound band is listed first, locked; another band's tap does nothing
		ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class, next).setup();
		sync.get().findViewById(R.id.button_back).performClick();
		Intent back = shadowOf(sync.get()).getNextStartedActivity();
		sync.pause().stop().destroy();
		device = Robolectric.buildActivity(DeviceActivity.class, back).setup().get();
		idle(1);
		// At -40 the other band now has the stronger signal than the bound one at -50, yet row 0
		// stays the bound band, so binding outranks signal strength in the order.
		advertise("0A:00:00:00:00:01", "wb013 band", -40);
		list = device.findViewById(R.id.list_device);
		assertEquals(StandInBand.NAME, shownName(list, 0));
		assertEquals(R.drawable.image_lock_locked, lockShown(list, 0));
		assertEquals(R.drawable.image_lock_unlock, lockShown(list, 1));
		// While a band is bound, tapping another row changes neither the binding nor the screen.
		list.performItemClick(null, 1, 0);
		assertEquals(AppHost.BAND_ADDRESS, BindHelper.getBindDevice(app).getAddress());
		assertNull(shadowOf(device).getNextStartedActivity());
	}

	/**
	 * After setup (from Settings): a tap on the bound band unbinds it, Back then shows the notice,
	 * and binding another band returns to the main screen, whose sync must fetch the new band's
	 * last 72 hours.
	 */
	@Test
	public void afterSetupATapUnbindsBackShowsTheNoticeAndBindingAnotherSyncsIt() {
		// A start-up state of false means setup is over, so the final bind must lead to the main
		// screen instead of Sync.
		SetupHelper.saveNewStartUPState(app, false);
		AppHost.band();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		// A current sync time is stored first so that the unbind can be seen clearing it to an
		// empty string.
		SyncHelper.saveSyncDatetime(app, Global.sdf_minute.format(Calendar.getInstance().getTime()));
		Calendar dayAgo = AppHost.slot(Calendar.getInstance());
		// A record 30 hours before the current slot lies outside one day but inside 72 hours, so
		// it shows whether the older hours are fetched.
		dayAgo.add(Calendar.HOUR_OF_DAY, -30);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		// Only the 777 steps of this record are checked afterwards.
		records.add(AppHost.record(dayAgo, 777, 30, 255));
		String other = "C4:7C:8D:6A:01:09";
		// The second band advertises at -60, weaker than the bound band, so it is listed second.
		new StandInBand(other, -60, records).install();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_device).performClick();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		idle(1);
		ListView list = device.findViewById(R.id.list_device);
		assertEquals(AppHost.BAND_ADDRESS, ((Band) list.getAdapter().getItem(0)).getAddress());
		assertEquals(other, ((Band) list.getAdapter().getItem(1)).getAddress());

		// A tap on the bound row unbinds it and starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(BindHelper.getBindDevice(app));
		assertEquals(R.drawable.image_lock_unlock, lockShown(list, 0));
		// Captured straight after the unbind, before the main screen's sync runs.
		String syncTimeAfterUnbind = SyncHelper.getSyncDatetime(app);

		// With nothing bound, Back must keep the screen open and show the no_bound message.
		device.onBackPressed();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getString(R.string.no_bound), shadowOf(notice).getMessage().toString());
		assertFalse(device.isFinishing());

		list.performItemClick(null, 1, 0);
		assertEquals(other, BindHelper.getBindDevice(app).getAddress());
		Intent main = shadowOf(device).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The intent must carry KEY_ACTIVITY 0 and FLAG_ACTIVITY_CLEAR_TOP, and Settings below it
		// must finish too.
		assertEquals(0, main.getIntExtra(Global.KEY_ACTIVITY, -1));
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(device.isFinishing());
		assertTrue(settings.isFinishing());

		Robolectric.buildActivity(MainActivity.class, main).setup();
		String finish = app.getString(R.string.sync_finish);
		// Waits up to 60000 ms of driven time for the sync_finish toast before reading storage.
		AppHost.runUntil(() -> finish.equals(ShadowToast.getTextOfLatestToast()), 60000);
		assertEquals("unbinding kept the old band's last sync time", "", syncTimeAfterUnbind);
		// Looked up by the newly bound band's device id and the slot 30 hours back.
		HistoryHour saved = DatabaseProvider.queryHistory(app, 1, BindHelper.getBindDevice(app).getDeviceID(), dayAgo);
		assertNotNull("the new band's record of 30 hours ago was not fetched", saved);
		assertEquals(777, saved.getStep());
	}

	@Test
	public void bluetoothOffAsksTheSystemToEnableItThenRescansOnOk() {
		// The adapter is disabled before the screen exists, so the screen must ask for Bluetooth
		// instead of scanning.
		shadowOf(adapter).setEnabled(false);
		AppHost.band();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		idle(2);

		Intent request = shadowOf(device).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		ListView list = device.findViewById(R.id.list_device);
		assertEquals(0, list.getAdapter().getCount());

		// refused: a toast, still no scan
		shadowOf(device).receiveResult(request, Activity.RESULT_CANCELED, null);
		idle(2);
		assertEquals(app.getString(R.string.enable_bluetooth), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());

		// accepted: the scan starts again and finds the band
		shadowOf(adapter).setEnabled(true);
		// The adapter is enabled before OK arrives, so the scan that follows can find the band.
		shadowOf(device).receiveResult(request, Activity.RESULT_OK, null);
		// Two seconds cover StandInBand's 1000 ms advertising period.
		idle(2);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(StandInBand.NAME, shownName(list, 0));
	}

	@Test
	public void aPhoneWithoutBluetoothOpensTheScreenWithNoScan() {
		// With Bluetooth reported unsupported, no enable request may be started and the list stays
		// empty.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		idle(2);
		assertNull(shadowOf(device).getNextStartedActivityForResult());
		assertEquals(0, ((ListView) device.findViewById(R.id.list_device)).getAdapter().getCount());
	}

	/** Reports an advertisement of another device to every running scan. */
	private void advertise(String address, String name, int rssi) {
		// The address becomes a remote device on the shared adapter and gets the given name, then
		// goes to each callback with an empty scan record.
		BluetoothDevice other = adapter.getRemoteDevice(address);
		shadowOf(other).setName(name);
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(other, rssi, new byte[0]);
		}
		// idle(0) runs the tasks already due on the main looper without moving its clock.
		idle(0);
	}

	private static android.view.View row(ListView list, int position) {
		// A fresh view from the adapter lets rows be read even though the ListView has not laid
		// them out.
		return list.getAdapter().getView(position, null, list);
	}

	private static int lockShown(ListView list, int position) {
		// Gives the drawable resource the lock image was created from, to compare with
		// image_lock_locked or image_lock_unlock.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.image_lock)).getDrawable()).getCreatedFromResId();
	}

	private static String shownName(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.text_name)).getText().toString();
	}

	private static void idle(int seconds) {
		// Moving the main looper's clock runs every task due in that span, such as StandInBand's
		// repeating advertisement.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
