/*
 * Runs the main screen, a two-page pager with activity and sleep fragments, and drives each sync
 * with the bound band through ITEKBLEService, which the activity binds and then listens to through
 * broadcasts. A sync moves scan, connect, service discovery, enable notify, full sync, set unit,
 * screen data, firmware version, then one request per missing hour, and ends at SYNC_FINISH. The
 * shared field typeSync records which step is in progress, and each write or data broadcast is
 * routed by its value to start the next step. Delays and timeouts run on java.util.Timer objects
 * whose tasks either post messages to myHandler on the main thread or call the service directly
 * from the timer thread.
 */
package com.selmemex.itek.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.adapter.FragmentAdapter;
import com.selmemex.itek.been.Band;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.Profile;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.global.Global.DialogText;
import com.selmemex.itek.global.Global.SyncType;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.BluetoothHelper;
import com.selmemex.itek.helper.CalculateHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.helper.DialogHelper;
import com.selmemex.itek.helper.FirmwareHelper;
import com.selmemex.itek.helper.ParserHelper;
import com.selmemex.itek.helper.ShowValueHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.helper.TimerHelper;
import com.selmemex.itek.list.HelpActivity;
import com.selmemex.itek.list.ProfileActivity;
import com.selmemex.itek.list.SettingsActivity;
import com.selmemex.itek.list.ShareActivity;
import com.selmemex.itek.service.ITEKBLEService;
import com.selmemex.itek.setup.DeviceActivity;
import com.selmemex.itek.view.MyCircleImageView;
import com.selmemex.itek.view.MyViewPager;
import com.selmemex.pro_fit.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragments call back through these listener interfaces: onClickBack, onClickSync,
 * onClickShowList and onTouchChart are all implemented below.
 */
public class MainActivity extends FragmentActivity implements
		SleepFragment.OnSleepClickListener, ActivityFragment.OnActivityListener {
	/** handler message: scan timeout */
	private static final int SCAN_TIMEOUT = 11;
	/** handler message: hour data check timeout */
	private static final int CHECK_TIMEOUT = 12;
	/** handler message: sync finished */
	private static final int SYNC_FINISH = 13;
	/** handler message: disconnect and scan again */
	private static final int DELAY_TO_SCAN = 14;
	/** handler message: scan after delay */
	private static final int SCAN_DELAY_FINISH = 15;
	/** handler message: device busy */
	private static final int STATUS_BUSY = 16;
	/** scan timeout in ms */
	private static final long TIME_SCAN = 10000L;
	/** hour data check timeout in ms */
	private static final long TIME_CHECK = 10000L;
	/** delay before syncing in ms */
	private static final long TIME_DELAY_AFTER = 30000L;
	/** notify type: notice data */
	private static final int NOTICE_DATA_BLE = 1;
	/** notify type: normal */
	private static final int NORMAL_BLE = 2;

	/** TAG */
	private String TAG = "MainActivity";
	/** BluetoothAdapter is used for init */
	private BluetoothAdapter mBtAdapter = null;
	/** Bluetooth Service */
	private ITEKBLEService mService = null;
	/** bindAddress, show device band address */
	private String bindAddress = null;
	/** profileID, set 1*/
	private int profileID = Global.VALUE_PROFILE_ID;
	/** deviceID of the bound band, 1 if none */
	private int deviceID;
	/** 72Hour need to be requested label list */ 
	private List<Integer> hourLabelList = new ArrayList<Integer>();
	/** current request hour index */
	private int requestHourLabelIndex = 0;
	/** return hour count */
	private int receiveHourAmount = 0;
	/** need to sync ? */
	private boolean isNeedToSync = false;
	/** type of sync */
	private SyncType typeSync = SyncType.NULL;
	/** timer for not receiving hour data */
	private Timer timer_check_timeout;
	/** timer for delay request data */
	private Timer timer_check_data;
	/** timer for SCREEN DATA request */
	private Timer timer_get_screen;
	/** timer for FIRMWARE DATA request */
	private Timer timer_get_firmware;
	/** last time calendar */
	private Calendar cal_last;
	/** ViewPager */
	private MyViewPager viewPager_fragment;
	/** adapter for ViewPager */
	private FragmentAdapter adapter_fragment;
	/** Popup List Window */
	private PopupWindow mPopupWindow_list;
	/** Name TextView */
	TextView text_name;
	/** profile head image */
	MyCircleImageView image_profile;
	/** profile head bitmap */
	private Bitmap head;
	/** sync dialog */
	private AlertDialog dialog_sync;
	/** sync dialog text */
	private TextView text_dialog;
	/** newest history hour */
	private HistoryHour history_newest;
	/** timer for device delay to send data */
	private Timer timer_sync_delay;
	/** timer for scan timeout */
	private Timer timer_scan_timeout;
	/** timer for set unit */
	private Timer timer_set_unit;
	/** timer for all sync finished */
	private Timer timer_finish_sync;
	/** fragments shown in the ViewPager */
	List<Fragment> fragments = new ArrayList<Fragment>();

	/** OnClickListener for MainActivity */
	private View.OnClickListener myOnClickListener = new View.OnClickListener(){

		// Handles clicks from the popup list and the profile row, dispatching on the view id.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.view_profile: {
				Intent intent_profile = new Intent(MainActivity.this, ProfileActivity.class);
				startActivity(intent_profile);
				break;
			}
			// Choosing the notify-on option closes the popup and also starts a sync, while the off
			// option only closes the popup; the notify type itself is handled by
			// myOnCheckedChangeListener.
			case R.id.radio_switch_on: {
				if(null != mPopupWindow_list)
					mPopupWindow_list.dismiss();
				onClickSync();
				break;
			}
			case R.id.radio_switch_off: {
				if(null != mPopupWindow_list)
					mPopupWindow_list.dismiss();
				break;
			}
			case R.id.view_share: {
				Intent intent_share = new Intent(MainActivity.this, ShareActivity.class);
				startActivity(intent_share);
				break;
			}
			case R.id.text_help: {
				showAreaSelectDialog(MainActivity.this);
				break;
			}
			case R.id.text_settings: {
				Intent intent_settings = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent_settings);
				break;
			}
			}
		}
	};
	
	/** OnCheckedChangeListener for MainActivity */
	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		// Only the on-button branch writes KEY_IS_NOTIFY, storing its own checked state, so the
		// flag becomes false only when the on button reports unchecked; the off branch writes
		// nothing.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
			SharedPreferences mPref = getSharedPreferences("ITEK", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPref.edit();
			
			switch (buttonView.getId()) {
			case R.id.radio_switch_on: {	
				// to set device NOTICE_DATA_BLE when band connection is OK
				if(isChecked){
					// The notify type is sent to the band only over a live connection; otherwise
					// just the preference changes, and SYNC_FINISH applies it at the end of the
					// next sync.
					if(mService != null){
						if(mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED){
							mService.setNotifyType(MainActivity.this, (byte)NOTICE_DATA_BLE);
						}
					}
				}
				// update SharedPreferences
				editor.putBoolean("KEY_IS_NOTIFY", isChecked);
				break;
			}
			case R.id.radio_switch_off: {
				// to set device NORMAL_BLE when band connection is OK
				if(isChecked){
					if(mService != null){
						if(mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED){
							mService.setNotifyType(MainActivity.this, (byte)NORMAL_BLE);
						}
					}
				}
				break;
			}
			}
			
			// One commit covers both branches; after the off branch the editor holds no change.
			editor.commit();
		}
	};

	
	/** life cycle   -  onCreate() */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Log.i("main", "main, onCreate");

		// cal_last is the baseline that receiveTimeChange compares each minute tick against to
		// detect a new day.
		cal_last = Calendar.getInstance();
		initUI();
		profileID = Global.VALUE_PROFILE_ID;
		// Loads bindAddress and deviceID; with no bound band deviceID falls back to 1.
		initBand(this);
		typeSync = SyncType.NULL;
		hourLabelList = new ArrayList<Integer>();
		
		// if activity is started with KEY_ACTIVITY type 0, sync once the service is connected
		Intent intent = getIntent();
		// getExtras is null when the activity is launched without extras, so the sync request is
		// read only when a bundle exists.
		if(intent.getExtras() != null){
			int type = intent.getExtras().getInt("KEY_ACTIVITY", -1);
			Log.i("test", "type = " + type);
			
			// The flag is consumed in onServiceConnected, because a scan needs mService and the
			// service is not bound yet during onCreate.
			if(type == Global.TYPE_DEVICE_ACTIVITY){
				isNeedToSync = true;
				// to dismiss the popup list 
				if(null != mPopupWindow_list){
					mPopupWindow_list.dismiss();
				}
			}
		}
	}
	
	
	/** life cycle   -  onStart() */
	@Override
	protected void onStart() {
			
		Log.i("main", "main, onStart");

		super.onStart();
		// Registered here and unregistered in onStop, so BLE and time-tick broadcasts sent while
		// the activity is stopped never reach it.
		initBroadcastReceiver(this, myBLEBroadcastReceiver);
	}

	/** life cycle   -  onResume() */
	@Override
	protected void onResume() {
		
		Log.i("main", "main, onResume");

		super.onResume();
		
		// Runs on every resume; when the service connects, myServiceConnection sets mService.
		DeviceActivity.initServiceConnection(this, myServiceConnection);
		// Refreshes the name and picture after ProfileActivity may have changed them.
		initProfile();

	}

	
	/** life cycle   -  onPause() */
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/** life cycle   -  onStop() */
	@Override
	protected void onStop() {

		super.onStop();
		unregisterReceiver(myBLEBroadcastReceiver);
	}

	
	/** life cycle   -  onDestroy() */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Recycling frees the native pixel memory of the profile picture before the process exits.
		if (head != null && !head.isRecycled()) {
			head.recycle();
			head = null;
		}
		disconnectDevice(mService);

		unbindService(myServiceConnection);

		DialogHelper.cancelDialog(dialog_sync);
		
		SharedPreferences sp = getSharedPreferences("ITEK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The notify choice is reset to false on exit, so the next launch shows the off option
		// until the user changes it.
		editor.putBoolean("KEY_IS_NOTIFY", false);
		editor.commit();
		
		cancelAllTimer();
		
		// System.exit ends the whole app process right after the cleanup above.
		System.exit(0);
	}

	/**
	 * Cancels all eight timers. setDisconnectState cancels only six of them, leaving
	 * timer_sync_delay and timer_finish_sync running.
	 */
	private void cancelAllTimer(){
		TimerHelper.cancelTimer(timer_sync_delay);
		TimerHelper.cancelTimer(timer_scan_timeout);
		TimerHelper.cancelTimer(timer_set_unit);
		TimerHelper.cancelTimer(timer_get_screen);
		TimerHelper.cancelTimer(timer_get_firmware);
		TimerHelper.cancelTimer(timer_check_data);
		TimerHelper.cancelTimer(timer_check_timeout);
		TimerHelper.cancelTimer(timer_finish_sync);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}

	@Override
	public void onClickBack() {
		if (viewPager_fragment != null) {
			// Page 0 is the ActivityFragment added first in initUI.
			viewPager_fragment.setCurrentItem(0);
		}
	}

	/**
	 * Plain syncs scan at once, but at minute 19, 39 or 59 the start is held back by
	 * TIME_DELAY_AFTER (30 s). For example, 10:19:12 reports busy at 10:19:42, while 10:19:45
	 * scans at 10:20:15.
	 */
	@Override
	public void onClickSync() {
		// anywhere call SYNC, try to sync
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		if(minute == 19 || minute == 39 || minute==59){
			int second = now.get(Calendar.SECOND);
			Log.i("test", "second = " + second);
			if(second < 30){
				// first half of the minute: report device busy after the delay
				mechanismSyncDelay(true);
			}else{
				// second half of the minute: scan after the delay
				mechanismSyncDelay(false);
			}
		}
		else{
			beginScanDevice(this);
		}
	}

	@Override
	public void onClickShowList() {
		showListDialog(this);
	}

	@SuppressWarnings("unused")
	private void showSyncingDialog(Context context) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sync,
				null);
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setView(view);
		AlertDialog dialog_sync = build.create();
		dialog_sync.show();
	}

	/**
	 * The popup is built once and reused; later calls only refresh the profile row and show it
	 * again.
	 */
	private void showListDialog(Activity context) {
		if (mPopupWindow_list == null) {
			int width = ShowValueHelper.getScreenWidth(context);
			// 加载弹出框的布局
			View popupView = getLayoutInflater().inflate(R.layout.dialog_main_list, null);
			
			// Width is 90% of the screen, for example 1080 px gives 972 px; focusable is true so
			// it takes key and touch input.
			mPopupWindow_list = new PopupWindow(popupView, (int)(width*0.9), LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow的背景，这个是为了点击“返回Back”也能使其消失，并且并不会影响你的background
			mPopupWindow_list.setTouchable(true);
			mPopupWindow_list.setOutsideTouchable(true);
			mPopupWindow_list
					.setBackgroundDrawable(new BitmapDrawable(getResources(),
							(Bitmap) null));
			mPopupWindow_list.setAnimationStyle(R.anim.pull_in_left);

			// 设置popupwindow里的按钮的事件
			RadioButton radio_switch_on = (RadioButton)popupView.findViewById(R.id.radio_switch_on);
			radio_switch_on.setOnCheckedChangeListener(myOnCheckedChangeListener);
			radio_switch_on.setOnClickListener(myOnClickListener);
			
			RadioButton radio_switch_off = (RadioButton)popupView.findViewById(R.id.radio_switch_off);
			radio_switch_off.setOnCheckedChangeListener(myOnCheckedChangeListener);
			radio_switch_off.setOnClickListener(myOnClickListener);
			
			View view_share = popupView.findViewById(R.id.view_share);
			view_share.setOnClickListener(myOnClickListener);

			TextView text_help = (TextView) popupView.findViewById(R.id.text_help);
			text_help.setOnClickListener(myOnClickListener);

			TextView text_settings = (TextView) popupView.findViewById(R.id.text_settings);
			text_settings.setOnClickListener(myOnClickListener);
			
			text_name = (TextView) popupView.findViewById(R.id.text_name);
			image_profile = (MyCircleImageView) popupView.findViewById(R.id.image_profile);
			// Called only after text_name and image_profile are assigned, so the name and picture
			// get filled.
			initProfile();
			
			View view_profile = popupView.findViewById(R.id.view_profile);
			view_profile.setOnClickListener(myOnClickListener);
			
			//SharedPreferences
			boolean isNotify = (getSharedPreferences("ITEK", Context.MODE_PRIVATE)).getBoolean("KEY_IS_NOTIFY", false);
			// The checked-change listener is already attached, so this setChecked call runs it: if
			// connected, the stored notify type is sent to the band again, and a true flag is
			// written back.
			if(isNotify){
				radio_switch_on.setChecked(true);
			}else{
				radio_switch_off.setChecked(true);
			}
			
			mPopupWindow_list.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.LEFT, 0, 0);
		} else {
			// On later opens the radio buttons keep whatever state the user left, and only the
			// profile row is refreshed.
			initProfile();
			mPopupWindow_list.showAtLocation((View) findViewById(R.id.layout_main),
					Gravity.LEFT, 0, 0);
		}
	}

	/** Called when time changed */
	private void receiveTimeChange() {

		// Runs on each ACTION_TIME_TICK, that is once per minute, and compares the current time
		// with the previous tick.
		Calendar cal_now = Calendar.getInstance();
		boolean isSameDay = CalendarHelper.isSameDay(cal_last, cal_now);
		Log.i(TAG, "IS SAME DAY = " + isSameDay);

		if (!isSameDay) {
			// Indexes 0 and 1 rely on the order in which initUI added the fragments.
			ActivityFragment fragment_activity = (ActivityFragment) fragments
					.get(0);
			if (fragment_activity != null) {
				fragment_activity.updateDataNewDay(false);
			}
			SleepFragment fragment_sleep = (SleepFragment) fragments.get(1);
			if (fragment_sleep != null) {
				fragment_sleep.updateDataNewDay();
			}
		}
		// The baseline moves forward on every tick, so the new-day reset runs once per date change
		// and not on every later tick.
		cal_last.setTime(cal_now.getTime());
	}
	
	/** Broadcast receive scanned device */
	private void receiveDeviceFound(Intent intent) {
		
		if(intent == null) return;
		
		Bundle data = intent.getExtras();
		if(data == null) return;
		
		BluetoothDevice device = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
		if(device == null) return;
		
		String address = device.getAddress();
		// The binding is re-read for each found device, so a band bound after onCreate is still
		// matched.
		this.initBand(this);
		Log.i(TAG, "address = " + address + "   bindAddress = " + bindAddress);
		
		// Only the bound address triggers a connect; other devices are ignored and the scan runs
		// on until a match or the timeout.
		if(address != null && bindAddress != null)
			if(address.equals(bindAddress)){
				if(mService != null){
					// The scan timeout is cancelled first, so SCAN_TIMEOUT cannot disconnect a
					// connection that is already being made.
					TimerHelper.cancelTimer(timer_scan_timeout);
					mService.scan(false);
					// A non-NULL typeSync marks the sync as in progress, so a disconnect from now
					// on makes receiveDisconnected scan again.
					typeSync = SyncType.CONNECT;
					mService.connect(address, false);
				}
			}				
	}

	/** Broadcast receive connected successfully */
	private void receiveConnected(Context context) {
		// Only the dialog text changes here; the sync continues once the services-discovered
		// broadcast arrives.
		setDialogText(context, text_dialog, DialogText.SYNC);
	}

	/** Broadcast receive connected fail */
	private void receiveConnectFail(Context context) {
		// typeSync is cleared before disconnecting, so the disconnected broadcast that follows
		// counts as a finished sync and starts no retry.
		typeSync = SyncType.NULL;
		disconnectDevice(mService);
		Toast.makeText(context, getString(R.string.Connect_fail), Toast.LENGTH_LONG).show();
	}

	/** Broadcast receive disconnected */
	private void receiveDisconnected() {

		// Hides the dialog and cancels the step timers. A NULL typeSync means the sync ended
		// normally; any other value means the link dropped mid-sync, and DELAY_TO_SCAN disconnects
		// and scans again.
		setDisconnectState();
		if (typeSync.equals(SyncType.NULL)) {
			Log.i(TAG, "sync finish disconnected");
		} else {
			Log.i(TAG, "*****sync fail disconnect, try to reconnect*****");
			myHandler.sendEmptyMessage(DELAY_TO_SCAN);
		}
	}

	/** Broadcast receive service discovered. */
	private void receiveServiceDiscovered() {
		// Enabling notifications comes first; its descriptor write result decides whether the full
		// sync starts.
		mechanismSetNotifyTrue(mService);
	}

	/** Broadcast receive service discover fail */
	private void receiveServiceDiscoverFail() {
		// NULL keeps the disconnected broadcast from posting a second DELAY_TO_SCAN; the retry is
		// posted explicitly here once.
		typeSync = SyncType.NULL;
		disconnectDevice(mService);
		myHandler.sendEmptyMessage(DELAY_TO_SCAN);		
	}

	/** Broadcast receive set notify true */
	private void receiveWriteDescriptorSuccess(Context context, ITEKBLEService mService) {
		// Notifications are on, so the band can now answer the full-sync request.
		mechanismStartSync(context, mService);
	}

	/** Broadcast receive set notify true fail */
	private void receiveWriteDescriptorFail() {
		typeSync = SyncType.NULL;
		disconnectDevice(mService);
		myHandler.sendEmptyMessage(DELAY_TO_SCAN);
	}

	/** Broadcast receive Write Characteristic Success */
	private void receiveWriteCharacteristicSuccess() {
		
		// A successful write moves the sync forward by step. For ALL, SCREEN and FIRMWARE it waits
		// for the data broadcast, and for UNIT it schedules the screen request. For HOUR it sends
		// the next label. For example, with list [3,7,9], label 3 is sent from mechanismCheckData,
		// then each success sends 7, then 9, and the third success sends nothing.
		if(!typeSync.equals(SyncType.ALL)){
			if(typeSync.equals(SyncType.UNIT)){
				mechanismGetScreenData(mService);
			}
			else if(typeSync.equals(SyncType.SCREEN)){
				return;
			}
			else if(typeSync.equals(SyncType.FIRMWARE)){
				return;
			}
			else if(typeSync.equals(SyncType.HOUR)){
				requestHourLabelIndex++;
				// Past the end of the list no request is made; the sync then ends through the
				// debounce started by the last hour data in mechanismFinishSync.
				if(requestHourLabelIndex < hourLabelList.size()){
					mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
				}
				return;
			}
		}
	}

	/** Broadcast receive Write Characteristic Fail */
	private void receiveWriteCharacteristicFail(Context context) {

		// A failed write repeats the current step; for HOUR the index is not advanced, so the same
		// label is requested again.
		Log.i(TAG, "write characteristic fail");
		if(typeSync.equals(SyncType.ALL)){
			mechanismStartSync(context, mService);
		}
		else if(typeSync.equals(SyncType.UNIT)){
			mService.setUnitData(context);
		}
		else if(typeSync.equals(SyncType.SCREEN)){
			mService.requestScreenData();
		}
		else if(typeSync.equals(SyncType.FIRMWARE)){
			mechanismGetFirmwareData();
		}
		else if(typeSync.equals(SyncType.HOUR)){
			if(requestHourLabelIndex < hourLabelList.size()){
				mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
			}
		}
	}
	
	/** Sync Over */
	private void mechanismFinishSync(){
		// Each call restarts the timer, so SYNC_FINISH fires only once TIME_DELAY_FINISH_SYNC has
		// passed with no new call. For example, five hour replies arriving close together lead to
		// one finish after the last of them.
		TimerHelper.cancelTimer(timer_finish_sync);
		timer_finish_sync = new Timer();
		timer_finish_sync.schedule(new TimerTask(){

			@Override
			public void run() {
				myHandler.sendEmptyMessage(SYNC_FINISH);				
			}
		}, Global.TIME_DELAY_FINISH_SYNC);
	}

	/** Broadcast receive data return */
	private void receiveDataReturn(Context context, Intent intent) {

		if(intent == null) return;
		
		byte[] value = intent.getByteArrayExtra("com.selmemex.pro_fit.le.UPADTEDATA");
		
		// The step in typeSync decides how the packet is parsed; the same bytes mean different
		// things in different steps.
		if (typeSync.equals(SyncType.ALL)) {
			receiveReturnAll(context, value);
		}
		else if(typeSync.equals(SyncType.SCREEN)){
			receiveReturnScreen(context, value);
		}
		else if(typeSync.equals(SyncType.FIRMWARE)){
			receiveReturnFirmware(context, value);
		}
		else if(typeSync.equals(SyncType.HOUR)){
			receiveReturnHour(context, value);
		}
		else{
			// Outside a sync step, a 20-byte packet whose byte 18 equals 0x0F and whose bytes 10
			// to 17 add up to 0 is stored as screen data, and the activity page is refreshed.
			if(value.length == 20){
				if (value[18] == 0x0F) {
					int total = value[10] + value[11] + value[12] + value[13]
							+ value[14] + value[15] + value[16] + value[17];
					if (total == 0) {
						ScreenData screenSave = ParserHelper.parserScreenValue(context, value);
						SyncHelper.saveScreenData(context, screenSave, profileID, deviceID);
						SyncHelper.saveNotifyDatetime(context, Global.sdf_minute.format(Calendar.getInstance().getTime()));
						ActivityFragment fragment_run = (ActivityFragment) fragments.get(0);
						if (fragment_run != null) {
							fragment_run.updateData(true);
						}
					}
				}
			}
		}
	}

	private void receiveReturnAll(Context context, byte[] value){
		Log.i(TAG, "全部蓝牙数据返回");
		// When byte 19 equals 1, today's stored history is deleted and the sync jumps straight to
		// the finish, skipping the unit, screen, firmware and hour steps.
		if (value[19] == 1) {
			Log.i(TAG, "存在掉电标记");
			SyncHelper.deleteAllHistoryToday(context, profileID, deviceID, Calendar.getInstance());
			
			mechanismFinishSync();
		} else {
			Log.i(TAG, "不存在掉电标记");
			// Otherwise the packet is saved as an hour record, and the unit setting is written
			// next.
			HistoryHour historyHour = ParserHelper.parserHistoryValue(value);
			SyncHelper.saveHistoryHour(context, historyHour, profileID, deviceID);
			
			mechanismSetUnit(context, mService);
		}
	}
	
	private void receiveReturnHour(Context context, byte[] value){
		Log.i(TAG, "20分钟蓝牙数据返回");
		// The watchdog is started only before the first hour request, so only the first reply can
		// cancel it; later hours have no timeout of their own.
		TimerHelper.cancelTimer(timer_check_timeout);
		HistoryHour historyHour = ParserHelper.parserHistoryValue(value);
		SyncHelper.saveHistoryHour(context, historyHour, profileID, deviceID);
		// to accumulate this sync time , accumulate hour return amount
		receiveHourAmount++;
		Log.i(TAG, "receive hour amount:" + receiveHourAmount);
		// to estimate sync is finished 
		mechanismFinishSync();
	}
	
	private void receiveReturnScreen(Context context, byte[] value){
		Log.i(TAG, "screen数据返回");
		ScreenData screenSave = ParserHelper.parserScreenValue(context, value);
		SyncHelper.saveScreenData(context, screenSave, profileID, deviceID);
		// Screen data saved; the firmware version is requested next.
		mechanismGetFirmwareData();
	}
	
	private void receiveReturnFirmware(Context context, byte[] value){
		Log.i(TAG, "firmware数据返回");
		String firmware = ParserHelper.parserFirmwareValue(value);
		FirmwareHelper.saveFirmwareVersion(context, firmware);
		// The firmware version is the last fixed step; next comes the check for missing hours.
		mechanismCheckData(context);
	}
	
	/** Broadcast receive bluetooth state change */
	private void receiveBluetoothStateChange(Intent intent) {
		if(intent != null){
			// A missing extra counts as STATE_OFF, which only logs.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.STATE_OFF);
			if (state == BluetoothAdapter.STATE_ON) {
				beginScanDevice(this);
			} else if (state == BluetoothAdapter.STATE_OFF) {
				Log.i(TAG, "bluetooth disable");
			}
		}
	}
	
	/** Scan device to sync */
	private void beginScanDevice(Activity context) {
		
		// The scan needs an adapter, Bluetooth enabled and a bound service; when any is missing
		// nothing happens, and only the unbound-service case logs.
		mBtAdapter = BluetoothHelper.initBluetooth_manual(context);
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled()) {
				if (mService != null) {

					showSyncDialog(context);
					// if is not connected, do scan
					if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
						setDialogText(context, text_dialog, DialogText.CONNECT);
						Log.i(TAG, "begin to scan");
						mService.scan(true);
						// Starts the 10 s scan limit, which a matching device cancels in
						// receiveDeviceFound.
						mechanismScanTimeout();
					} else {
						setDialogText(context, text_dialog, DialogText.SYNC);
						mechanismStartSync(this, mService);
					}
				} else {
					Log.i(TAG, "can not scan, service is null");
				}
			}
		}

	}
	
	/**
	 * The parameter shadows the mService field; callers pass the field.
	 */
	private void disconnectDevice(ITEKBLEService mService){
		if(mService != null){
			mService.scan(false);
			mService.disconnect();
		}
	}
	
	private void setDisconnectState(){
		DialogHelper.hideDialog(dialog_sync);
		TimerHelper.cancelTimer(timer_scan_timeout);
		TimerHelper.cancelTimer(timer_set_unit);
		TimerHelper.cancelTimer(timer_get_screen);
		TimerHelper.cancelTimer(timer_get_firmware);
		TimerHelper.cancelTimer(timer_check_data);
		TimerHelper.cancelTimer(timer_check_timeout);
	}
	
	/**
	 * After TIME_DELAY_SET_UNIT, runs on the timer thread to set UNIT and send the unit data; the
	 * write-success broadcast then schedules the screen request.
	 */
	private void mechanismSetUnit(final Context context, final ITEKBLEService mService){
		TimerHelper.cancelTimer(timer_set_unit);
		timer_set_unit = new Timer();
		timer_set_unit.schedule(new TimerTask(){

			@Override
			public void run() {
				// typeSync is set before the write, so its success or failure broadcast is handled
				// as the UNIT step.
				typeSync = SyncType.UNIT;
				if(mService != null)
					mService.setUnitData(context);
			}
		}, Global.TIME_DELAY_SET_UNIT);
	}
	
	/** To Get Current Firmware information on USER INTERFACE */
	private void mechanismGetFirmwareData(){
		// Same pattern as the unit step: after the delay, FIRMWARE is set and then the version is
		// requested, and receiveReturnFirmware handles the reply.
		TimerHelper.cancelTimer(timer_get_firmware);
		
		timer_get_firmware = new Timer();
		timer_get_firmware.schedule(new TimerTask(){

			@Override
			public void run() {
				typeSync = SyncType.FIRMWARE;
				if(mService != null)
					mService.requestFirmwareVersion();
			}
		}, Global.TIME_DELAY_GET_FIRMWARE);
	}
	
	/** To Get Current Device information on USER INTERFACE */
	private void mechanismGetScreenData(final ITEKBLEService mService){
		// After TIME_DELAY_GET_SCREEN, SCREEN is set and screen data requested; the reply arrives
		// in receiveReturnScreen.
		TimerHelper.cancelTimer(timer_get_screen);
		timer_get_screen = new Timer();
		timer_get_screen.schedule(new TimerTask(){

			@Override
			public void run() {
				typeSync = SyncType.SCREEN;
				if(mService != null)
					mService.requestScreenData();
			}
		}, Global.TIME_DELAY_GET_SCREEN);
	}
	
	/** Scan device timeout mechanism here
	 * if scan is ok, this function will be broken */
	private void mechanismScanTimeout(){
		// If neither a matching device nor setDisconnectState cancels it, SCAN_TIMEOUT is posted
		// 10 s later.
		TimerHelper.cancelTimer(timer_scan_timeout);
		timer_scan_timeout = new Timer();
		timer_scan_timeout .schedule(new TimerTask(){

			@Override
			public void run() {
				myHandler.sendEmptyMessage(SCAN_TIMEOUT);
			}
		}, TIME_SCAN);
	}
	
	/** Start the full sync */
	private void mechanismStartSync(Context context, ITEKBLEService mService){
		// The band is switched to NORMAL_BLE for the sync; SYNC_FINISH restores the choice stored
		// in KEY_IS_NOTIFY.
		mService.setNotifyType(this, (byte)NORMAL_BLE);
		typeSync = SyncType.ALL;
		// Read for each sync, also over an open connection; mechanismCheckData requests this
		// newest stored hour again.
		history_newest = DatabaseProvider.queryHistory(context, profileID, deviceID);
		if(mService != null)
			mService.sendSyncData(context);
	}
	
	/** To enable Notify */
	private void mechanismSetNotifyTrue(ITEKBLEService mService) {
		// NOTIFY marks the descriptor step; writes in this state change nothing in
		// receiveWriteCharacteristicSuccess.
		typeSync = SyncType.NOTIFY;
		if (mService != null)
			mService.setNotifyTrue();
	}
	
	/** check time out fail */
	private void mechanismCheckTimeout(){
		
		// A 10 s limit for the first hour reply; on expiry CHECK_TIMEOUT stops the sync.
		TimerHelper.cancelTimer(timer_check_timeout); 
		
		timer_check_timeout = new Timer();
		timer_check_timeout.schedule(new TimerTask(){

			@Override
			public void run() {
				myHandler.sendEmptyMessage(CHECK_TIMEOUT);
			}
		}, TIME_CHECK);
	}

	/** here mechanism to accord 30s and 60s to sync */
	private void mechanismSyncDelay(final boolean isMin30s){
		// The dialog opens at once, showing syncing text for the busy path and connecting text for
		// the scan path, and the message follows 30 s later.
		TimerHelper.cancelTimer(timer_sync_delay);
		showSyncDialog(this);
		if(isMin30s){
			setDialogText(this, text_dialog, DialogText.SYNC);
		}
		else{
			setDialogText(this, text_dialog, DialogText.CONNECT);
		}
		timer_sync_delay = new Timer();
		timer_sync_delay.schedule(new TimerTask(){

			@Override
			public void run() {
				if(isMin30s)
					myHandler.sendEmptyMessage(STATUS_BUSY);
				else
					myHandler.sendEmptyMessage(SCAN_DELAY_FINISH);
			}
		}, TIME_DELAY_AFTER);
	}
	
	/** handler here, handle messages which come from the sync timers */
	private Handler myHandler = new Handler() {
		// Runs on the main thread, so the timer tasks post here for any work that touches the UI.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			
			case SCAN_TIMEOUT: {
				// typeSync is left unchanged here; the scan is stopped and the dialog hidden.
				if (mService != null) {
					mService.scan(false);
					mService.disconnect();
				}
				DialogHelper.hideDialog(dialog_sync);
				Toast.makeText(MainActivity.this, getString(R.string.scan_timeout),
						Toast.LENGTH_LONG).show();
				break;
			}
			case CHECK_TIMEOUT: {
				Log.w(TAG, "check time out");
				// Cleared before disconnecting, so the disconnect broadcast is not treated as a
				// drop to retry.
				typeSync = SyncType.NULL;
				disconnectDevice(mService);
				Toast.makeText(MainActivity.this, getString(R.string.check_data_timeout), Toast.LENGTH_SHORT).show();
				break;
			}
			case SYNC_FINISH: {
				// NULL first, so the disconnect broadcast or the write results that follow start
				// no more steps.
				typeSync = SyncType.NULL;
				
				// Removes stored hours dated after now, using the current time as the cut-off.
				DatabaseProvider.deleteHistoryAfterNow(MainActivity.this, Calendar.getInstance());
				DialogHelper.hideDialog(dialog_sync);
				Toast.makeText(MainActivity.this, getString(R.string.sync_finish), Toast.LENGTH_LONG).show();
				Calendar cal = Calendar.getInstance();
				String datetime = Global.sdf_minute.format(cal.getTimeInMillis());
				// This time becomes the starting point for the hour list of the next
				// mechanismCheckData.
				SyncHelper.saveSyncDatetime(MainActivity.this, datetime);
				
				ActivityFragment fragment_run = (ActivityFragment) fragments.get(0);
				if (fragment_run != null) {
					fragment_run.updateData(false);
				}
				SleepFragment fragment_sleep = (SleepFragment) fragments.get(1);
				if (fragment_sleep != null) {
					fragment_sleep.updateData();
				}

				// reset notify type
				boolean isNotify = (getSharedPreferences("ITEK", Context.MODE_PRIVATE)).getBoolean("KEY_IS_NOTIFY", false);
				if (mService != null) {
					if (isNotify) {
						mService.setNotifyType(MainActivity.this, (byte) NOTICE_DATA_BLE);
					} else {
						mService.setNotifyType(MainActivity.this, (byte) NORMAL_BLE);
					}
				}
				
				break;
			}
			// Posted without delay; it first drops any half-open connection, then begins a fresh
			// scan.
			case DELAY_TO_SCAN: {
				disconnectDevice(mService);
				beginScanDevice(MainActivity.this);
				break;
			}
			case SCAN_DELAY_FINISH:{
				beginScanDevice(MainActivity.this);
				break;
			}
			case STATUS_BUSY:{
				DialogHelper.hideDialog(dialog_sync);
				Toast.makeText(MainActivity.this, "System is currently busy. please try again later!", Toast.LENGTH_SHORT).show();
				break;
			}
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
			// The binder is cast to ITEKBLEService.LocalBinder to reach the service object
			// directly.
			mService = ((ITEKBLEService.LocalBinder) service).getService();

			if (mService != null) {
				// A sync requested from onCreate runs once the service is available, and the flag
				// is cleared so later reconnects do not repeat it.
				if (isNeedToSync) {
					beginScanDevice(MainActivity.this);
					isNeedToSync = false;
				}
			}
		}

	};

	/** BroadcastReceiver for ble */
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Each action string is compared in turn; actions in the filter that match no branch
			// are ignored.
			if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_DEVICE_FOUND")) {
				receiveDeviceFound(intent);
			} 
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED")) {
				receiveConnected(MainActivity.this);
			} 
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_CONNECTED_FAIL")){
				receiveConnectFail(MainActivity.this);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				receiveDisconnected();
			} 
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {
				receiveServiceDiscovered();
			} 
			else if(action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL")){
				receiveServiceDiscoverFail();
			}
			else if(action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS")){
				receiveWriteDescriptorSuccess(MainActivity.this, mService);
			}
			else if(action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL")){
				receiveWriteDescriptorFail();
			}
			else if(action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS")){
				receiveWriteCharacteristicSuccess();
			}
			else if(action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL")){
				receiveWriteCharacteristicFail(MainActivity.this);
			}
			else if (action.equals("com.selmemex.pro_fit.bluetooth.le.ACTION_DATA_AVAILABLE")) {
				receiveDataReturn(MainActivity.this, intent);
			}
			else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				receiveBluetoothStateChange(intent);
			}
			else if (action.equals(Intent.ACTION_TIME_TICK)){
				// ACTION_TIME_TICK arrives once a minute and drives the new-day check.
				Log.i(TAG, "*** TIME = " + Global.sdf_minute.format(Calendar.getInstance().getTime()) );
				receiveTimeChange();
			}
		}

	};

	private void showAreaSelectDialog(Context context) {

		// The positive and negative buttons open HelpActivity with different KEY_HELP_TYPE values.
		new AlertDialog.Builder(context).setMessage("Please select your country")
		.setPositiveButton("Australia", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_help = new Intent(MainActivity.this, HelpActivity.class);
				intent_help.putExtra("KEY_HELP_TYPE", Global.TYPE_HELP_AUSTRALIA);
				startActivity(intent_help);
			}
		}).setNegativeButton("USA", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_help = new Intent(MainActivity.this, HelpActivity.class);
				intent_help.putExtra("KEY_HELP_TYPE", Global.TYPE_HELP_USA);
				startActivity(intent_help);
			}
		}).show(); 
	}

	private void showSyncDialog(Context context){
		
		// The sync dialog is created once and reused; later calls only show it again.
		if(dialog_sync == null){
			
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_sync, null);
			text_dialog = (TextView) view.findViewById(R.id.text_dialog);
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setView(view);
			dialog_sync = build.create();
			dialog_sync.show();
			
			dialog_sync.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                // Checking ACTION_UP makes this run once per Back press. It stops the timers
	                // and the scan but leaves any connection open.
	                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	                    cancelAllTimer();
	                    if (mService != null) {
							mService.scan(false);
						}
	                }
	                // Returning false lets the dialog still handle Back as usual.
	                return false;
	            }
	        });
		}
		else{
			dialog_sync.show();
		}
	}

	/** init TextView Notice inform some information */ 
	public static void setDialogText(Context context, TextView text_dialog,
			DialogText text) {

		// Static and null-safe; DialogText values other than CONNECT and SYNC leave the text
		// unchanged.
		if (text_dialog == null)
			return;
		if (text == null)
			return;

		if (text.equals(DialogText.CONNECT)) {
			text_dialog.setText(context.getString(R.string.Connecting_with_Device));
		} else if (text.equals(DialogText.SYNC)) {
			text_dialog.setText(context.getString(R.string.Syncing_with_Device));
		}

	}

	/**
	 * Reads the bound band. With none, bindAddress is null, so receiveDeviceFound never connects,
	 * and data is stored under deviceID 1.
	 */
	private void initBand(Context context) {
		Band band = BindHelper.getBindDevice(context);
		if (band != null) {
			bindAddress = band.getAddress();
			deviceID = band.getDeviceID();
		} else {
			bindAddress = null;
			deviceID = 1;
		}
	}
	
	/** initialize the Broadcast Receiver */
	public static void initBroadcastReceiver(Context context,
			BroadcastReceiver myBLEBroadcastReceiver) {
		// Each action here must match a branch in myBLEBroadcastReceiver to have an effect.
		IntentFilter intentFilter = new IntentFilter();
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
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		context.registerReceiver(myBLEBroadcastReceiver, intentFilter);
	}

	private void initProfile() {
		String name = null;
		// Always loads the single profile Global.VALUE_PROFILE_ID; with no profile the name is set
		// to null.
		Profile profile = DatabaseProvider.queryProfile(MainActivity.this, Global.VALUE_PROFILE_ID);
		if (profile != null) {
			name = profile.getName();
			// The old bitmap is recycled before being replaced, and is released even when the
			// popup views do not exist yet.
			if (head != null && !head.isRecycled()) {
				head.recycle();
				head = null;
				Log.i("test", "bmp is resycled");
			}

			if (image_profile != null) {

				head = profile.getProfileImage();
				if (head != null) {
					image_profile.setImageBitmap(head);
				} else {
					image_profile.setImageResource(R.drawable.image_profile);
				}
			}
		}
		if (text_name != null)
			text_name.setText(name);
	}

	private void initUI() {

		viewPager_fragment = (MyViewPager) findViewById(R.id.viewpager);
		// The order matters: other methods read index 0 as ActivityFragment and index 1 as
		// SleepFragment.
		fragments.add(new ActivityFragment());
		fragments.add(new SleepFragment());
		adapter_fragment = new FragmentAdapter(getSupportFragmentManager(),
				fragments);

		viewPager_fragment.setAdapter(adapter_fragment);
		viewPager_fragment.setCurrentItem(0);
	}
	
	/** initialize the databases hour list which need to be synced again */
	private void mechanismCheckData(final Context context){
		// After TIME_DELAY_CHECK_DATA, this task runs on the timer thread and builds
		// hourLabelList. It takes the newest stored hour plus every hour in the 72-hour map with
		// no database row, sorts them in ascending order, and then either finishes or starts
		// requesting them.
		TimerHelper.cancelTimer(timer_check_data);
		timer_check_data = new Timer();
		timer_check_data.schedule(new TimerTask(){

			@Override
			public void run() {
				// The request index and counter are reset so a new sync never continues a previous
				// list.
				hourLabelList.clear();
				requestHourLabelIndex = 0;
				receiveHourAmount = 0;
				// The stored sdf_minute text, not the one getSyncDatetime formats for display.
				String dateString = getSharedPreferences("ITEK", Context.MODE_PRIVATE).getString("KEY_SYNC_TIME", null);
				Log.i("test", "last ** = " + dateString);
				Map<Integer, Calendar> hourMap;
				if(dateString != null){
					Calendar cal_last_sync = Calendar.getInstance();
					try {
						Date date = Global.sdf_minute.parse(dateString);
						cal_last_sync.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Hours are counted from the last saved sync time. If the stored string fails
					// to parse, cal_last_sync stays at the current time.
					hourMap = CalendarHelper.get72HourMapAfterLastSync(cal_last_sync); // get the latest 72 hour by USER latest sync hour
				}
				else{
					// With no saved sync time, the hour window is counted from now.
					hourMap = CalendarHelper.get72HourMap(); // get latest 72 hour by today
				}
				
				Set<Integer> keySet = hourMap.keySet();
				for(Integer hourLabel : keySet){
					Calendar cal = hourMap.get(hourLabel); // latest 72 hours databases Calendar
						
					// the newest hour in the database is requested again
					if(history_newest != null && history_newest.getDate() != null){
						
						// A clone is passed, so whatever setHourFormat does to its argument leaves
						// history_newest's date untouched.
						if(cal.equals(CalendarHelper.setHourFormat((Calendar) history_newest.getDate().clone()))){
							Log.i(TAG, "database hour newest label is " + hourLabel + " , add it " + cal.getTime());
							hourLabelList.add(hourLabel);
							// The newest hour is requested again even though a row exists, and
							// continue skips the database lookup so it is not added a second time.
							continue;
						}
					}
					
					// get database hour with label
					HistoryHour temp = DatabaseProvider.queryHistory(context, profileID, deviceID, cal);
					// An hour with no stored row is added to the request list; hours that have a
					// row are only printed.
					if(temp == null){
						// 数据库没有数据
						System.out.println("数据库没有数据， " + hourLabel + ", " + Global.sdf_minute.format(cal.getTime()));
						hourLabelList.add(hourLabel);
					}
					else{
						System.out.println(hourLabel + ", " + Global.sdf_minute.format(cal.getTime()) + ", " + temp.getStep());
					}
				}
				// 根据label进行排序
				hourLabelList = CalculateHelper.getASCsort(hourLabelList);
				Log.i(TAG, "request hour label list size: " + hourLabelList.size());
				// With nothing to fetch, the sync still ends through the finish debounce, which
				// posts SYNC_FINISH.
				if(hourLabelList.size() == 0){
					// request no hour, sync over
					mechanismFinishSync();
				}
				else{
					// request hours
					if(mService != null){
						if(requestHourLabelIndex < hourLabelList.size()){
							requestHourLabelIndex = 0;
							receiveHourAmount = 0;
							// HOUR is set before the request, so the write-success broadcast
							// advances through the list.
							typeSync = SyncType.HOUR;
							mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
							// The watchdog covers only this first request; receiveReturnHour
							// cancels it.
							mechanismCheckTimeout();
						}
					}
				}
			}
		}, Global.TIME_DELAY_CHECK_DATA);
	}
	
	@Override
	public void onTouchChart() {
		// A fragment reports a chart touch through this flag on the pager; the flag is only set to
		// true here.
		viewPager_fragment.isTouchChart = true;
	}

}
