/*
 * Shows a list of nearby wristbands found by a BLE scan and lets the user bind to one or remove
 * the current binding. onCreate builds the list, loads the saved binding and binds ITEKBLEService;
 * scanning starts only once that connection arrives and Bluetooth is on. While resumed, a receiver
 * takes found-device, adapter-state and enable-commit broadcasts, rebuilding the list or
 * restarting the scan. Binding or unbinding goes through BindHelper storage, and then leaves for
 * the sync flow, the main screen or the profile screen, depending on SetupHelper.isNewStartUp.
 */
package com.selmemex.itek.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selmemex.itek.adapter.DeviceAdapter;
import com.selmemex.itek.been.Band;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.BluetoothHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.list.EditProfileActivity;
import com.selmemex.itek.list.SettingsActivity;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.itek.service.ITEKBLEService;
import com.selmemex.pro_fit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceActivity extends Activity {

	/**
	 * Log tag for this screen's scan and Bluetooth messages.
	 */
	private String TAG = DeviceActivity.class.getSimpleName();

	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Set only while the service connection is live; every use checks it for null.
	 */
	private ITEKBLEService mService = null;

	/**
	 * Scan results keyed by device address, so a band seen again replaces its earlier entry and
	 * takes its newest rssi.
	 */
	private Map<String, Band> deviceMap = null;
	/**
	 * The same list object is handed to the adapter in initUI, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<Band> bandList = null;
	private DeviceAdapter adapter_device = null;
	private ListView list_device = null;
	/**
	 * Address of the saved binding, or null when nothing is bound; this decides what a list tap
	 * and the back action do.
	 */
	private String bindAddress = null;
	/**
	 * The saved binding as read once in onCreate; it is put back into every rebuilt list and
	 * skipped when scanned.
	 */
	private Band bandTemp = null;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				actionClickBack();
				break;
			}
		}
	};

	// 点击时，如果已绑定，则解除绑定，如果没有绑定，则绑定
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		// Tapping the bound band unbinds it, and tapping any band when nothing is bound binds it.
		// Tapping a different band while one is bound does nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (bandList == null) {
				return;
			}
			if (position < bandList.size()) {
				Band bandClick = bandList.get(position);
				String addressClick = bandClick.getAddress();
				Log.i("device", "addressClick = " + addressClick
						+ "   bindAddress = " + bindAddress);
				if (bindAddress != null && addressClick.equals(bindAddress)) {
					// unbound
					actionUnbound();
				} else if ((bindAddress != null && addressClick
						.equals(bindAddress)) || bindAddress == null) {
					if (bindAddress == null) {
						// bound
						actionBound(bandClick);
					}
				}
			}
		}
	};

	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_DEVICE_FOUND")) {
				receiveDeviceFound(intent);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				receiveBluetoothStateChange(intent);
			} else if (action
					.equals("com.selmemex.itek.ACTION_BLUETOOTH_ENABLE_COMMIT")) {
				clearDeviceList(adapter_device, deviceMap, bandList);
				beginScanDevice(DeviceActivity.this);
			}
		}
	};

	private ServiceConnection myServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A scan needs the service, so the first scan is started here rather than in onCreate.
			mService = ((ITEKBLEService.LocalBinder) service).getService();
			beginScanDevice(DeviceActivity.this);
		}
	};

	/**
	 * initUI must run before initBand, because initBand adds to bandList, which initUI creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_device);
		initUI(this);
		initBandTemp();
		initBand(this);
		initServiceConnection(this, myServiceConnection);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts are only handled while the
		// screen is in front.
		initBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBLEBroadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops any running scan before unbinding, because the scan belongs to the service and not to
	 * this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			mService.scan(false);
		}
		unbindService(myServiceConnection);
	}

	@Override
	public void onBackPressed() {
		actionClickBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result for REQUEST_ENABLE_BLUETOOTH is handled here. On success the commit action is
		// broadcast, and the receiver then rescans.
		if (requestCode == Global.REQUEST_ENABLE_BLUETOOTH) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "enable bluetooth");
				Intent intent = new Intent();
				intent.setAction("com.selmemex.itek.ACTION_BLUETOOTH_ENABLE_COMMIT");
				sendBroadcast(intent);
			} else {
				Log.i(TAG, "disable bluetooth");
				Toast.makeText(this, getString(R.string.enable_bluetooth),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Disconnects the band, clears the stored binding and re-reads it, so bindAddress and the
	 * adapter's bound mark are refreshed. The last sync time is reset as well.
	 */
	private void actionUnbound() {
		Log.i("device", "*** unbound ***");
		if (mService != null) {
			mService.disconnect();
		}
		BindHelper.saveBindDevice(this, null, null);
		initBand(this);
		SyncHelper.saveSyncDatetime(this, null);
	}

	/**
	 * Stops the scan and stores the chosen band before leaving the screen.
	 */
	private void actionBound(Band bandClick) {
		Log.i("device", "*** bound ***");
		if (mService != null) {
			mService.scan(false);
		}
		Log.i("device",
				"*** bound ***" + bandClick.getAddress() + "  "
						+ bandClick.getName());
		BindHelper.saveBindDevice(this, bandClick.getAddress(),
				bandClick.getName());

		// On first run setup continues to SyncActivity. Otherwise the main screen is brought back
		// with clear-top, and the settings screen held in SettingsActivity.activity is finished
		// too.
		if (SetupHelper.isNewStartUp(this)) {
			Intent intent = new Intent(this, SyncActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("KEY_ACTIVITY", Global.TYPE_DEVICE_ACTIVITY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			SettingsActivity.activity.finish();
		}
		finish();
	}

	/**
	 * During first run, back returns to profile editing. Later, the screen only closes once a band
	 * is bound; without one, a notice dialog is shown.
	 */
	private void actionClickBack() {
		if (SetupHelper.isNewStartUp(this)) {
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (bindAddress != null) {
				finish();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.Notice));
				dialog.setMessage(getString(R.string.no_bound));
				dialog.setNegativeButton(getString(R.string.OK), null);
				dialog.show();
			}
		}
	}

	/**
	 * Returns quietly when there is no adapter or Bluetooth is off. The state-change broadcast or
	 * the enable result calls this method again later.
	 */
	private void beginScanDevice(Activity context) {
		mBtAdapter = BluetoothHelper.initBluetooth_manual(context);
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			return;
		}
		if (mService != null) {
			Log.i(TAG, "begin to scan");
			clearDeviceList(adapter_device, deviceMap, bandList);
			mService.scan(true);
		} else {
			Log.i(TAG, "can not scan, service is null");
		}
	}

	private void matchDevice(Map<String, Band> deviceMap, BluetoothDevice device,
			int rssi) {
		String name = device.getName();
		String address = device.getAddress();

		// Only devices with a non-null name that starts with one of the three listed prefixes are
		// kept.
		if (device != null && name != null && address != null && (  name.startsWith("ad132") || name.startsWith("wb013") || name.startsWith("PTG Fit Band"))  ) {
			Log.i("find device", address + ", " + rssi);
			Band band = new Band();
			band.setName(name);
			band.setAddress(address);
			band.setRssi(rssi);
			deviceMap.put(address, band);
		}
	}

	/**
	 * Rebuilds the whole list from deviceMap on each found device and then sorts it by rssi,
	 * strongest first.
	 */
	private void receiveDeviceFound(Intent intent) {
		Band band = BindHelper.getBindDevice(getApplicationContext());
		Log.i("test" , "################################band = " + band);
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				BluetoothDevice device = (BluetoothDevice) data
						.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				int rssi = data.getInt(BluetoothDevice.EXTRA_RSSI);
				// The saved band is never added from the scan, so it cannot appear twice once
				// bandTemp is added below.
				if (bandTemp == null
						|| !bandTemp.getAddress().equals(device.getAddress())) {
					matchDevice(deviceMap, device, rssi);
				}
				bandList.clear();
				Set<String> keySet = deviceMap.keySet();
				for (String key : keySet) {
					Band temp = deviceMap.get(key);
					bandList.add(temp);
				}
				// Bubble sort with descending rssi: for instance [-80, -50] compares -80 < -50 and
				// swaps to [-50, -80].
				if (bandTemp == null) {
					int size = bandList.size();
					for (int i = 0; i < size; i++) {
						for (int j = 0; j + 1 < size - i; j++) {
							Band temp1 = bandList.get(j);
							Band temp2 = bandList.get(j + 1);
							int rssi1 = temp1.getRssi();
							int rssi2 = temp2.getRssi();
							if (rssi1 < rssi2) {
								bandList.set(j, temp2);
								bandList.set(j + 1, temp1);
							}
						}
					}
				} else {
					// address must be not null
					bandTemp.setRssi(1);
					// Given rssi 1, the saved band sorts ahead of scanned bands whose rssi is
					// lower, for example -60, so it stays at the top of the list.
					bandList.add(bandTemp);
					int size = bandList.size();
					for (int i = 0; i < size; i++) {
						for (int j = 0; j + 1 < size - i; j++) {
							Band temp1 = bandList.get(j);
							Band temp2 = bandList.get(j + 1);
							int rssi1 = temp1.getRssi();
							int rssi2 = temp2.getRssi();
							if (rssi1 < rssi2) {
								bandList.set(j, temp2);
								bandList.set(j + 1, temp1);
							} else {
								bandList.set(j, temp1);
								bandList.set(j + 1, temp2);
							}
						}
					}
				}
				if (adapter_device != null) {
					adapter_device.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * A missing state extra counts as STATE_OFF. Turning on clears the list and rescans, and
	 * turning off stops the scan and empties the list.
	 */
	private void receiveBluetoothStateChange(Intent intent) {
		if (intent != null) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.STATE_OFF);
			if (state == BluetoothAdapter.STATE_ON) {
				clearDeviceList(adapter_device, deviceMap, bandList);
				beginScanDevice(this);
			} else if (state == BluetoothAdapter.STATE_OFF) {
				Log.i(TAG, "bluetooth disable");
				if (mService != null) {
					mService.scan(false);
				}
				clearDeviceList(adapter_device, deviceMap, bandList);
			}
		}
	}

	// **********************************************************************
	// static method
	// **********************************************************************

	public static void clearDeviceList(DeviceAdapter adapter_device,
			Map<String, Band> deviceMap, List<Band> bandList) {
		if (deviceMap != null) {
			deviceMap.clear();
		}
		if (bandList != null) {
			bandList.clear();
		}
		if (adapter_device != null) {
			adapter_device.notifyDataSetChanged();
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; the result comes back through
	 * onServiceConnected.
	 */
	public static void initServiceConnection(Context context,
			ServiceConnection myServiceConnection) {
		Intent bindIntent = new Intent(context, ITEKBLEService.class);
		context.bindService(bindIntent, myServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("com.selmemex.itek.ACTION_BLUETOOTH_ENABLE_COMMIT");
		registerReceiver(myBLEBroadcastReceiver, intentFilter);
	}

	/**
	 * When a binding is stored, the band is shown in the list at once, before any scan result. The
	 * adapter is told the bound address, which is null when nothing is bound.
	 */
	private void initBand(Context context) {
		Band band = BindHelper.getBindDevice(context);
		if (band != null) {
			bindAddress = band.getAddress();
			bandList.add(band);
			Log.i("device", "band = " + band + "   bindAddrss = "
					+ bindAddress);
		} else {
			bindAddress = null;
		}
		if (adapter_device != null) {
			adapter_device.setAddressBound(bindAddress);
		}
	}

	private void initBandTemp() {
		bandTemp = BindHelper.getBindDevice(this);
	}

	/**
	 * Creates the map and the list before the adapter receives the list.
	 */
	private void initUI(Context context) {
		deviceMap = new HashMap<String, Band>();
		bandList = new ArrayList<Band>();

		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		adapter_device = new DeviceAdapter(context);
		adapter_device.setDeviceList(bandList);
		list_device = (ListView) findViewById(R.id.list_device);
		list_device.setAdapter(adapter_device);
		list_device.setOnItemClickListener(myOnItemClickListener);
	}
}
