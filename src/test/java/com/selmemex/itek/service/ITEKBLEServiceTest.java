package com.selmemex.itek.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.helper.ParserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The service against the stand-in band: scan, then connect, notify and one sync answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ITEKBLEServiceTest {

	private static final String ADDRESS = "C4:7C:8D:00:00:01";

	private final List<Intent> received = new ArrayList<Intent>();
	private Application app;
	private ITEKBLEService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		service = ((ITEKBLEService.LocalBinder) Robolectric.setupService(ITEKBLEService.class).onBind(null)).getService();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ITEKBLEService.ACTION_DEVICE_FOUND);
		filter.addAction(ITEKBLEService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ITEKBLEService.ACTION_WRITE_DESCRIPTOR_SUCCESS);
		filter.addAction(ITEKBLEService.ACTION_WRITE_CHARACTERISTIC_SUCCESS);
		filter.addAction(ITEKBLEService.ACTION_DATA_AVAILABLE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void scanFindsTheBand() {
		new StandInBand(ADDRESS, -55, new ArrayList<HistoryHour>()).install();
		service.scan(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent found = received.get(0);
		BluetoothDevice device = found.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		assertEquals(ITEKBLEService.ACTION_DEVICE_FOUND, found.getAction());
		assertEquals(ADDRESS, device.getAddress());
		assertEquals("PTG Fit Band", device.getName());
		assertEquals(-55, found.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0));
	}

	@Test
	public void syncIsAnsweredWithTheCurrentRecord() {
		Calendar slot = Calendar.getInstance();
		slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) / 20 * 20);
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);
		HistoryHour record = new HistoryHour();
		record.setDate(slot);
		record.setStep(1234);
		record.setBurn(56);
		record.setSleepMove(7);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		records.add(record);
		new StandInBand(ADDRESS, -55, records).install();

		service.connect(ADDRESS, false);
		shadowOf(Looper.getMainLooper()).idle();
		service.setNotifyTrue();
		service.sendSyncData(app);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ITEKBLEService.ACTION_GATT_SERVICES_DISCOVERED, received.get(0).getAction());
		assertEquals(ITEKBLEService.ACTION_WRITE_DESCRIPTOR_SUCCESS, received.get(1).getAction());
		assertEquals(ITEKBLEService.ACTION_WRITE_CHARACTERISTIC_SUCCESS, received.get(2).getAction());
		HistoryHour answer = ParserHelper.parserHistoryValue(received.get(3).getByteArrayExtra(ITEKBLEService.EXTRA_DATA));
		assertEquals(slot.getTimeInMillis(), answer.getDate().getTimeInMillis());
		assertEquals(1234, answer.getStep());
		assertEquals(56, answer.getBurn());
		assertEquals(7, answer.getSleepMove());
	}
}
