/*
 * Writes history records and screen data through DatabaseProvider, then builds ShareActivity. It
 * checks the steps and calories shown for today and the ACTION_SEND intent that the Share button
 * starts. The intent must name an activity registered in the shadow package manager under the
 * Facebook package; when only another package handles text/plain, a toast appears and nothing
 * starts. When a band is bound, its screen data for today is shown instead of the sum of its
 * records.
 */
package com.selmemex.itek.list;

import static com.selmemex.itek.list.EditProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.been.ScreenData;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.CalendarHelper;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Job 12, share: today's numbers, shared through a Facebook app or a notice that none is there.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private static final int NO_BAND = 1; // the device id used while no band is bound

	@Test
	public void sharesTodaysRecordsThroughFacebook() throws Exception {
		Calendar today = CalendarHelper.getToday();
		// A record from 23:40 yesterday must not count toward today's totals.
		saveRecord(NO_BAND, at(today, -1, 23, 40), 999, 99); // yesterday: not counted
		saveRecord(NO_BAND, at(today, 0, 8, 0), 100, 5);
		saveRecord(NO_BAND, at(today, 0, 8, 20), 250, 12);
		// Only the Facebook package is registered here, and the sent intent must name its handler
		// explicitly.
		ComponentName facebook = installSharingApp("com.facebook.katana");

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// Today's two records sum to 100 + 250 = 350 steps and 5 + 12 = 17 kcal.
		assertEquals("Steps: 350", text(share, R.id.text_step));
		assertEquals("Calories: 17", text(share, R.id.text_calories));

		share.findViewById(R.id.button_share).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(facebook, sent.getComponent());
		assertEquals("Today I walked 350 steps and burned 17 calories.", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void boundBandsScreenDataComesBeforeRecords() {
		// another band stored first, so the bound one is not device 1, the id used when none is bound
		DatabaseProvider.insertDevice(RuntimeEnvironment.getApplication(), "00:11:22:33:44:55", "wb013");
		BindHelper.saveBindDevice(RuntimeEnvironment.getApplication(), AppHost.BAND_ADDRESS, Global.DEVICE_NAME_PTG);
		// The bound band's id is read back rather than assumed.
		int band = BindHelper.getBindDevice(RuntimeEnvironment.getApplication()).getDeviceID();
		Calendar today = CalendarHelper.getToday();
		// A 100-step record for the same band and day, so the totals below show that the screen
		// data wins.
		saveRecord(band, at(today, 0, 8, 0), 100, 5);
		ScreenData screen = new ScreenData();
		screen.setDate(today);
		screen.setStep(4321);
		screen.setCalories(210);
		// Screen data is stored by date, profile and the bound band's id.
		DatabaseProvider.insertScreen(RuntimeEnvironment.getApplication(), screen, Global.VALUE_PROFILE_ID, band);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals("Steps: 4321", text(share, R.id.text_step));
		assertEquals("Calories: 210", text(share, R.id.text_calories));
	}

	@Test
	public void withoutFacebookAppSaysNoneIsInstalled() throws Exception {
		// A text/plain handler in any other package does not count.
		installSharingApp("com.example.mail");

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.button_share).performClick();

		assertEquals("The app to share with is not installed.", ShadowToast.getTextOfLatestToast());
		// No intent is started, not even a chooser.
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	/** Installs an app whose activity takes ACTION_SEND text/plain. */
	private static ComponentName installSharingApp(String packageName) throws Exception {
		// The handler's class name is built from the package name; only the package decides which
		// app is found.
		ComponentName activity = new ComponentName(packageName, packageName + ".ShareHandler");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// The activity must be added before a filter can be attached, and the filter is what lets
		// an ACTION_SEND text/plain query find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
		return activity;
	}

	private static Calendar at(Calendar today, int dayOffset, int hour, int minute) {
		// Working on a clone keeps the caller's today unchanged across calls.
		Calendar time = (Calendar) today.clone();
		time.add(Calendar.DAY_OF_MONTH, dayOffset);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time;
	}

	private static void saveRecord(int deviceID, Calendar time, int steps, int calories) {
		// Every record goes to the default profile, with the same move value of 255 as the other
		// screen tests.
		DatabaseProvider.insertHistory(RuntimeEnvironment.getApplication(), Global.VALUE_PROFILE_ID, deviceID,
				AppHost.record(time, steps, calories, 255));
	}
}
