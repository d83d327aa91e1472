package com.selmemex.itek.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.list.EditProfileActivity;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.pro_fit.R;

/**
 * The launcher. On a new install it shows the first screen, whose button starts setup with
 * EditProfileActivity (then DeviceActivity, SyncActivity and MainActivity); once SyncActivity has
 * ended setup it opens MainActivity at once.
 */
public class ActivateActivity extends Activity {

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_activate:
				actionClickActivate();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SetupHelper.isNewStartUp(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_setup_activate);
		initUI();
	}

	/**
	 * This screen closes, because EditProfileActivity's Back during setup opens a new one.
	 */
	private void actionClickActivate() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		startActivity(intent);
		finish();
	}

	private void initUI() {
		Button button_activate = (Button) findViewById(R.id.button_activate);
		button_activate.setOnClickListener(myOnClickListener);
	}
}
