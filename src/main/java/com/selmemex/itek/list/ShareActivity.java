/*
 * Works out today's totals once when the screen opens and keeps them in two fields, so the shared
 * text matches the text shown. initUI wires the buttons first, then initData queries the current
 * device's data and fills both text views. Share looks up a matching app at click time and shows a
 * short toast when none matches.
 */
package com.selmemex.itek.list;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.itek.main.ActivityFragment;
import com.selmemex.pro_fit.R;

import java.util.Calendar;
import java.util.List;

/**
 * Shows today's steps and calories and shares them as text through an app under
 * Global.PACKAGE_FACEBOOK. Today's totals are the band's screen data when stored, otherwise the
 * sum of today's 20-minute records.
 */
public class ShareActivity extends Activity {

	/**
	 * Both start at 0, so the fallback loop can add into them, and with no screen row and no
	 * records both show 0.
	 */
	private int step = 0;
	private int calories = 0;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_share:
				actionClickShare();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_share);
		initUI();
		initData();
	}

	private void initData() {
		// Both queries are limited to this device id and the fixed profile id.
		int deviceID = ActivityFragment.initDeviceID(this);
		Calendar today = CalendarHelper.getToday();
		ScreenData screen = DatabaseProvider.queryScreen(this, today,
				Global.VALUE_PROFILE_ID, deviceID);
		// When a screen row exists its totals are used alone, and the records are not added on
		// top.
		if (screen != null) {
			step = screen.getStep();
			calories = screen.getCalories();
		} else {
			// Records from today up to CalendarHelper.addADay(today): a full day of 20-minute
			// slots is 72 records, each adding its steps and burn.
			List<HistoryHour> list_history = DatabaseProvider.queryHistorys(this,
					Global.VALUE_PROFILE_ID, deviceID, today, CalendarHelper.addADay(today));
			for (HistoryHour history : list_history) {
				step += history.getStep();
				calories += history.getBurn();
			}
		}

		TextView text_step = (TextView) findViewById(R.id.text_step);
		text_step.setText(getString(R.string.share_steps, step));
		TextView text_calories = (TextView) findViewById(R.id.text_calories);
		text_calories.setText(getString(R.string.share_calories, calories));
	}

	/**
	 * Sends to the first text/plain ACTION_SEND activity whose package starts with
	 * Global.PACKAGE_FACEBOOK.
	 */
	private void actionClickShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Lists every activity that accepts a text/plain send, and the loop takes the first whose
		// package name starts with the prefix.
		List<ResolveInfo> list_app = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo app : list_app) {
			if (app.activityInfo.packageName.startsWith(Global.PACKAGE_FACEBOOK)) {
				// Naming the class sends the intent straight to that app, so no chooser appears.
				intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, step, calories));
				startActivity(intent);
				return;
			}
		}
		// Reached only when no listed app matched the prefix.
		Toast.makeText(this, getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
	}

	private void initUI() {
		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		Button button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(myOnClickListener);
	}
}
