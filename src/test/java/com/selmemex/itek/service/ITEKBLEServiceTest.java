/*
 * Drives ITEKBLEService directly through its local binder with the Bluetooth adapter enabled, and
 * keeps the action of every broadcast it sends in the received list. The tests check the exact
 * order of those actions on failure paths. One test connects to a band that is off until the
 * platform reports a failed state change, then connects again with the band on and disconnects.
 * The other connects to a device without the band's service, and then to a band that refuses
 * notifications on its communication characteristic. The main looper is idled after each step so
 * that queued callbacks and broadcasts arrive before the asserts.
 */
package com.selmemex.itek.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.global.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's failure broadcasts; its normal path (scan, connect, notify, commands) runs in the
 * sync tests of DeviceActivityTest, SyncActivityTest and MainSyncTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ITEKBLEServiceTest {

	/**
	 * The address the StandInBand is installed under; the second test also uses a neighbouring
	 * address where no band is installed.
	 */
	private static final String ADDRESS = "C4:7C:8D:00:00:01";

	/**
	 * Filled in arrival order by the receiver registered in setUp, and compared with exact lists.
	 */
	private final List<String> received = new ArrayList<String>();
	private Application app;
	private BluetoothAdapter adapter;
	private ITEKBLEService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// onBind(null) returns the LocalBinder, whose getService gives the instance the tests call
		// directly.
		service = ((ITEKBLEService.LocalBinder) Robolectric.setupService(ITEKBLEService.class).onBind(null)).getService();

		IntentFilter filter = new IntentFilter();
		// Every action is listed, so an unexpected broadcast would show up in received and break
		// the exact-list checks.
		for (String action : new String[] { ITEKBLEService.ACTION_GATT_CONNECTED, ITEKBLEService.ACTION_GATT_CONNECTED_FAIL,
				ITEKBLEService.ACTION_GATT_DISCONNECTED, ITEKBLEService.ACTION_GATT_SERVICES_DISCOVERED,
				ITEKBLEService.ACTION_GATT_SERVICES_DISCOVER_FAIL, ITEKBLEService.ACTION_WRITE_DESCRIPTOR_SUCCESS,
				ITEKBLEService.ACTION_WRITE_DESCRIPTOR_FAIL, ITEKBLEService.ACTION_WRITE_CHARACTERISTIC_SUCCESS,
				ITEKBLEService.ACTION_WRITE_CHARACTERISTIC_FAIL, ITEKBLEService.ACTION_DATA_AVAILABLE }) {
			filter.addAction(action);
		}
		// Registered as not exported, so only broadcasts sent within the app reach it.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void aConnectThatNeverComesUpFailsButALiveLinkThatDropsIsADisconnection() {
		StandInBand band = new StandInBand(ADDRESS, -55, new ArrayList<HistoryHour>()).install();
		// With the band off, nothing answers the connect.
		band.setOn(false);
		service.connect(ADDRESS, false);
		service.sendSyncData(app);
		idle();
		assertTrue(received.isEmpty()); // nothing answers and the command is dropped
		assertEquals(BluetoothProfile.STATE_CONNECTING, service.getConnectionState());

		// the platform gives up on the connection
		BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
		// The callback is driven by hand with status 133 and the disconnected state, as if the
		// platform had given up before the link came up.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		assertEquals(list(ITEKBLEService.ACTION_GATT_CONNECTED_FAIL), received);
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.getConnectionState());
		// The service closes the GATT of the failed attempt.
		assertTrue(shadowOf(gatt).isClosed());

		// with the band on the link comes up, and its end is a disconnection
		received.clear();
		band.setOn(true);
		service.connect(ADDRESS, false);
		idle();
		// With the band on, connection and service discovery arrive in that order.
		assertEquals(list(ITEKBLEService.ACTION_GATT_CONNECTED, ITEKBLEService.ACTION_GATT_SERVICES_DISCOVERED), received);
		service.disconnect();
		idle();
		// Index 2 is the third broadcast, after the two from connecting.
		assertEquals(ITEKBLEService.ACTION_GATT_DISCONNECTED, received.get(2));
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.getConnectionState());
	}

	@Test
	public void aDeviceWithoutTheBandServiceOrRefusingNotificationsFails() {
		// a device in range that is not a band: connected, but its services are not the band's
		String other = "C4:7C:8D:00:00:02";
		// No band is installed at this address, so notifyConnection raises the connection by hand.
		service.connect(other, false);
		BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(other)).getBluetoothGatts().get(0);
		shadowOf(gatt).notifyConnection(other);
		idle();
		assertEquals(list(ITEKBLEService.ACTION_GATT_CONNECTED, ITEKBLEService.ACTION_GATT_SERVICES_DISCOVER_FAIL), received);

		// the band, when it refuses notifications on its communication characteristic
		received.clear();
		new StandInBand(ADDRESS, -55, new ArrayList<HistoryHour>()).install();
		service.connect(ADDRESS, false);
		idle();
		BluetoothGatt bandGatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
		// Notifications on the communication characteristic are refused before setNotifyTrue asks
		// for them.
		shadowOf(bandGatt).disallowCharacteristicNotification(
				bandGatt.getService(Global.UUID_SERVICE).getCharacteristic(Global.UUID_CHARACTERISTIC_COMMUNICATION));
		service.setNotifyTrue();
		idle();
		// Only the last broadcast is checked, because the connect before it adds its own; no bytes
		// may have been written to the band.
		assertEquals(ITEKBLEService.ACTION_WRITE_DESCRIPTOR_FAIL, received.get(received.size() - 1));
		assertNull(shadowOf(bandGatt).getLatestWrittenBytes());
	}

	/**
	 * Builds an ArrayList so that assertEquals compares it element by element with received.
	 */
	private static List<String> list(String... actions) {
		List<String> list = new ArrayList<String>();
		for (String action : actions) {
			list.add(action);
		}
		return list;
	}

	/**
	 * Runs the tasks queued on the main looper, including the broadcasts the service has sent.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
