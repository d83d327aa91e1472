/*
 * Runs one Bluetooth LE sync between the phone and the bound band, then opens the main screen. The
 * start button scans for the bound address. Broadcasts from the BLE service then move the state
 * field typeSync through CONNECT, NOTIFY, ALL, UNIT, SCREEN, FIRMWARE and HOUR, and from UNIT on
 * each request is sent by a delayed Timer. Data replies are routed by typeSync, parsed and saved.
 * After the firmware step, the hours missing from the database are requested one by one. Timer
 * tasks post to a main-thread Handler, which finishes, times out or resyncs. A disconnect counts
 * as expected only when typeSync is NULL; any other value triggers a rescan.
 */
package com.selmemex.itek.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.been.Band;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.BluetoothHelper;
import com.selmemex.itek.helper.CalculateHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.DialogHelper;
import com.selmemex.itek.helper.FirmwareHelper;
import com.selmemex.itek.helper.ParserHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.helper.TimerHelper;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.itek.service.ITEKBLEService;
import com.selmemex.pro_fit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SyncActivity extends Activity
{
	// handler message codes
	private static final int MSG_SYNC_CONNECT_TIMEOUT = 11;
	/**
	 * Posted when no hour reply arrives within Global.TIME_DELAY_CHECK_TIMEOUT after the first
	 * hour request.
	 */
	private static final int MSG_SYNC_CHECK_TIMEOUT = 12;
	private static final int MSG_SYNC_FINISH = 13;
	private static final int MSG_SYNC_TRY_RESYNC = 14;
	
	private String TAG = SyncActivity.class.getSimpleName();
	
	private BluetoothAdapter mBtAdapter = null;
	private ITEKBLEService mService = null;
	
	/**
	 * Reassigned in onCreate; used with deviceID to key every history query and save.
	 */
	private int profileID = Global.VALUE_PROFILE_ID;
	//绑定设备的mac地址，在BindHelper方法取到
	private String bindAddress = null;
	/**
	 * Falls back to 1 in initBand when no band is bound.
	 */
	private int deviceID;
	
	/**
	 * Each step owns one Timer, which is cancelled and recreated on every schedule, so at most one
	 * task per step is pending; setDisconnectState cancels all of them except timer_finish_sync.
	 */
	private Timer timer_scan_timeout;
	private Timer timer_set_unit;
	private Timer timer_get_screen;
	private Timer timer_get_firmware;
	private Timer timer_check_data;
	private Timer timer_check_timeout;
	private Timer timer_finish_sync;
	/**
	 * Both routes incoming write and data broadcasts and tells receiveDisconnected whether a
	 * disconnect was planned; timer tasks also write it from their own threads.
	 */
	private Global.SyncType typeSync = Global.SyncType.NULL;
	/**
	 * Newest stored record, read at connect; its hour is always requested again in
	 * mechanismCheckData even when a row exists.
	 */
	private HistoryHour history_newest;
	
	/**
	 * Ascending labels of hours to fetch; requestHourLabelIndex is the one being requested, and
	 * receiveHourAmount counts replies for the log only.
	 */
	private List<Integer> hourLabelList = new ArrayList<Integer>();
	private int requestHourLabelIndex = 0;
	private int receiveHourAmount = 0;
	
	private TextView text_dialog;
	private AlertDialog dialog_sync;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_sync);
		initUI();
		
		profileID = Global.VALUE_PROFILE_ID;
		initBand(this);
		
		typeSync = Global.SyncType.NULL;
		hourLabelList = new ArrayList<Integer>();

		// mService stays null until onServiceConnected runs, so a start press before that only
		// logs.
		DeviceActivity.initServiceConnection(this, myServiceConnection);
		initBroadcastReceiver(this, myBLEBroadcastReceiver);

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Disconnects before the timers and dialog are torn down; unbind and unregister below pair
		// with the bind and register in onCreate.
		disconnectDevice(mService);
		// No step, time-out or finish timer may fire after the screen is gone.
		setDisconnectState();
		TimerHelper.cancelTimer(timer_finish_sync);
		DialogHelper.cancelDialog(dialog_sync);
		unbindService(myServiceConnection);
		unregisterReceiver(myBLEBroadcastReceiver);
	}
	
	private void beginScanDevice(Activity context)
	{
		// A missing or disabled adapter ends the call silently; once Bluetooth is turned on, the
		// STATE_ON broadcast calls this method again.
		mBtAdapter = BluetoothHelper.initBluetooth_manual(context);
		if (mBtAdapter == null)
		{
			return;
		}
		
		if (!mBtAdapter.isEnabled())
		{
			return;
		}
		
		if (mService != null)
		{
			if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED)
			{
				showSyncDialog(context);
				setDialogText(context, text_dialog, Global.DialogText.CONNECT);
				Log.i(TAG, "begin to scan");
				mService.scan(true);
				mechanismScanTimeout();
			}
			else
			{
				// Disconnecting instead of scanning leads to a rescan only if typeSync is not NULL
				// when the disconnect broadcast arrives; otherwise the user must press start
				// again.
				Log.i(TAG, "want to scan, but had connected, disconnect to release");
				mService.disconnect();
			}
		}
		else Log.i(TAG, "can not scan, service is null");
	}
	
	private void disconnectDevice(ITEKBLEService mService)
	{
		if (mService != null)
		{
			mService.scan(false);
			mService.disconnect();
		}
	}
	
	private void setDisconnectState()
	{
		DialogHelper.hideDialog(dialog_sync);
		TimerHelper.cancelTimer(timer_scan_timeout);
		TimerHelper.cancelTimer(timer_set_unit);
		TimerHelper.cancelTimer(timer_get_screen);
		TimerHelper.cancelTimer(timer_get_firmware);
		TimerHelper.cancelTimer(timer_check_data);
		TimerHelper.cancelTimer(timer_check_timeout);
	}
	
	/**
	 * If the bound band is not found within Global.TIME_DELAY_STOP_SCAN, the handler stops the
	 * scan and hides the dialog; receiveDeviceFound cancels this timer on a match.
	 */
	private void mechanismScanTimeout()
	{
		TimerHelper.cancelTimer(timer_scan_timeout);
		timer_scan_timeout = new Timer();
		timer_scan_timeout.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(MSG_SYNC_CONNECT_TIMEOUT);
			}
		}, Global.TIME_DELAY_STOP_SCAN);	
	}
	
	private void mechanismSetNotifyTrue(ITEKBLEService mService)
	{
		// Set before the call, so the descriptor-write broadcast that follows is handled in the
		// NOTIFY state.
		typeSync = Global.SyncType.NOTIFY;
		if (mService != null) mService.setNotifyTrue();
	}
	
	private void mechanismStartSync(Context context, ITEKBLEService mService)
	{
		typeSync = Global.SyncType.ALL;
		if (mService != null) mService.sendSyncData(context);
	}
	
	private void mechanismSetUnit(final Context context, final ITEKBLEService mService)
	{	
		TimerHelper.cancelTimer(timer_set_unit);
		timer_set_unit = new Timer();
		timer_set_unit.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// typeSync changes only when the task fires, so until then it keeps the previous
				// step's value and routing.
				typeSync = Global.SyncType.UNIT;
				if (mService != null) mService.setUnitData(context);
			}
		}, Global.TIME_DELAY_SET_UNIT);
	}

	private void mechanismGetScreenData(final ITEKBLEService mService)
	{
		TimerHelper.cancelTimer(timer_get_screen);
		timer_get_screen = new Timer();
		timer_get_screen.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				typeSync = Global.SyncType.SCREEN;
				if (mService != null) mService.requestScreenData();
			}
		}, Global.TIME_DELAY_GET_SCREEN);
	}
	
	private void mechanismGetFirmwareData()
	{
		TimerHelper.cancelTimer(timer_get_firmware);
		timer_get_firmware = new Timer();
		timer_get_firmware.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Also rescheduled by receiveWriteCharacteristicFail, so a failed firmware request
				// waits the full delay again.
				typeSync = Global.SyncType.FIRMWARE;
				if (mService != null) mService.requestFirmwareVersion();
			}
		}, Global.TIME_DELAY_GET_FIRMWARE);
	}
	
	private void mechanismCheckTimeout()
	{
		TimerHelper.cancelTimer(timer_check_timeout);
		timer_check_timeout = new Timer();
		timer_check_timeout.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(MSG_SYNC_CHECK_TIMEOUT);
			}
		}, Global.TIME_DELAY_CHECK_TIMEOUT);		
	}
	
	private void mechanismCheckData(final Context context)
	{
		TimerHelper.cancelTimer(timer_check_data);
		timer_check_data = new Timer();
		timer_check_data.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Resets the list and counters so a resync starts the hour walk from the first
				// label.
				hourLabelList.clear();
				requestHourLabelIndex = 0;
				receiveHourAmount = 0;

				Map<Integer,Calendar> hourMap = CalendarHelper.get72HourMap();
				Set<Integer> keySet = hourMap.keySet();
				HistoryHour temp;
				Calendar cal;
				for (Integer hourLabel:keySet)
				{
					cal = hourMap.get(hourLabel);
					
					// The newest record's date is cloned before setHourFormat so the stored object
					// is not changed; the hour that matches it is always re-requested, while other
					// hours are requested only if the database has no row, and a null
					// history_newest sends every hour through the lookup.
					if (history_newest == null || history_newest.getDate() == null || !cal.equals(CalendarHelper.setHourFormat((Calendar) history_newest.getDate().clone())))
					{
						temp = DatabaseProvider.queryHistory(context, profileID, deviceID, cal);
						if (temp == null)
						{
							System.out.println("数据库没有数据， " + hourLabel + ", " + Global.sdf_minute.format(cal.getTime()));
							hourLabelList.add(hourLabel);
						}
						else
						{
							System.out.println(hourLabel + ", " + Global.sdf_minute.format(cal.getTime()) + ", " + temp.getStep());
						}
					}
					else
					{
						Log.i(TAG, "database hour newest label is " + hourLabel + " , add it " + cal.getTime());
						hourLabelList.add(hourLabel);
					}
				}
				// Sorting makes the band receive hour requests in ascending label order.
				hourLabelList = CalculateHelper.getASCsort(hourLabelList);
				
				Log.i(TAG, "request hour label list size: " + hourLabelList.size());
				
				if (hourLabelList.size() == 0)
				{
					// Nothing is missing, so the sync ends without any hour request.
					mechanismFinishSync();
				}
				else
				{
					if (mService != null && requestHourLabelIndex < hourLabelList.size())
					{
						requestHourLabelIndex = 0;
						receiveHourAmount = 0;
						typeSync = Global.SyncType.HOUR;
						// Only the first label is sent here; later ones are sent from
						// receiveWriteCharacteristicSuccess, and the check timeout is started once
						// for the whole walk.
						mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
						mechanismCheckTimeout();
					}
				}
			}
		}, Global.TIME_DELAY_CHECK_DATA);
	}
		
	private void mechanismFinishSync()
	{
		// Cancelling and rescheduling debounces the finish: each hour reply restarts the delay, so
		// MSG_SYNC_FINISH fires Global.TIME_DELAY_FINISH_SYNC after the last reply.
		TimerHelper.cancelTimer(timer_finish_sync);
		timer_finish_sync = new Timer();
		timer_finish_sync.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(MSG_SYNC_FINISH);
			}
		}, Global.TIME_DELAY_FINISH_SYNC);
	}

	private void receiveDeviceFound(Intent intent)
	{
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				BluetoothDevice mDevice = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				if (mDevice != null)
				{
					String device_address = mDevice.getAddress();
					if (device_address != null && bindAddress != null)
					{
						// Other addresses are ignored and the scan keeps running until a match or
						// the scan timeout.
						if (device_address.equals(bindAddress))
						{
							if (mService != null)
							{
								// The timeout is cancelled and the scan stopped before connecting,
								// so a late timeout cannot hide the dialog mid-sync.
								TimerHelper.cancelTimer(timer_scan_timeout);
								mService.scan(false);
								typeSync = Global.SyncType.CONNECT;
								mService.connect(device_address, false);
							}
						}
					}
				}
			}
		}
	}
	
	private void receiveConnected(Context context)
	{
		setDialogText(context, text_dialog, Global.DialogText.SYNC);
		// Read now so mechanismCheckData can compare it later against the 72-hour map.
		history_newest = DatabaseProvider.queryHistory(context, profileID, deviceID);
	}
	
	private void receiveConnectFail(Context context)
	{	
		// NULL makes the disconnect broadcast that follows count as planned, so a failed connect
		// only shows a toast and does not rescan.
		typeSync = Global.SyncType.NULL;
		disconnectDevice(mService);
		Toast.makeText(context, getString(R.string.Connect_fail), Toast.LENGTH_LONG).show();
	}
	
	private void receiveDisconnected()
	{
		// Cancels the step timers but not the finish timer, so a pending finish can still fire
		// after a disconnect.
		setDisconnectState();
		if (typeSync.equals(Global.SyncType.NULL))
		{
			Log.i(TAG, "sync finish disconnected");
		}
		else
		{
			Log.i(TAG, "*****sync fail disconnect, try to reconnect*****");
			myHandler.sendEmptyMessage(MSG_SYNC_TRY_RESYNC);
		}
	}
	
	private void receiveServiceDiscovered()
	{
		mechanismSetNotifyTrue(mService);
	}
	
	private void receiveServiceDiscoverFail()
	{
		// NULL keeps the disconnect from posting a second resync, since this method posts one
		// itself.
		typeSync = Global.SyncType.NULL;
		disconnectDevice(mService);
		myHandler.sendEmptyMessage(MSG_SYNC_TRY_RESYNC);
	}
	
	private void receiveWriteDescriptorSuccess(Context context, ITEKBLEService mService)
	{
		mechanismStartSync(context, mService);
	}
	
	private void receiveWriteDescriptorFail()
	{
		typeSync = Global.SyncType.NULL;
		disconnectDevice(mService);
		myHandler.sendEmptyMessage(MSG_SYNC_TRY_RESYNC);
	}
	
	private void receiveWriteCharacteristicSuccess()
	{
		// ALL, SCREEN and FIRMWARE go on from their data reply in receiveDataReturn, and UNIT goes
		// on from the write success.
		if (typeSync.equals(Global.SyncType.ALL))
		{}
		else if (typeSync.equals(Global.SyncType.UNIT))
		{
			mechanismGetScreenData(mService);
		}
		else if (typeSync.equals(Global.SyncType.SCREEN))
		{}
		else if (typeSync.equals(Global.SyncType.FIRMWARE))
		{}
		else if (typeSync.equals(Global.SyncType.HOUR))
		{
			// The next hour is sent as soon as the previous write succeeds, without waiting for
			// its data; for labels 3, 7 and 9, successes move the index to 1, 2 and 3, sending 7,
			// then 9, then stopping.
			requestHourLabelIndex++;
			if (requestHourLabelIndex < hourLabelList.size())
			{
				mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
			}
		}
	}
	
	/**
	 * Resends the command of the current state; for HOUR the index is not advanced, so the same
	 * label is sent again.
	 */
	private void receiveWriteCharacteristicFail(Context context)
	{
		Log.i(TAG, "write characteristic fail");
		if (typeSync.equals(Global.SyncType.ALL))
			mechanismStartSync(context, mService);
		else if (typeSync.equals(Global.SyncType.UNIT))
			mService.setUnitData(context);
		else if (typeSync.equals(Global.SyncType.SCREEN))
			mService.requestScreenData();
		else if (typeSync.equals(Global.SyncType.FIRMWARE))
			mechanismGetFirmwareData();
		else if (typeSync.equals(Global.SyncType.HOUR))
		{
			if (requestHourLabelIndex < hourLabelList.size())
				mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
		}
	}
	
	private void receiveDataReturn(Context context, Intent intent)
	{
		if (intent != null)
		{
			// There is no UNIT, NOTIFY or CONNECT branch, so data arriving in those states is
			// dropped.
			byte[] value = intent.getByteArrayExtra("com.selmemex.pro_fit.le.UPADTEDATA");
			if (typeSync.equals(Global.SyncType.ALL))
			{
				receiveReturnAll(context, value);
			}
			else if (typeSync.equals(Global.SyncType.SCREEN))
			{
				receiveReturnScreen(context, value);
			}
			else if (typeSync.equals(Global.SyncType.FIRMWARE))
			{
				receiveReturnFirmware(context, value);
			}
			else if (typeSync.equals(Global.SyncType.HOUR))
			{
				receiveReturnHour(context, value);
			}
		}
	}
	
	private void receiveReturnAll(Context context, byte[] value)
	{
		Log.i(TAG, "全部蓝牙数据返回");
		// Reads value[19], so the reply must be at least 20 bytes; when that byte is 1, today's
		// history is deleted and the sync jumps to finish, skipping unit, screen, firmware and
		// hour steps.
		if (value[19] == 1)
		{
			Log.i(TAG, "存在掉电标记");
			SyncHelper.deleteAllHistoryToday(context, profileID, deviceID, Calendar.getInstance());
			mechanismFinishSync();
		}
		else
		{
			Log.i(TAG, "不存在掉电标记");
			HistoryHour historyHour = ParserHelper.parserHistoryValue(value);
			SyncHelper.saveHistoryHour(context, historyHour, profileID, deviceID);
			// Otherwise the reply is stored as one history record and the chain goes on with the
			// unit write.
			mechanismSetUnit(context, mService);
		}
	}
	
	private void receiveReturnHour(Context context, byte[] value)
	{
		Log.i(TAG, "20分钟蓝牙数据返回");
		// The first hour reply cancels the check timeout; no later reply restarts it.
		TimerHelper.cancelTimer(timer_check_timeout);
		HistoryHour  historyHour = ParserHelper.parserHistoryValue(value);
		SyncHelper.saveHistoryHour(context, historyHour, profileID, deviceID);
		receiveHourAmount++;
		
		Log.i(TAG, "receive hour amount:" + receiveHourAmount);
		
		// Restarts the debounced finish, so the sync ends once replies stop arriving.
		mechanismFinishSync();
	}
	
	private void receiveReturnScreen(Context context, byte[] value)
	{
		Log.i(TAG, "screen数据返回");
		ScreenData screenSave = ParserHelper.parserScreenValue(context, value);
		SyncHelper.saveScreenData(context, screenSave, profileID, deviceID);
		// The screen reply leads to the firmware request, whose reply in turn starts
		// mechanismCheckData.
		mechanismGetFirmwareData();
	}
	
	private void receiveReturnFirmware(Context context, byte[] value)
	{
		Log.i(TAG, "firmware数据返回");
		String firmware = ParserHelper.parserFirmwareValue(value);
		FirmwareHelper.saveFirmwareVersion(context, firmware);
		mechanismCheckData(context);
	}
	
	private void receiveBluetoothStateChange(Intent intent)
	{
		if (intent != null)
		{
			// A missing extra counts as STATE_OFF, which only logs.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			
			if (state == BluetoothAdapter.STATE_ON)
			{
				beginScanDevice(this);
			}
			else if (state == BluetoothAdapter.STATE_OFF)
			{
				Log.i(TAG, "bluetooth disable");
			}
		}
	}

	private void initUI()
	{
		Button button_start = (Button)findViewById(R.id.button_start);
		button_start.setOnClickListener(myOnClickListener);
		
		Button button_back = (Button)findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Back sets NULL before disconnecting and returns to DeviceActivity.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.button_start:
				beginScanDevice(SyncActivity.this);
				break;
			case R.id.button_back:
				// NULL keeps the disconnect from being read as a failed sync and resyncing.
				typeSync = Global.SyncType.NULL;
				disconnectDevice(mService);
				Intent intent_back = new Intent(SyncActivity.this, DeviceActivity.class);
				startActivity(intent_back);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void showSyncDialog(Context context)
	{
		// The dialog and text_dialog are built once and reused; setDialogText does nothing until
		// the dialog has been built.
		if (dialog_sync == null)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_sync, null);
			text_dialog = (TextView)view.findViewById(R.id.text_dialog);
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setView(view);
			dialog_sync = build.create();
			dialog_sync.show();
		}
		else dialog_sync.show();
	}
	
	
	
	///////////////////////////////////////////// static method //////////////////////////////////////////////////////////////////
	
	public static void setDialogText(Context context, TextView text_dialog, Global.DialogText text)
	{
		// DialogText values other than CONNECT and SYNC leave the text unchanged.
		if (text_dialog != null && text != null)
		{
			if (text.equals(Global.DialogText.CONNECT))
			{
				text_dialog.setText(context.getString(R.string.Connecting_with_Device));
			}
			else if (text.equals(Global.DialogText.SYNC))
			{
				text_dialog.setText(context.getString(R.string.Syncing_with_Device));
			}
		}
	}
	
	/**
	 * Registered with the given context; SyncActivity unregisters it in onDestroy.
	 */
	public static void initBroadcastReceiver(Context context, BroadcastReceiver myBLEBroadcastReceiver)
	{
		//注册action
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL");
		intentFilter.addAction("com.selmemex.pro_fit.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.selmemex.itek.ACTION_BLUETOOTH_ENABLE_COMMIT");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(myBLEBroadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each action maps to one receive method; these run on the main thread, unlike the
			// Timer tasks.
			final String action = intent.getAction();
			if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_DEVICE_FOUND"))
			{
				receiveDeviceFound(intent);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED"))
			{
				receiveConnected(SyncActivity.this);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED_FAIL"))
			{
				receiveConnectFail(SyncActivity.this);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_DISCONNECTED"))
			{
				receiveDisconnected();
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"))
			{
				receiveServiceDiscovered();
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL"))
			{
				receiveServiceDiscoverFail();
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS"))
			{
				receiveWriteDescriptorSuccess(SyncActivity.this, mService);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL"))
			{
				receiveWriteDescriptorFail();
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS"))
			{
				receiveWriteCharacteristicSuccess();
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL"))
			{
				receiveWriteCharacteristicFail(SyncActivity.this);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_DATA_AVAILABLE"))
			{
				receiveDataReturn(SyncActivity.this, intent);
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				receiveBluetoothStateChange(intent);
			}
		}
	};
	
	private ServiceConnection myServiceConnection = new ServiceConnection()
	{	
		public void onServiceDisconnected(ComponentName componentName)
		{
			// Every use of mService is guarded by a null check except the resends in
			// receiveWriteCharacteristicSuccess and receiveWriteCharacteristicFail.
			mService = null;
		}
		
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			mService = ((ITEKBLEService.LocalBinder)service).getService();
		}
	};
	
	//初始化从BindHelper返回的绑定地址和deviceID
	private void initBand(Context context)
	{
		// With no bound band, bindAddress stays null, so receiveDeviceFound never matches and only
		// the scan timeout ends a scan.
		Band device_band = BindHelper.getBindDevice(context);
		if (device_band != null)
		{
			bindAddress = device_band.getAddress();
			deviceID = device_band.getDeviceID();
		}
		else
		{
			bindAddress = null;
			deviceID = 1;
		}
	}
	
	/**
	 * Built on the main thread during construction, so messages posted from Timer threads run
	 * here, where toasts, the dialog and navigation are handled.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_SYNC_FINISH:
				// NULL first, so the disconnect this causes is read as planned and does not
				// resync.
				typeSync = Global.SyncType.NULL;
				disconnectDevice(mService);
				setDisconnectState();
				// Drops stored history timed after the current moment before the sync time is
				// saved.
				DatabaseProvider.deleteHistoryAfterNow(SyncActivity.this, Calendar.getInstance());
				
				Toast.makeText(SyncActivity.this, getString(R.string.sync_finish), Toast.LENGTH_LONG).show();
				// Clears the start-up flag and records the finish time at minute precision before
				// opening MainActivity.
				SetupHelper.saveNewStartUPState(SyncActivity.this, false);
				
				Calendar cal = Calendar.getInstance();
				String datetime = Global.sdf_minute.format(cal.getTimeInMillis());
				SyncHelper.saveSyncDatetime(SyncActivity.this, datetime);
				
				Intent intent = new Intent(SyncActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case MSG_SYNC_CONNECT_TIMEOUT:
				// A scan timeout only stops scanning and hides the dialog; the user stays on this
				// screen.
				if (mService != null) mService.scan(false);
				DialogHelper.hideDialog(dialog_sync);
				Toast.makeText(SyncActivity.this, getString(R.string.scan_timeout), Toast.LENGTH_LONG).show();
				break;
			case MSG_SYNC_CHECK_TIMEOUT:
				Log.w(TAG, "check time out");
				// NULL stops a resync; the dialog is hidden when the disconnect broadcast runs
				// setDisconnectState.
				typeSync = Global.SyncType.NULL;
				disconnectDevice(mService);
				Toast.makeText(SyncActivity.this, getString(R.string.check_data_timeout), Toast.LENGTH_SHORT).show();
				break;
			case MSG_SYNC_TRY_RESYNC:
				disconnectDevice(mService);
				// beginScanDevice checks the connection state, so if the link is still up it
				// disconnects again instead of scanning.
				beginScanDevice(SyncActivity.this);
				break;
			default:
				break;
			}
		}
	};
}
