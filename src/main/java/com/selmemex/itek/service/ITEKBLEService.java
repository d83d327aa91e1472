package com.selmemex.itek.service;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selmemex.itek.been.Goal;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.ParserHelper;

import java.util.Calendar;

/**
 * 功能：与手环的蓝牙通讯服务
 *
 * Scans for bands, keeps one GATT connection and writes the commands laid out in ParserHelper to
 * the communication characteristic. Every outcome goes out as a broadcast; the band's packets come
 * as ACTION_DATA_AVAILABLE with the bytes under EXTRA_DATA. Commands may be sent from Timer
 * threads: each write is posted to the main looper, one after another.
 */
public class ITEKBLEService extends Service {

	public static final String ACTION_DEVICE_FOUND = Global.PACKAGE_NAME + "bluetooth.le.ACTION_DEVICE_FOUND";
	public static final String ACTION_GATT_CONNECTED = Global.PACKAGE_NAME + "bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_CONNECTED_FAIL = Global.PACKAGE_NAME + "bluetooth.le.ACTION_GATT_CONNECTED_FAIL";
	public static final String ACTION_GATT_DISCONNECTED = Global.PACKAGE_NAME + "bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = Global.PACKAGE_NAME + "bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_SERVICES_DISCOVER_FAIL = Global.PACKAGE_NAME + "bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL";
	public static final String ACTION_WRITE_DESCRIPTOR_SUCCESS = Global.PACKAGE_NAME + "bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS";
	public static final String ACTION_WRITE_DESCRIPTOR_FAIL = Global.PACKAGE_NAME + "bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL";
	public static final String ACTION_WRITE_CHARACTERISTIC_SUCCESS = Global.PACKAGE_NAME + "bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS";
	public static final String ACTION_WRITE_CHARACTERISTIC_FAIL = Global.PACKAGE_NAME + "bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL";
	public static final String ACTION_DATA_AVAILABLE = Global.PACKAGE_NAME + "bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = Global.PACKAGE_NAME + "le.UPADTEDATA";

	private String TAG = ITEKBLEService.class.getSimpleName();

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BluetoothAdapter mBluetoothAdapter = null;
	/** volatile: the gatt callbacks come on a binder thread on a phone */
	private volatile BluetoothGatt mBluetoothGatt = null;
	/** a BluetoothProfile state */
	private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	public class LocalBinder extends Binder {
		public ITEKBLEService getService() {
			return ITEKBLEService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager != null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Starts or stops the scan; each advertisement seen goes out as ACTION_DEVICE_FOUND.
	 */
	public void scan(boolean enable) {
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Connects to the band; on success the services are discovered at once.
	 */
	public void connect(String address, boolean autoConnect) {
		if (mBluetoothAdapter == null || address == null) {
			return;
		}
		// A gatt left from a connection that never completed is closed before a new one.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		mBluetoothGatt = device.connectGatt(this, autoConnect, mGattCallback);
	}

	/**
	 * The gatt is closed when the band reports the disconnection.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	/**
	 * Turns on the band's notifications, answered by ACTION_WRITE_DESCRIPTOR_SUCCESS or _FAIL.
	 */
	public void setNotifyTrue() {
		BluetoothGattCharacteristic characteristic = getCommunication();
		if (characteristic == null) {
			return;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Global.UUID_DESCRIPTOR_CONFIGURATION);
		if (descriptor == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
			broadcastUpdate(ACTION_WRITE_DESCRIPTOR_FAIL);
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!mBluetoothGatt.writeDescriptor(descriptor)) {
			broadcastUpdate(ACTION_WRITE_DESCRIPTOR_FAIL);
		}
	}

	/**
	 * @param type Global.TYPE_NOTIFY_ON (the band pushes screen data) or TYPE_NOTIFY_OFF
	 */
	public void setNotifyType(Context context, byte type) {
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_NOTIFY;
		command[1] = type;
		writeCommand(command);
	}

	/**
	 * Sets the band's clock to now and asks for the current 20-minute record.
	 */
	public void sendSyncData(Context context) {
		Calendar now = Calendar.getInstance();
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_SYNC;
		command[1] = (byte) (now.get(Calendar.YEAR) - 2000);
		command[2] = (byte) (now.get(Calendar.MONTH) + 1);
		command[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		command[4] = (byte) now.get(Calendar.HOUR_OF_DAY);
		command[5] = (byte) now.get(Calendar.MINUTE);
		command[6] = (byte) now.get(Calendar.SECOND);
		writeCommand(command);
	}

	/**
	 * Sends goal 1's distance unit and profile 1's hour display; without them metric and 24 hours.
	 */
	public void setUnitData(Context context) {
		int unit = Global.DEFAULT_GOAL_DISTANCE_UNIT;
		Goal goal = DatabaseProvider.queryGoal(context, Global.VALUE_PROFILE_ID);
		if (goal != null) {
			unit = goal.getGoalDistanceUnit();
		}
		int timeDisplay = Global.TYPE_TIME_DISPLAY_24;
		Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			timeDisplay = profile.getTimeDisplay();
		}
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_UNIT;
		command[1] = (byte) unit;
		command[2] = (byte) (timeDisplay == Global.TYPE_TIME_DISPLAY_12 ? 12 : 24);
		writeCommand(command);
	}

	public void requestScreenData() {
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_SCREEN;
		writeCommand(command);
	}

	public void requestFirmwareVersion() {
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_FIRMWARE;
		writeCommand(command);
	}

	/**
	 * @param hourLabel the hour hourLabel hours ago, 0 this hour, as CalendarHelper.get72HourMap
	 */
	public void request1HourBLEData(int hourLabel) {
		byte[] command = new byte[20];
		command[0] = ParserHelper.CMD_HOUR;
		command[1] = (byte) hourLabel;
		writeCommand(command);
	}

	/**
	 * Posted to the main looper, so Timer threads can send; nothing is written when not connected.
	 */
	private void writeCommand(final byte[] command) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothGattCharacteristic characteristic = getCommunication();
				if (characteristic == null) {
					Log.i(TAG, "not connected, command " + command[0] + " dropped");
					return;
				}
				characteristic.setValue(command);
				if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
					broadcastUpdate(ACTION_WRITE_CHARACTERISTIC_FAIL);
				}
			}
		});
	}

	private BluetoothGattCharacteristic getCommunication() {
		if (mBluetoothGatt == null || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(Global.UUID_SERVICE);
		if (service == null) {
			return null;
		}
		return service.getCharacteristic(Global.UUID_CHARACTERISTIC_COMMUNICATION);
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Intent intent = new Intent(ACTION_DEVICE_FOUND);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			intent.putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
			sendBroadcast(intent);
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "connected");
				mConnectionState = BluetoothProfile.STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				if (!gatt.discoverServices()) {
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVER_FAIL);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A connection that never came up is a failed connect, not a disconnection.
				boolean wasConnecting = mConnectionState == BluetoothProfile.STATE_CONNECTING;
				Log.i(TAG, "disconnected, status " + status + ", was connecting " + wasConnecting);
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				gatt.close();
				if (gatt == mBluetoothGatt) {
					mBluetoothGatt = null;
				}
				broadcastUpdate(wasConnecting ? ACTION_GATT_CONNECTED_FAIL : ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(Global.UUID_SERVICE) != null) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVER_FAIL);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS ? ACTION_WRITE_DESCRIPTOR_SUCCESS : ACTION_WRITE_DESCRIPTOR_FAIL);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS ? ACTION_WRITE_CHARACTERISTIC_SUCCESS : ACTION_WRITE_CHARACTERISTIC_FAIL);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
	};
}
