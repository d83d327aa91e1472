/*
 * Drives the launcher under Robolectric in two cases. Without a saved start-up state, it shows the
 * activate button. That click opens the profile editor, whose save stores the name and opens the
 * Device screen. With the start-up state saved as false, creation alone forwards to the main
 * screen. Each step reads the next started intent from the previous activity's shadow and builds
 * the following activity from it.
 */
package com.selmemex.itek.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.list.EditProfileActivity;
import com.selmemex.itek.main.MainActivity;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1, start and first run: the launcher on a new install and on a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

	@Test
	public void newInstallLeadsThroughEditProfileToDevice() {
		ActivateActivity first = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		View activate = first.findViewById(R.id.button_activate);
		assertEquals(View.VISIBLE, activate.getVisibility());

		// The click must start the profile editor and also finish the launcher.
		activate.performClick();
		Intent toEdit = shadowOf(first).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), toEdit.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Building the editor from the captured intent carries over whatever the launcher put into
		// it.
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.edit_name)).setText("Ann");
		edit.findViewById(R.id.button_save).performClick();

		// Profile 1 is read back from the database, so the name must be stored before the editor
		// moves on.
		assertEquals("Ann", DatabaseProvider.queryProfile(edit, 1).getName());
		Intent toDevice = shadowOf(edit).getNextStartedActivity();
		assertEquals(DeviceActivity.class.getName(), toDevice.getComponent().getClassName());
		assertTrue(edit.isFinishing());

		// AppHost.start runs before the Device screen is built, as in the Device screen's own
		// tests.
		AppHost.start();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, toDevice).setup().get();
		assertEquals(View.VISIBLE, device.findViewById(R.id.list_device).getVisibility());
	}

	@Test
	public void laterStartOpensMainAtOnce() {
		SetupHelper.saveNewStartUPState(RuntimeEnvironment.getApplication(), false);

		// Only create is run, not setup, so the forward to the main screen must happen during
		// onCreate.
		ActivateActivity first = Robolectric.buildActivity(ActivateActivity.class).create().get();

		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
