/*
 * Opens the help screen with or without a country extra. It checks the support number shown and
 * the ACTION_DIAL intent that the Call button starts with it. The Australian choice has its own
 * number, while the USA choice and a missing extra both give the USA number.
 */
package com.selmemex.itek.list;

import static com.selmemex.itek.list.EditProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmemex.itek.global.Global;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11, help: the support number of the chosen country and a way to dial it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void showsAustralianNumberAndDialsIt() {
		HelpActivity help = open(new Intent().putExtra(Global.KEY_HELP_TYPE, Global.TYPE_HELP_AUSTRALIA));
		assertEquals("Customer support, Australia:", text(help, R.id.text_country));
		assertEquals("0255550100", text(help, R.id.text_number));

		// Call hands a tel: URI built from the shown number to the dialer with ACTION_DIAL, so the
		// user still confirms the call.
		help.findViewById(R.id.button_call).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0255550100", dial.getDataString());

		help.findViewById(R.id.button_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void usaOrNoChoiceShowsUsaNumber() {
		// An Intent with no extra must fall back to the USA number, the same as the explicit
		// choice.
		for (Intent intent : new Intent[] { new Intent().putExtra(Global.KEY_HELP_TYPE, Global.TYPE_HELP_USA), new Intent() }) {
			HelpActivity help = open(intent);
			assertEquals("Customer support, USA:", text(help, R.id.text_country));
			assertEquals("15555550100", text(help, R.id.text_number));
			help.findViewById(R.id.button_call).performClick();
			assertEquals("tel:15555550100", shadowOf(help).getNextStartedActivity().getDataString());
		}
	}

	private static HelpActivity open(Intent intent) {
		// The caller's extras stay on the intent; only its target class is set before building.
		intent.setClass(RuntimeEnvironment.getApplication(), HelpActivity.class);
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}
}
