/*
 * Drives MainActivity's menu from the activity page while a StandInBand holds one record. The test
 * checks that the menu shows the saved profile's name with notify off, and that each entry starts
 * its screen in click order. Help goes through a country dialog to the Australian support number.
 * Turning notify on closes the menu and runs a sync, after which screens pushed by the band update
 * steps and battery; turning notify off keeps later pushes off the page. Profile, page lookup and
 * the sync waits come from MainSyncTest's static helpers.
 */
package com.selmemex.itek.main;

import static com.selmemex.itek.main.ActivityFragmentTest.text;
import static com.selmemex.itek.main.MainSyncTest.awaitSyncFinish;
import static com.selmemex.itek.main.MainSyncTest.page;
import static com.selmemex.itek.main.MainSyncTest.waitOutBusyMinute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmemex.itek.AppHost;
import com.selmemex.itek.band.StandInBand;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.BindHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.SyncHelper;
import com.selmemex.itek.list.HelpActivity;
import com.selmemex.itek.list.ProfileActivity;
import com.selmemex.itek.list.SettingsActivity;
import com.selmemex.itek.list.ShareActivity;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 8: the main menu of the activity page. MainActivity is never destroyed here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void menuOpensEachScreenAndNotifyOnShowsWhatTheBandPushes() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.start();
		SetupHelper.saveNewStartUPState(app, false);
		// Profile 1 is named Ann, which the menu's name field is checked against below.
		MainSyncTest.saveProfile(Global.TYPE_TIME_DISPLAY_24);
		List<HistoryHour> records = new ArrayList<HistoryHour>();
		// 250 steps in the current slot; the 500 added after notify is switched on brings the page
		// to the 750 asserted later.
		records.add(AppHost.record(AppHost.slot(Calendar.getInstance()), 250, 12, 255));
		StandInBand band = new StandInBand(AppHost.BAND_ADDRESS, -50, records).install();
		BindHelper.saveBindDevice(app, AppHost.BAND_ADDRESS, StandInBand.NAME);
		SyncHelper.saveSyncDatetime(app, Global.sdf_minute.format(Calendar.getInstance().getTime()));

		// setup() takes the activity through create, start and resume, so the menu button on page
		// 0 answers clicks.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View activityPage = page(main, 0);
		activityPage.findViewById(R.id.button_show_list).performClick();
		// The menu is a PopupWindow, not part of the activity's views, so it is found through the
		// application shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		View content = menu.getContentView();
		assertEquals("Ann", ((TextView) content.findViewById(R.id.text_name)).getText().toString());
		assertTrue(((RadioButton) content.findViewById(R.id.radio_switch_off)).isChecked());

		// Each menu click must start exactly one activity, and open takes them off the started
		// queue in order, so a start out of order fails the name check.
		content.findViewById(R.id.view_profile).performClick();
		open(main, ProfileActivity.class);
		content.findViewById(R.id.view_share).performClick();
		open(main, ShareActivity.class);
		content.findViewById(R.id.text_settings).performClick();
		open(main, SettingsActivity.class);
		content.findViewById(R.id.text_help).performClick();
		// Help asks for a country first, and the positive button chooses the Australia help type
		// checked below.
		AlertDialog country = ShadowAlertDialog.getLatestAlertDialog();
		country.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Australia
		// Runs 100 ms so that a delayed start of HelpActivity has happened before the queue is
		// read.
		AppHost.run(100);
		// peek leaves the intent queued, so open can still take it and build HelpActivity from its
		// extras.
		Intent help = shadowOf(main).peekNextStartedActivity();
		assertEquals(Global.TYPE_HELP_AUSTRALIA, help.getIntExtra(Global.KEY_HELP_TYPE, -1));
		HelpActivity helpScreen = (HelpActivity) open(main, HelpActivity.class);
		assertEquals(Global.VALUE_SUPPORT_CALL_AUSTRALIA, ((TextView) helpScreen.findViewById(R.id.text_number)).getText().toString());

		// notify on: the menu closes, a sync runs and leaves the band pushing its screen
		waitOutBusyMinute();
		content.findViewById(R.id.radio_switch_on).performClick();
		assertFalse(menu.isShowing());
		// With no toast before it, the first sync-finished toast of the run ends the wait.
		awaitSyncFinish(0);
		assertEquals(Global.TYPE_NOTIFY_ON, band.getNotifyType());
		records.add(AppHost.record(AppHost.slot(Calendar.getInstance()), 500, 20, 255));
		band.setBattery(55);
		band.pushScreen();
		AppHost.run(300);
		// 250 from the first record plus 500 from the new one gives 750.
		assertEquals("750", text(activityPage, R.id.text_value_middle));
		assertEquals("55%", text(activityPage, R.id.text_battery));

		// notify off: the band is set back to normal and pushes nothing more
		activityPage.findViewById(R.id.button_show_list).performClick();
		content.findViewById(R.id.radio_switch_off).performClick();
		AppHost.run(300);
		assertEquals(Global.TYPE_NOTIFY_OFF, band.getNotifyType());
		// A third record of 100 steps would make the page read 850 if it got through, so a steady
		// 750 shows nothing more arrived.
		records.add(AppHost.record(AppHost.slot(Calendar.getInstance()), 100, 5, 255));
		band.pushScreen();
		AppHost.run(300);
		assertEquals("750", text(activityPage, R.id.text_value_middle));
	}

	/** The next screen MainActivity started is the given one, and it opens. */
	private static Activity open(MainActivity main, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// start; with no start at all, getComponent throws instead of an assert failing.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent MainActivity sent, so its extras, such as the help
		// type, reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
