/*
 * Drives the profile edit screen through Robolectric. Each test builds a fresh activity with
 * open(), fills fields with type() or through the wheel popups with pick(), then presses Save or
 * Back. It then checks toasts, started intents, the finishing state and what DatabaseProvider
 * holds for profile 1. A new activity built after a save shows the stored profile, so reopening is
 * how the tests check what was saved. The start-up flag kept by SetupHelper decides whether Back
 * returns to ActivateActivity, so tests set it before open() when they need the later-edit
 * behavior.
 */
package com.selmemex.itek.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.setup.ActivateActivity;
import com.selmemex.pro_fit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/**
 * Job 2, edit the profile: the form, Save into profile 1, the checks, Back, height and stride.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

	@Test
	public void saveInsertsProfileOneThenUpdatesIt() {
		// Clearing the start-up flag first puts the screen in its later-edit mode, as in the
		// second half of the Back test, so Save leaves the screen open, as checked below.
		SetupHelper.saveNewStartUPState(RuntimeEnvironment.getApplication(), false);
		EditProfileActivity edit = open();
		// These are the defaults of a new profile, 175 centimeters with a 66 cm stride, shown
		// before any field is touched.
		assertEquals("175", text(edit, R.id.text_height));
		assertEquals("Centimeters", text(edit, R.id.text_height_unit));
		assertEquals("66", text(edit, R.id.edit_stride));

		type(edit, R.id.edit_name, "Ann");
		edit.findViewById(R.id.button_save).performClick();

		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		Profile first = DatabaseProvider.queryProfile(edit, 1);
		assertEquals("Ann", first.getName());
		assertEquals(175, first.getHeight());
		// Weight and time display were never set, so 68 and 12 are the form's own defaults.
		assertEquals(68, first.getWeight());
		assertEquals(12, first.getTimeDisplay());
		assertEquals(66, first.getStride());
		assertFalse(edit.isFinishing());

		type(edit, R.id.edit_name, "Bea");
		// Each pick turns its wheel to row 1, and the shown text checks which label that row
		// holds.
		pick(edit, R.id.text_gender, 1, "Female");
		pick(edit, R.id.text_weight_unit, 1, "Pounds");
		pick(edit, R.id.text_time_display, 1, "24 Hour");
		type(edit, R.id.edit_stride, "70");
		edit.findViewById(R.id.button_save).performClick();

		// The second Save changes profile 1 in place instead of adding a row.
		assertEquals(1, DatabaseProvider.queryProfiles(edit).size());
		EditProfileActivity again = open();
		assertEquals("Bea", text(again, R.id.edit_name));
		assertEquals("Female", text(again, R.id.text_gender));
		// The default weight of 68 comes back as 150 once Pounds is chosen, matching 68 × 2.2046 ≈
		// 149.9 rounded.
		assertEquals("150", text(again, R.id.text_weight));
		assertEquals("Pounds", text(again, R.id.text_weight_unit));
		assertEquals("24 Hour", text(again, R.id.text_time_display));
		assertEquals("70", text(again, R.id.edit_stride));
	}

	@Test
	public void emptyNameOrStrideIsNotSaved() {
		EditProfileActivity edit = open();

		// With the name still empty, the first Save is refused.
		edit.findViewById(R.id.button_save).performClick();
		assertEquals("Information not complete", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.edit_name, "Ann");
		// Clearing only the stride is enough to refuse Save, even with a name filled in.
		type(edit, R.id.edit_stride, "");
		edit.findViewById(R.id.button_save).performClick();
		assertEquals("Information not complete", ShadowToast.getTextOfLatestToast());

		// Neither refusal writes profile 1, starts an activity or closes the screen.
		assertNull(DatabaseProvider.queryProfile(edit, 1));
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void backGoesToFirstScreenDuringSetupAndOnlyClosesLater() {
		// No start-up flag is set here, so the screen opens in its setup mode.
		EditProfileActivity setup = open();
		setup.findViewById(R.id.button_back).performClick();
		Intent next = shadowOf(setup).getNextStartedActivity();
		// During setup, Back goes to ActivateActivity and closes this screen.
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(setup.isFinishing());

		// The flag is written through the finished activity's context and is read by the next
		// open().
		SetupHelper.saveNewStartUPState(setup, false);
		EditProfileActivity later = open();
		later.findViewById(R.id.button_back).performClick();
		// After setup, Back only finishes: nothing is started and nothing is saved.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertTrue(later.isFinishing());
		assertNull(DatabaseProvider.queryProfile(later, 1));
	}

	/**
	 * Stride is in cm (layout "Stride (cm)"); a picked height sets it from that height. Fails while
	 * the feet picker passes inches to CalculateHelper.calculateStepDistance, which takes cm
	 * (EditProfileActivity.java:672): every feet height then gives 45.
	 */
	@Test
	public void pickedHeightSetsStrideInEitherUnit() {
		EditProfileActivity edit = open();

		// Row 90 of the centimeter wheel reads 190, and picking it also rewrites the stride field.
		pick(edit, R.id.text_height, 90, "190");
		assertEquals("75", text(edit, R.id.edit_stride));

		pick(edit, R.id.text_height_unit, 0, "Feet");
		pick(edit, R.id.text_height, 39, "6'0\"");
		// 6'0" is 72 inches, 183 cm: the same stride band as 190 cm
		assertEquals("75", text(edit, R.id.edit_stride));
	}

	@Test
	public void feetHeightIsStoredInInchesAndShownBack() {
		EditProfileActivity edit = open();
		type(edit, R.id.edit_name, "Ann");
		// Switching units converts the current 175 cm: 175 / 2.54 ≈ 68.9 inches is shown as 5'8",
		// so the fraction is dropped.
		pick(edit, R.id.text_height_unit, 0, "Feet");
		assertEquals("5'8\"", text(edit, R.id.text_height));
		edit.findViewById(R.id.button_save).performClick();

		Profile saved = DatabaseProvider.queryProfile(edit, 1);
		// A feet height is stored as whole inches, with height unit 1.
		assertEquals(68, saved.getHeight());
		assertEquals(1, saved.getHeightUnit());

		EditProfileActivity again = open();
		assertEquals("5'8\"", text(again, R.id.text_height));
		assertEquals("Feet", text(again, R.id.text_height_unit));
		// Switched back to centimeters, the field shows 175 again rather than 68 × 2.54 ≈ 173.
		pick(again, R.id.text_height_unit, 1, "Centimeters");
		assertEquals("175", text(again, R.id.text_height));
	}

	@Test
	public void portraitFromGalleryAfterCropIsSaved() {
		EditProfileActivity edit = open();
		type(edit, R.id.edit_name, "Ann");
		// Tapping the portrait opens an AlertDialog that offers the image sources.
		edit.findViewById(R.id.image_profile).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.findViewById(R.id.text_gallrey).performClick();

		// The gallery request is started for a result, and its reply is fed back with
		// receiveResult.
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		// A picked photo closes the chooser and starts a crop of that same URI.
		assertFalse(chooser.isShowing());

		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		// The crop result carries its bitmap in the "data" extra, and the portrait then shows that
		// very bitmap.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView portrait = edit.findViewById(R.id.image_profile);
		assertEquals(cropped, ((BitmapDrawable) portrait.getDrawable()).getBitmap());

		edit.findViewById(R.id.button_save).performClick();
		Bitmap stored = DatabaseProvider.queryProfile(edit, 1).getProfileImage();
		assertNotNull(stored);
		// The stored bitmap's width is compared with the portrait view's width, not with the
		// 300-pixel crop.
		assertEquals(portrait.getWidth(), stored.getWidth());
	}

	/**
	 * setup() runs create, start and resume, so each call gives a new screen loaded from the
	 * database.
	 */
	private static EditProfileActivity open() {
		return Robolectric.buildActivity(EditProfileActivity.class).setup().get();
	}

	/**
	 * Reads a TextView's text as a String; it is package-private so the other screen tests here
	 * import it statically.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Clicks the field, turns its picker's wheel to the item and presses Done; the field then shows it. */
	private static void pick(Activity activity, int fieldId, int item, String shown) {
		activity.findViewById(fieldId).performClick();
		// The popup is the newest PopupWindow known to the application shadow, and it must be
		// showing before its wheel is turned.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		((WheelView) content.findViewById(R.id.wheel_wheel)).setCurrentItem(item);
		content.findViewById(R.id.button_done).performClick();
		// Done must close the popup and write the chosen row's label into the field.
		assertFalse(popup.isShowing());
		assertEquals(shown, text(activity, fieldId));
	}
}
