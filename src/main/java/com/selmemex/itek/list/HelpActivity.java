/*
 * Builds the support screen from the launching intent: initUI reads the help type once in
 * onCreate, then picks the number and the country label together. The number is kept in a field,
 * so the call button dials the number that is shown, and Back just finishes the activity.
 */
package com.selmemex.itek.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmemex.itek.global.Global;
import com.selmemex.pro_fit.R;

/**
 * Shows the support number for the country in KEY_HELP_TYPE (TYPE_HELP_USA or
 * TYPE_HELP_AUSTRALIA; anything else shows the USA number) and opens the dialer with it.
 */
public class HelpActivity extends Activity {

	/**
	 * Set by initUI during onCreate, before any click can reach actionClickCall.
	 */
	private String number;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_call:
				actionClickCall();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_help);
		initUI();
	}

	private void actionClickCall() {
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		startActivity(intent);
	}

	private void initUI() {
		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		Button button_call = (Button) findViewById(R.id.button_call);
		button_call.setOnClickListener(myOnClickListener);

		TextView text_country = (TextView) findViewById(R.id.text_country);
		TextView text_number = (TextView) findViewById(R.id.text_number);

		// An intent without the extra gets TYPE_HELP_USA, so it shows the USA number.
		int type = getIntent().getIntExtra(Global.KEY_HELP_TYPE, Global.TYPE_HELP_USA);
		if (type == Global.TYPE_HELP_AUSTRALIA) {
			number = Global.VALUE_SUPPORT_CALL_AUSTRALIA;
			text_country.setText(getString(R.string.help_country_australia));
		} else {
			number = Global.VALUE_SUPPORT_CALL_USA;
			text_country.setText(getString(R.string.help_country_usa));
		}
		text_number.setText(number);
	}
}
