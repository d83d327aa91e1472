package com.selmemex.itek.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.ParserHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A stand-in for the real fitness band, for tests and the start under Robolectric only; it is
 * never built into the app.
 *
 * It advertises as "PTG Fit Band" every second of the main looper's clock while it is on and not
 * connected, accepts the GATT connection (service 0xfff0, communication characteristic 0xfff1 with
 * its 0x2902 descriptor), and answers each command the app writes with packets in the layout of
 * ParserHelper, computed from its state: the 20-minute records it was given, today's totals from
 * them, its battery, its firmware text and its power-loss flag. Answers are posted to the main
 * looper, so they arrive after the write's own callback, and only while notifications are on.
 *
 * Use: new StandInBand(address, rssi, records).install(); then drive the main looper with
 * shadowOf(getMainLooper()).idleFor(..) (the app's Timers also need real time to pass).
 */
public class StandInBand {

	public static final String NAME = Global.DEVICE_NAME_PTG;
	private static final long ADVERTISE_INTERVAL = 1000;

	private final String address;
	private final int rssi;
	/** 20-minute records, each dated at its slot start (minute 0, 20 or 40, no seconds) */
	private final List<HistoryHour> records;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private boolean on = true;
	private int battery = 80;
	private String firmware = "V1.0.2";
	private boolean powerLost = false;
	/** the band's clock minus the phone's, set by the sync command */
	private long clockOffset = 0;
	private byte notifyType = Global.TYPE_NOTIFY_OFF;
	private int unit = Global.TYPE_UNIT_METRIC;
	private int hourDisplay = 24;

	/** the live connection, null when none */
	private Link link;

	/**
	 * @param records read again at each command, so records added later are answered too
	 */
	public StandInBand(String address, int rssi, List<HistoryHour> records) {
		this.address = address;
		this.rssi = rssi;
		this.records = records;
	}

	/**
	 * Puts the band in range of the phone's adapter and starts advertising.
	 */
	public StandInBand install() {
		Context context = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		setOn(true);
		return this;
	}

	/**
	 * Off: no advertisement and no new connection (for the scan time-out).
	 */
	public void setOn(boolean on) {
		this.on = on;
		handler.removeCallbacks(advertise);
		if (on) {
			handler.post(advertise);
		}
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	/**
	 * Marks that the band lost power; reported in the answer to the next sync, which sets the
	 * clock again and clears the mark.
	 */
	public void setPowerLost(boolean powerLost) {
		this.powerLost = powerLost;
	}

	/**
	 * Pushes a screen packet with today's totals, as the band does in notify type 1.
	 */
	public void pushScreen() {
		if (notifyType == Global.TYPE_NOTIFY_ON) {
			send(screenPacket());
		}
	}

	public boolean isConnected() {
		return link != null;
	}

	public byte getNotifyType() {
		return notifyType;
	}

	/** the distance unit last sent by the app: 0 metric, 1 US */
	public int getUnit() {
		return unit;
	}

	/** the hour display last sent by the app: 12 or 24 */
	public int getHourDisplay() {
		return hourDisplay;
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (link == null) {
				for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
					callback.onLeScan(device, rssi, advertisement());
				}
			}
			handler.postDelayed(this, ADVERTISE_INTERVAL);
		}
	};

	/** flags, then the complete local name */
	private static byte[] advertisement() {
		byte[] name = NAME.getBytes();
		byte[] record = new byte[5 + name.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (name.length + 1);
		record[4] = 0x09;
		System.arraycopy(name, 0, record, 5, name.length);
		return record;
	}

	/**
	 * Runs inside connectGatt: offers the band's service and takes the app's callback over, then
	 * reports the connection from the main looper.
	 */
	private void accept(BluetoothGatt gatt) {
		if (!on) {
			return;
		}
		BluetoothGattService service = new BluetoothGattService(Global.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic communication = new BluetoothGattCharacteristic(Global.UUID_CHARACTERISTIC_COMMUNICATION,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		communication.addDescriptor(new BluetoothGattDescriptor(Global.UUID_DESCRIPTOR_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(communication);

		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(communication);
		shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), communication));
		handler.post(() -> shadow.notifyConnection(address));
	}

	/**
	 * Stands between the phone's gatt and the app's callback: passes every callback on, and after
	 * a characteristic write answers the command.
	 */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic communication;
		boolean notifying = false;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic communication) {
			this.gatt = gatt;
			this.app = app;
			this.communication = communication;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			link = newState == BluetoothProfile.STATE_CONNECTED ? this : null;
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicWrite(gatt, characteristic, status);
			answer(shadowOf(gatt).getLatestWrittenBytes());
		}
	}

	private void answer(byte[] command) {
		switch (command[0]) {
		case ParserHelper.CMD_SYNC: {
			Calendar phone = Calendar.getInstance();
			phone.set(2000 + u(command, 1), u(command, 2) - 1, u(command, 3), u(command, 4), u(command, 5), u(command, 6));
			clockOffset = phone.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			Calendar slot = now();
			slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) / 20 * 20);
			slot.set(Calendar.SECOND, 0);
			byte[] packet = historyPacket(ParserHelper.CMD_SYNC, slot);
			packet[19] = (byte) (powerLost ? 1 : 0);
			powerLost = false;
			send(packet);
			break;
		}
		case ParserHelper.CMD_HOUR: {
			Calendar slot = now();
			slot.set(Calendar.MINUTE, 0);
			slot.set(Calendar.SECOND, 0);
			slot.add(Calendar.HOUR_OF_DAY, -u(command, 1));
			for (int i = 0; i < 3; i++) {
				send(historyPacket(ParserHelper.CMD_HOUR, slot));
				slot.add(Calendar.MINUTE, 20);
			}
			break;
		}
		case ParserHelper.CMD_SCREEN:
			send(screenPacket());
			break;
		case ParserHelper.CMD_FIRMWARE: {
			byte[] packet = new byte[20];
			packet[0] = ParserHelper.CMD_FIRMWARE;
			byte[] text = firmware.getBytes();
			System.arraycopy(text, 0, packet, 1, Math.min(text.length, 17));
			send(packet);
			break;
		}
		case ParserHelper.CMD_UNIT:
			unit = command[1];
			hourDisplay = command[2];
			break;
		case ParserHelper.CMD_NOTIFY:
			notifyType = command[1];
			break;
		}
	}

	/** the band's clock, to the second */
	private Calendar now() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(now.getTimeInMillis() + clockOffset);
		now.set(Calendar.MILLISECOND, 0);
		return now;
	}

	private byte[] historyPacket(byte command, Calendar slot) {
		byte[] packet = new byte[20];
		packet[0] = command;
		packet[1] = (byte) (slot.get(Calendar.YEAR) - 2000);
		packet[2] = (byte) (slot.get(Calendar.MONTH) + 1);
		packet[3] = (byte) slot.get(Calendar.DAY_OF_MONTH);
		packet[4] = (byte) slot.get(Calendar.HOUR_OF_DAY);
		packet[5] = (byte) slot.get(Calendar.MINUTE);
		for (HistoryHour record : records) {
			if (record.getDate().getTimeInMillis() == slot.getTimeInMillis()) {
				packet[6] = (byte) (record.getStep() >> 8);
				packet[7] = (byte) record.getStep();
				packet[8] = (byte) (record.getBurn() >> 8);
				packet[9] = (byte) record.getBurn();
				packet[10] = (byte) record.getSleepMove();
			}
		}
		return packet;
	}

	private byte[] screenPacket() {
		Calendar today = now();
		int step = 0;
		int calories = 0;
		for (HistoryHour record : records) {
			Calendar date = record.getDate();
			if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				step += record.getStep();
				calories += record.getBurn();
			}
		}
		byte[] packet = new byte[20];
		packet[0] = ParserHelper.CMD_SCREEN;
		packet[1] = (byte) (step >> 16);
		packet[2] = (byte) (step >> 8);
		packet[3] = (byte) step;
		packet[4] = (byte) (calories >> 8);
		packet[5] = (byte) calories;
		packet[6] = (byte) battery;
		packet[18] = ParserHelper.MARK_SCREEN;
		return packet;
	}

	/**
	 * Notifies the packet from the main looper, as the platform does: setValue, then the
	 * 3-argument onCharacteristicChanged.
	 */
	private void send(byte[] packet) {
		final Link sender = link;
		handler.post(() -> {
			if (sender == null || sender != link || !sender.notifying) {
				return;
			}
			sender.communication.setValue(packet);
			sender.app.onCharacteristicChanged(sender.gatt, sender.communication, packet);
		});
	}

	private static int u(byte[] bytes, int index) {
		return bytes[index] & 0xFF;
	}
}
