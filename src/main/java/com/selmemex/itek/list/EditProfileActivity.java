/*
 * Lets the user create or edit the one stored profile: photo, name, birth date, height, weight,
 * gender, time display, language and stride. onCreate binds the views and builds the wheel value
 * arrays. It then fills the fields from the profile stored under Global.VALUE_PROFILE_ID, or from
 * defaults when there is none. Each tappable field opens a bottom popup picker that writes its
 * choice back into a TextView, so the TextViews hold the form state, and actionSave parses those
 * texts back into a Profile to update or insert. A new photo goes from gallery or camera through a
 * square crop activity, with onActivityResult telling the steps apart by request codes 1, 2 and 3.
 */
package com.selmemex.itek.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.itek.been.Profile;
import com.selmemex.itek.database.DatabaseProvider;
import com.selmemex.itek.global.Global;
import com.selmemex.itek.helper.CalculateHelper;
import com.selmemex.itek.helper.GetTextHelper;
import com.selmemex.itek.helper.KeyBoardHelper;
import com.selmemex.itek.helper.SetupHelper;
import com.selmemex.itek.helper.WheelHelper;
import com.selmemex.itek.setup.ActivateActivity;
import com.selmemex.itek.setup.DeviceActivity;
import com.selmemex.itek.view.MyCircleImageView;
import com.selmemex.pro_fit.R;

import java.io.File;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Single screen whose state lives in its field views; the fields below only cache the pickers
 * built lazily from them.
 */
public class EditProfileActivity extends Activity {
	
	/**
	 * Set in onCreate from SetupHelper.isNewStartUp; when true, saving continues to DeviceActivity
	 * and back goes to ActivateActivity instead of the settings screen.
	 */
	private boolean isNewSetup = false;
	
	private MyCircleImageView image_profile;
	private EditText edit_name;
	private TextView text_birth;
	
	private TextView text_height;
	private TextView text_height_unit;
	
	private TextView text_weight;
	private TextView text_weight_unit;
	
	private TextView text_gender;
	private TextView text_time_display;
	private TextView text_language;
	private EditText edit_stride;
	
	// height
	private String[] array_height_cm;
	/**
	 * For each picker the value array is built once in initArray, while the wheel, adapter and
	 * popup stay null until the picker is first opened and are then reused.
	 */
	private WheelView wheel_height_cm;
	private ArrayWheelAdapter<String> adapter_height_cm;
	private PopupWindow mPop_height_cm;
	
	/**
	 * Strings such as 5'8", laid out so that index = (feet - 3) * 13 + inches.
	 */
	private String[] array_height_feet;
	private WheelView wheel_height_feet;
	private ArrayWheelAdapter<String> adapter_height_feet;
	private PopupWindow mPop_height_feet;	
	
	private String[] array_height_unit;
	private WheelView wheel_height_unit;
	private ArrayWheelAdapter<String> adapter_height_unit;
	private PopupWindow mPop_height_unit;
	
	private String[] array_weight_kg;
	private WheelView wheel_weight_kg;
	private ArrayWheelAdapter<String> adapter_weight_kg;
	private PopupWindow mPop_weight_kg;
	
	private String[] array_weight_pound;
	private WheelView wheel_weight_pound;
	private ArrayWheelAdapter<String> adapter_weight_pound;
	private PopupWindow mPop_weight_pound;
	
	private String[] array_weight_unit;
	private WheelView wheel_weight_unit;
	private ArrayWheelAdapter<String> adapter_weight_unit;
	private PopupWindow mPop_weight_unit;
	
	private String[] array_gender;
	private WheelView wheel_gender;
	private ArrayWheelAdapter<String> adapter_gender;
	private PopupWindow mPop_gender;
	
	private String[] array_time_display;
	private WheelView wheel_time_display;
	private ArrayWheelAdapter<String> adapter_time_display;
	private PopupWindow mPop_time_display;
	
	private String[] array_language;
	private WheelView wheel_language;
	private ArrayWheelAdapter<String> adapter_language;
	private PopupWindow mPop_language;
	
	/**
	 * Unlike the wheel popups, this one is rebuilt on every showBirthDialog call, so it always
	 * refers to the latest birthday popup.
	 */
	private PopupWindow mPop_birth;
	
	/**
	 * Portrait bitmap, taken either from the stored profile or from the crop result; onDestroy
	 * recycles it.
	 */
	private Bitmap head;
	/**
	 * Photo source chooser; it is closed when a gallery or camera result comes back or when its
	 * cancel entry is tapped.
	 */
	private AlertDialog dialog_portrait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list_edit_profile);
		
		// Must run before initProfile, because it binds the views initProfile fills and builds the
		// arrays whose entries initProfile uses as defaults.
		initUI();
		
		// Read once here; only the back and save paths consult it later.
		isNewSetup = SetupHelper.isNewStartUp(this);
		
		initProfile(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Frees the portrait's pixels when the screen goes away; the checks cover the case where
		// no photo was loaded or cropped.
		if (head != null && !head.isRecycled()) {
			head.recycle();
			head = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode = " + requestCode);
		System.out.println("resultCode = " + resultCode);
		// Request codes match the startActivityForResult calls in this class: 1 gallery pick, 2
		// camera capture, 3 crop.
		switch (requestCode) {
		case 1: // gallery
			// The chooser is closed whatever the result, so a cancelled pick also closes it.
			if (dialog_portrait != null) {
				dialog_portrait.dismiss();
			}

			if (resultCode == Activity.RESULT_OK) {
				// The chosen image's URI goes on to the crop step, whose result arrives here again
				// under code 3.
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			
			break;
		case 2: // camera
			if (dialog_portrait != null) {
				dialog_portrait.dismiss();
			}

			if (resultCode == Activity.RESULT_OK) {
				// Same path the text_camera case handed to the camera as its output file, so the
				// captured photo is read back from there.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			
			break;
		case 3: // crop
			// Only the result intent is checked, not resultCode; a returned bitmap replaces both
			// head and the shown portrait.
			if (data != null) {
				Bundle extras = data.getExtras();
				// The cropped bitmap comes back under "data" because cropPhoto asked for
				// return-data.
				head = extras.getParcelable("data");
				System.out.println("head = " + head);
				if (head != null) { // set portrait bitmap
					image_profile.setImageBitmap(head);
				}
			}
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * Inflates a fresh chooser layout on each call and wires its gallery, camera and cancel
	 * entries to the shared listener, which handles them by view id.
	 */
	private void actionClickPortrait() {
		System.out.println("clicked portrait");
		View view_portrait = LayoutInflater.from(this).inflate(
				R.layout.view_set_portrait, null);

		TextView text_gallery = (TextView) view_portrait
				.findViewById(R.id.text_gallrey);
		text_gallery.setOnClickListener(myOnClickListener);

		TextView text_camera = (TextView) view_portrait
				.findViewById(R.id.text_camera);
		text_camera.setOnClickListener(myOnClickListener);

		TextView text_cancel = (TextView) view_portrait
				.findViewById(R.id.text_cancle);
		text_cancel.setOnClickListener(myOnClickListener);

		dialog_portrait = new AlertDialog.Builder(this).setView(view_portrait)
				.show();
		dialog_portrait.setCanceledOnTouchOutside(true);
	}

	/**
	 * Asks the crop activity for a 1:1 selection scaled to 300 by 300 and returned inline in the
	 * result extras; the result comes back as request code 3.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3); // crop
	}
	
	/**
	 * Converts the displayed texts back into a Profile; when name or stride is empty it only shows
	 * a toast and returns without touching the database.
	 */
	private void actionSave(Activity context){
		String name = edit_name.getText().toString();
		String strideStr = edit_stride.getText().toString();
		if(name.isEmpty() || strideStr.isEmpty()){
			Toast.makeText(context, getString(R.string.information_not_complete), Toast.LENGTH_LONG).show();
			return;
		}
		
		Profile save = new Profile();
		
		// The drawing cache is switched on so getDrawingCache returns the view's current rendering
		// as the saved image, and it stays on until after the database write.
		image_profile.setDrawingCacheEnabled(true);
		save.setProfileImage(image_profile.getDrawingCache(true));
		
		save.setName(edit_name.getText().toString());
		// Parses the date text that showBirthDialog or initProfile last wrote into the field.
		save.setBirth(GetTextHelper.getCalendarDay(text_birth.getText().toString()));

		String height_unit = text_height_unit.getText().toString();
		// The unit is decided by the label text: a feet string is stored as a total inch count
		// with the US unit, anything else as a plain centimetre number with the metric unit;
		// initProfile reverses the inch count with / 12 and % 12.
		if (height_unit.equals(getString(R.string.Feet))) {
			save.setHeight(GetTextHelper.getFeetStrInchValue(text_height
					.getText().toString()));
			save.setHeightUnit(Global.TYPE_UNIT_US);
		} else {
			save.setHeight(GetTextHelper.getStrIntValue(text_height.getText()
					.toString()));
			save.setHeightUnit(Global.TYPE_UNIT_METRIC);
		}

		// The number is saved as shown whatever its unit; only the unit flag records whether it is
		// kilograms or pounds.
		save.setWeight(GetTextHelper.getStrIntValue(text_weight.getText()
				.toString()));

		String weight_unit = text_weight_unit.getText().toString();
		if (weight_unit.equals(getString(R.string.Pounds))) {
			save.setWeightUnit(Global.TYPE_UNIT_US);
		} else {
			save.setWeightUnit(Global.TYPE_UNIT_METRIC);
		}

		String gender = text_gender.getText().toString();
		// Any label other than Male is saved as female; in the same way, any time label other than
		// the 12-hour one is saved as 24-hour.
		if (gender.equals(getString(R.string.Male))) {
			save.setGender(Global.TYPE_GENDER_MALE);
		} else {
			save.setGender(Global.TYPE_GENDER_FEMALE);
		}

		String timeDisplay = text_time_display.getText().toString();
		if (timeDisplay.equals(getString(R.string.Hour_Display_12))) {
			save.setTimeDisplay(Global.TYPE_TIME_DISPLAY_12);
		} else {
			save.setTimeDisplay(Global.TYPE_TIME_DISPLAY_24);
		}
		
		// The displayed language text itself is stored, not a code.
		save.setLanguage(text_language.getText().toString());
		
		save.setStride(GetTextHelper.getStrIntValue(edit_stride.getText()
				.toString()));

		// The profile always lives under the fixed id: update the row when one exists, otherwise
		// insert.
		Profile temp = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
		if (temp != null) {
			DatabaseProvider.updateProfile(context, Global.VALUE_PROFILE_ID, save);
		} else {
			DatabaseProvider.insertProfile(context, save);
		}
		
		image_profile.setDrawingCacheEnabled(false);
		
		Toast.makeText(context, getString(R.string.Save_succeeded), Toast.LENGTH_LONG).show();
		// Only during first-time setup does saving leave this screen; otherwise the user stays
		// here after the toast.
		if(isNewSetup){//go to connect device page
			Intent intent = new Intent(this, DeviceActivity.class);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so backing out of DeviceActivity
			// does not return here.
			finish();
		}
	}
	
	/**
	 * One listener serves every tappable view of the screen and of the portrait chooser and
	 * dispatches on view id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_profile: // edit profile image
				System.out.println("click portait");
				actionClickPortrait();
				
				break;
			case R.id.button_back: // back
				// Each case that leaves the screen or opens a picker hides the soft keyboard
				// first.
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				if(!isNewSetup){
					SettingsActivity.actionBack(EditProfileActivity.this);
				}else{
					Intent intent = new Intent(EditProfileActivity.this, ActivateActivity.class);
					startActivity(intent);
					finish();
				}

				break;
			case R.id.button_save: // save all
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				actionSave(EditProfileActivity.this);
				
				break;
			case R.id.text_birth: // birthday
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				Calendar birthday = GetTextHelper.getCalendarDay(text_birth.getText().toString());
				showBirthDialog(birthday, text_birth);
				
				break;
			case R.id.text_height: // height
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				// The wheel is chosen to match the format of the current text: the feet wheel for
				// the Feet label, the centimetre wheel otherwise.
				String height_unit = text_height_unit.getText().toString();
				if (height_unit.equals(getString(R.string.Feet))) {
					showHeightFeetPicker(EditProfileActivity.this, array_height_feet, text_height);
				} else {
					showHeightCmPicker(EditProfileActivity.this, array_height_cm, text_height);
				}
				
				break;
			case R.id.text_height_unit: // height unit
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				showHeightUnitPicker(EditProfileActivity.this, array_height_unit, text_height_unit);
				
				break;
			case R.id.text_weight: // weight
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				// As with height, the current unit label decides which wheel opens.
				String weight_unit = text_weight_unit.getText().toString();
				if(weight_unit.equals(getString(R.string.Pounds))){
					showWeightPoundPicker(EditProfileActivity.this, array_weight_pound, text_weight);
				}else{
					showWeightKgPicker(EditProfileActivity.this, array_weight_kg, text_weight);
				}
				
				break;
			case R.id.text_weight_unit: // weight unit
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				showWeightUnitPicker(EditProfileActivity.this, array_weight_unit, text_weight_unit);
				
				break;
			case R.id.text_gender: // gender
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				showGenderPicker(EditProfileActivity.this, array_gender, text_gender);
				
				break;
			case R.id.text_time_display: // time display
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				showTimeDisplayPicker(EditProfileActivity.this, array_time_display, text_time_display);
				
				break;
			case R.id.text_language: // language
				KeyBoardHelper.hideKeyboard(EditProfileActivity.this);
				showLanguagePicker(EditProfileActivity.this, array_language, text_language);
				
				break;
			case R.id.text_gallrey: // gallery
				System.out.println("click gallrey");
				// The picked image comes back through onActivityResult as request code 1.
				Intent it_1 = new Intent(Intent.ACTION_PICK, null);
				it_1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(it_1, 1);
				
				break;
			case R.id.text_camera: // camera
				// The camera writes to head.jpg at the root of external storage; code 2 in
				// onActivityResult reads that same file.
				Intent it_2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				it_2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(it_2, 2);
				
				break;
			case R.id.text_cancle: // cancel
				// Hiding the cancel entry does not carry over, since actionClickPortrait inflates
				// a new layout on every call.
				if (dialog_portrait != null) {
					dialog_portrait.dismiss();
					v.setVisibility(View.GONE);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a date picker preset to birth and capped at the end of today, then writes the chosen
	 * date back into text as year-month-day.
	 */
	private void showBirthDialog(Calendar birth, final TextView text){
		View popupView = getLayoutInflater().inflate(
				R.layout.dialog_birthday, null);
		mPop_birth = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPop_birth.setTouchable(true);
		mPop_birth.setOutsideTouchable(true);
		mPop_birth.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		
		final DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.date_picker);
		datePicker.init(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), null);
		// Today's date with the time pushed to its last millisecond, so all of today can be picked
		// but no later day.
		Calendar cal_max = Calendar.getInstance();
		cal_max.set(Calendar.HOUR_OF_DAY, cal_max.getMaximum(Calendar.HOUR_OF_DAY));
		cal_max.set(Calendar.MINUTE, cal_max.getMaximum(Calendar.MINUTE));
		cal_max.set(Calendar.SECOND, cal_max.getMaximum(Calendar.SECOND));
		cal_max.set(Calendar.MILLISECOND, cal_max.getMaximum(Calendar.MILLISECOND));
		datePicker.setMaxDate(cal_max.getTimeInMillis());
		
		Button button_done = (Button) popupView.findViewById(R.id.button_done);
		button_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months count from 0, so the index gets 1 added; for example year
				// 2000, month index 2 and day 5 become month 3 and day 5, joined with hyphens.
				String month = Global.df_int_2.format(datePicker.getMonth() + 1);
				String day = Global.df_int_2.format(datePicker.getDayOfMonth());
				String value = datePicker.getYear() + "-" + month + "-" + day;
				text.setText(value);
				
				// mPop_birth is read when the button is tapped; since it is reassigned on every
				// call, it then holds this call's popup.
				mPop_birth.dismiss();
			}
		});
		
		Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop_birth.dismiss();
			}
		});
		
		mPop_birth.showAtLocation(
				(View) findViewById(R.id.layout_main),
				Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * On the first call it builds the popup, wheel, adapter and listeners, and later calls just
	 * show it again. The listeners capture array and text_unit from that first call, so later
	 * arguments only affect where the wheel is positioned at the end.
	 */
	private void showHeightUnitPicker(Context context, final String[] array, final TextView text_unit) {
		if (mPop_height_unit == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_height_unit = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_height_unit.setTouchable(true);
			mPop_height_unit.setOutsideTouchable(true);
			mPop_height_unit.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_height_unit = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_height_unit = new ArrayWheelAdapter<String>(context, array);
			wheel_height_unit.setViewAdapter(adapter_height_unit);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Height_Type));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_height_unit.getCurrentItem()];
					text_unit.setText(value);
					
					String height = text_height.getText().toString();
					// Feet texts contain an apostrophe, so the height is replaced only when it is
					// in the other unit's format: centimetres get array_height_cm[75], which is
					// "175", and feet get array_height_feet[34], 34 being 2 * 13 + 8, so 5'8". The
					// stride is not recomputed on a unit change.
					if(value.equals(getString(R.string.Centimeters))){//change to cm
						if(height.contains("'")){
							text_height.setText(array_height_cm[75]);
						}
					}else{//change to feet
						if(!height.contains("'")){
							text_height.setText(array_height_feet[34]);
						}
					}
					
					mPop_height_unit.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_height_unit.dismiss();
				}
			});
			
			mPop_height_unit.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_height_unit.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		// After showing, the wheel is scrolled to the entry matching the current text, so the
		// popup opens on the present value.
		String value = text_unit.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_height_unit);
		}
	}
	
	/**
	 * Same lazy build and reuse as the unit picker; confirming a height also recalculates the
	 * stride from it.
	 */
	private void showHeightCmPicker(Context context, final String[] array, final TextView text) {
		if (mPop_height_cm == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_height_cm = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_height_cm.setTouchable(true);
			mPop_height_cm.setOutsideTouchable(true);
			mPop_height_cm.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_height_cm = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_height_cm = new ArrayWheelAdapter<String>(context, array);
			wheel_height_cm.setViewAdapter(adapter_height_cm);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Height));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_height_cm.getCurrentItem()];
					text.setText(value);
					
					// The value always comes from array_height_cm, which holds only integer
					// strings, so for example "175" is passed as 175.0 centimetres.
					int stride = CalculateHelper.calculateStepDistance(Double.parseDouble(value));
					edit_stride.setText(String.valueOf(stride));
					
					mPop_height_cm.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_height_cm.dismiss();
				}
			});
			
			mPop_height_cm.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_height_cm.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_height_cm);
		}
	}
	
	/**
	 * Same lazy build and reuse as the other wheel pickers; confirming a feet value also
	 * recalculates the stride.
	 */
	private void showHeightFeetPicker(Context context, final String[] array, final TextView text) {
		if (mPop_height_feet == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_height_feet = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_height_feet.setTouchable(true);
			mPop_height_feet.setOutsideTouchable(true);
			mPop_height_feet.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_height_feet = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_height_feet = new ArrayWheelAdapter<String>(context, array);
			wheel_height_feet.setViewAdapter(adapter_height_feet);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Height));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_height_feet.getCurrentItem()];
					text.setText(value);
					
					// text_height was just set to value, so this converts the chosen feet string
					// to inches, and those to cm before computing stride.
					int height = GetTextHelper.getFeetStrInchValue(text_height.getText().toString());
					// 2.54 centimetres per inch, so for example an inch count of 68 is passed as
					// 172.72.
					int stride = CalculateHelper.calculateStepDistance(height * 2.54);
					edit_stride.setText(String.valueOf(stride));
					
					mPop_height_feet.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_height_feet.dismiss();
				}
			});
			
			mPop_height_feet.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_height_feet.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_height_feet);
		}
	}
	
	/**
	 * Same lazy build and reuse as the height unit picker, but confirming always resets the weight
	 * text, even if the chosen unit is the one already shown.
	 */
	private void showWeightUnitPicker(Context context, final String[] array, final TextView text_unit) {
		if (mPop_weight_unit == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_weight_unit = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_weight_unit.setTouchable(true);
			mPop_weight_unit.setOutsideTouchable(true);
			mPop_weight_unit.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_weight_unit = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_weight_unit = new ArrayWheelAdapter<String>(context, array);
			wheel_weight_unit.setViewAdapter(adapter_weight_unit);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Weight));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_weight_unit.getCurrentItem()];
					text_unit.setText(value);
					
					// Kilograms reset to array_weight_kg[33], which is "68", and pounds to
					// array_weight_pound[75], which is "150".
					if(value.equals(getString(R.string.Kilograms))){//change to kg
						text_weight.setText(array_weight_kg[33]);
					}else{//change to pound
						text_weight.setText(array_weight_pound[75]);
					}
					
					mPop_weight_unit.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_weight_unit.dismiss();
				}
			});
			
			mPop_weight_unit.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_weight_unit.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text_unit.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_weight_unit);
		}
	}
	
	/**
	 * Wheel over array_weight_kg; it only writes the chosen number and leaves the unit label
	 * alone.
	 */
	private void showWeightKgPicker(Context context, final String[] array, final TextView text) {
		if (mPop_weight_kg == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_weight_kg = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_weight_kg.setTouchable(true);
			mPop_weight_kg.setOutsideTouchable(true);
			mPop_weight_kg.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_weight_kg = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_weight_kg = new ArrayWheelAdapter<String>(context, array);
			wheel_weight_kg.setViewAdapter(adapter_weight_kg);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Weight));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_weight_kg.getCurrentItem()];
					text.setText(value);
					
					mPop_weight_kg.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_weight_kg.dismiss();
				}
			});
			
			mPop_weight_kg.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_weight_kg.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_weight_kg);
		}
	}
	
	/**
	 * Wheel over array_weight_pound; it only writes the chosen number and leaves the unit label
	 * alone.
	 */
	private void showWeightPoundPicker(Context context, final String[] array, final TextView text) {
		if (mPop_weight_pound == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_weight_pound = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_weight_pound.setTouchable(true);
			mPop_weight_pound.setOutsideTouchable(true);
			mPop_weight_pound.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_weight_pound = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_weight_pound = new ArrayWheelAdapter<String>(context, array);
			wheel_weight_pound.setViewAdapter(adapter_weight_pound);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Weight));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_weight_pound.getCurrentItem()];
					text.setText(value);
					
					mPop_weight_pound.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_weight_pound.dismiss();
				}
			});
			
			mPop_weight_pound.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_weight_pound.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_weight_pound);
		}
	}
	
	/**
	 * Two-entry wheel; actionSave treats any text other than Male as female.
	 */
	private void showGenderPicker(Context context, final String[] array, final TextView text) {
		if (mPop_gender == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_gender = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_gender.setTouchable(true);
			mPop_gender.setOutsideTouchable(true);
			mPop_gender.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_gender = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_gender = new ArrayWheelAdapter<String>(context, array);
			wheel_gender.setViewAdapter(adapter_gender);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Gender));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_gender.getCurrentItem()];
					text.setText(value);
					
					mPop_gender.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_gender.dismiss();
				}
			});
			
			mPop_gender.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_gender.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_gender);
		}
	}
	
	/**
	 * Two-entry wheel whose labels actionSave maps back to the 12- or 24-hour constants.
	 */
	private void showTimeDisplayPicker(Context context, final String[] array, final TextView text) {
		if (mPop_time_display == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_time_display = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_time_display.setTouchable(true);
			mPop_time_display.setOutsideTouchable(true);
			mPop_time_display.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_time_display = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_time_display = new ArrayWheelAdapter<String>(context, array);
			wheel_time_display.setViewAdapter(adapter_time_display);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Time_Display));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_time_display.getCurrentItem()];
					text.setText(value);
					
					mPop_time_display.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_time_display.dismiss();
				}
			});
			
			mPop_time_display.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_time_display.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_time_display);
		}
	}
	
	/**
	 * Its array holds only English, so the wheel has a single entry.
	 */
	private void showLanguagePicker(Context context, final String[] array, final TextView text) {
		if (mPop_language == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.dialog_wheel_one, null);
			mPop_language = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPop_language.setTouchable(true);
			mPop_language.setOutsideTouchable(true);
			mPop_language.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));

			wheel_language = (WheelView) popupView
					.findViewById(R.id.wheel_wheel);
			adapter_language = new ArrayWheelAdapter<String>(context, array);
			wheel_language.setViewAdapter(adapter_language);
			
			TextView text_title = (TextView) popupView.findViewById(R.id.text_dialog_title);
			text_title.setText(getString(R.string.Language));

			Button button_done = (Button) popupView.findViewById(R.id.button_done);
			button_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = array[wheel_language.getCurrentItem()];
					text.setText(value);
					
					mPop_language.dismiss();
				}
			});
			
			Button button_cancel = (Button) popupView.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop_language.dismiss();
				}
			});
			
			mPop_language.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		} else {
			mPop_language.showAtLocation(
					(View) findViewById(R.id.layout_main),
					Gravity.BOTTOM, 0, 0);
		}
		
		String value = text.getText().toString();
		if(value != null){
			WheelHelper.setWheelCurrentItem(value, array, wheel_language);
		}
	}
	
	/**
	 * Fills every field from the stored profile, or with defaults when none exists; with a null
	 * context the fields are left as the layout set them.
	 */
	private void initProfile(Context context) {
		if(context != null){
			Profile profile = DatabaseProvider.queryProfile(context, Global.VALUE_PROFILE_ID);
			if(profile != null){
				// Keeping the stored image in head lets onDestroy recycle it; a profile without an
				// image gets the default drawable.
				head = profile.getProfileImage();
				if (head != null) {
					image_profile.setImageBitmap(head);
				} else {
					image_profile.setImageResource(R.drawable.image_profile);
				}
				
				edit_name.setText(profile.getName());
				
				// Formatted with Global.sdf_day, and actionSave reads this same text back through
				// GetTextHelper.getCalendarDay.
				text_birth.setText(Global.sdf_day.format(profile.getBirth().getTime()));
				
				int heightUnit = profile.getHeightUnit();
				if(heightUnit == Global.TYPE_UNIT_METRIC){
					text_height.setText(String.valueOf(profile.getHeight()));
					text_height_unit.setText(getString(R.string.Centimeters));
				}else{
					// US heights are stored in inches; for example 70 gives 70 / 12 = 5 feet and
					// 70 % 12 = 10 inches, shown as 5'10".
					int height_inch = profile.getHeight();
					int feet = height_inch / 12;
					int inches_r = height_inch % 12;
					text_height.setText(feet + "'" + inches_r + "\"");
					text_height_unit.setText(getString(R.string.Feet));
				}
				
				int weightUnit = profile.getWeightUnit();
				// The stored number is shown as is, and only the unit label depends on the weight
				// unit.
				text_weight.setText(String.valueOf(profile.getWeight()));
				if(weightUnit == Global.TYPE_UNIT_METRIC){
					text_weight_unit.setText(getString(R.string.Kilograms));
				}else{
					text_weight_unit.setText(getString(R.string.Pounds));
				}
				
				int gender = profile.getGender();
				if(gender == Global.TYPE_GENDER_MALE){
					text_gender.setText(getString(R.string.Male));
				}else{
					text_gender.setText(getString(R.string.Female));
				}
				
				if(profile.getTimeDisplay() == Global.TYPE_TIME_DISPLAY_12){
					text_time_display.setText(getString(R.string.Hour_Display_12));
				}else{
					text_time_display.setText(getString(R.string.Hour_Display_24));
				}
				
				// Language is always shown as English, whatever the profile holds.
				text_language.setText(getString(R.string.English));
				
				edit_stride.setText(String.valueOf(profile.getStride()));
			}else{
				//init profile data
				image_profile.setImageResource(R.drawable.image_profile);
				edit_name.setText("");
				
				// Defaults: today as birth date, 175 cm, 68 kg, male, 12-hour display, English and
				// Global.DEFAULT_STEP_DISTANCE as stride; the array indices rely on initArray
				// having run.
				Calendar birth = Calendar.getInstance();//birth day is today
				text_birth.setText(Global.sdf_day.format(birth.getTime()));
				
				text_height.setText(array_height_cm[75]);
				text_height_unit.setText(getString(R.string.Centimeters));
				
				text_weight.setText(array_weight_kg[33]);
				text_weight_unit.setText(getString(R.string.Kilograms));
				
				text_gender.setText(getString(R.string.Male));
				
				text_time_display.setText(getString(R.string.Hour_Display_12));
				
				text_language.setText(getString(R.string.English));

				edit_stride.setText(String.valueOf(Global.DEFAULT_STEP_DISTANCE));
			}
		}

	}
	
	/**
	 * Builds the wheel contents as strings, so a chosen entry can be written straight into its
	 * TextView and later matched against it by WheelHelper.
	 */
	private void initArray(){
		//height
		int i = 0;
		// 151 entries, "100" to "250", so index 75 is "175".
		array_height_cm = new String[146 + 5];
		for(i = 0; i < array_height_cm.length; i++){
			array_height_cm[i] = String.valueOf(i + 100);
		}
		
		// Feet 3 to 10 (8 values) times inches 0 to 12 (13 values) gives 104 entries; for example
		// 5'8" is at (5 - 3) * 13 + 8 = 34.
		array_height_feet = new String[104];
		int index = 0;
		for(i = 3; i < 11; i++){
			for(int j = 0; j < 13; j++){
				array_height_feet[index] = i + "'" + j + "\"";
				index++;
			}
		}
		
		// Labels come from the same string resources that actionSave, initProfile and the click
		// listener compare against, so the equality checks match.
		array_height_unit = new String[]{getString(R.string.Feet), getString(R.string.Centimeters)};
		
		// 166 entries, "35" to "200", so index 33 is "68".
		array_weight_kg = new String[166];
		for(i = 0; i < array_weight_kg.length; i++){
			array_weight_kg[i] = String.valueOf(i + 35);
		}
		
		// 376 entries, "75" to "450", so index 75 is "150".
		array_weight_pound = new String[376];
		for(i = 0; i < array_weight_pound.length; i++){
			array_weight_pound[i] = String.valueOf(i + 75);
		}
		
		array_weight_unit = new String[]{getString(R.string.Kilograms), getString(R.string.Pounds)};
		
		array_gender = new String[]{getString(R.string.Male), getString(R.string.Female)};
		
		array_time_display = new String[]{getString(R.string.Hour_Display_12), getString(R.string.Hour_Display_24)};
		
		array_language = new String[]{getString(R.string.English)};
	
	}

	/**
	 * Builds the arrays first, then binds the views and attaches the shared listener; name and
	 * stride are typed directly, so they get no listener.
	 */
	private void initUI() {
		initArray();
		
		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		Button button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(myOnClickListener);
		
		image_profile = (MyCircleImageView) findViewById(R.id.image_profile);
		image_profile.setOnClickListener(myOnClickListener);
		
		edit_name = (EditText) findViewById(R.id.edit_name);
		
		text_birth = (TextView) findViewById(R.id.text_birth);
		text_birth.setOnClickListener(myOnClickListener);
		
		text_height = (TextView) findViewById(R.id.text_height);
		text_height.setOnClickListener(myOnClickListener);
		
		text_height_unit = (TextView) findViewById(R.id.text_height_unit);
		text_height_unit.setOnClickListener(myOnClickListener);
		
		text_weight = (TextView) findViewById(R.id.text_weight);
		text_weight.setOnClickListener(myOnClickListener);
		
		text_weight_unit = (TextView) findViewById(R.id.text_weight_unit);
		text_weight_unit.setOnClickListener(myOnClickListener);
		
		text_gender = (TextView) findViewById(R.id.text_gender);
		text_gender.setOnClickListener(myOnClickListener);
		
		text_time_display = (TextView) findViewById(R.id.text_time_display);
		text_time_display.setOnClickListener(myOnClickListener);
		
		text_language = (TextView) findViewById(R.id.text_language);
		text_language.setOnClickListener(myOnClickListener);
		
		edit_stride = (EditText) findViewById(R.id.edit_stride);
	}
}
