/*
 * Holds constants shared across the app: the shared-preferences file name and keys, device names,
 * integer codes for units, gender, sleep states, goals, modes and help regions, default goal and
 * body values, number and date formatters, Bluetooth UUIDs, an intent action string, handler
 * message codes and delay values. Apart from building the formatter and UUID objects once when the
 * class loads, nothing here runs. BindHelper takes the preference file name and bind-address key
 * from it, BluetoothHelper takes the enable-request code, and CalculateHelper takes the unit and
 * sleep-state codes.
 */
package com.selmemex.itek.global;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class Global {

    public static final String PACKAGE_NAME = "com.selmemex.pro_fit.";
    public static final int VALUE_PROFILE_ID = 1;
    public static final String PACKAGE_FACEBOOK = "com.facebook";
    public static final String VALUE_SUPPORT_CALL_USA = "15555550100";
    public static final String VALUE_SUPPORT_CALL_AUSTRALIA = "0255550100";

    public static final String DEVICE_NAME_AD132 = "ad132";
    public static final String DEVICE_NAME_WB013 = "wb013";
    public static final String DEVICE_NAME_PTG = "PTG Fit Band";

    public static final int TYPE_COMMUNICATE = 0;
    public static final int TYPE_CLEAR = 1;

    //for Alarm
    public static final int ALARM_ON = 0;
    public static final int ALARM_OFF = 1;

    //for Value
    public static final double DEFAULT_WEIGHT = 60.0;
    public static final double DEFAULT_HEIGHT = 175.0;

    //for Sex
    public static final int TYPE_GENDER_MALE = 0;
    public static final int TYPE_GENDER_FEMALE = 1;

    //for SleepStatus
    public static final int TYPE_SLEEP_AWAKE = 0;
    /**
     * CalculateHelper.getSleepPattern maps a raw movement count onto these three codes, and the
     * day, week and month aggregations branch on them.
     */
    public static final int TYPE_SLEEP_LIGHT = 1;
    public static final int TYPE_SLEEP_DEEP = 2;

    //for Mode
    public static final int TYPE_DEVICE_ACTIVITY = 0;
    /**
     * The values 11 and 14 recur in the goal, time-display, handler and request codes, so an int
     * alone doesn't show which group it came from; compare it only against constants of the group
     * it was stored for.
     */
    public static final int TYPE_MODE_RUN = 11;
    public static final int TYPE_MODE_SLEEP = 14;

    //for Notify
    public static final byte TYPE_NOTIFY_ON = 0x01;
    public static final byte TYPE_NOTIFY_OFF = 0x02;

    //for Sync Data
    public static enum SyncType {
        /**
         * NULL is an ordinary enum constant, distinct from a Java null reference, so it can be
         * used as a switch case.
         */
        CONNECT, NOTIFY, ALL, SCREEN, UNIT, FIRMWARE, HOUR, NULL
    }

    //for Data Type
    public static final int TYPE_GOAL_STEPS = 11;
    public static final int TYPE_GOAL_CALORIES = 12;
    public static final int TYPE_GOAL_DISTANCE = 13;
    public static final int TYPE_GOAL_SLEEP = 14;

    //for UI
    public static enum DialogText {
        CONNECT, SYNC
    }

    //for Unit
    public static final int TYPE_UNIT_METRIC = 0;
    /**
     * CalculateHelper.calculateDistance returns kilometres only for TYPE_UNIT_METRIC; every other
     * value, this one included, takes the mile branch.
     */
    public static final int TYPE_UNIT_US = 1;

    //for Sleep Time Format
    public static final int TYPE_TIME_DISPLAY_24 = 11;
    public static final int TYPE_TIME_DISPLAY_12 = 12;

    //for Help
    public static final int TYPE_HELP_USA = 0;
    public static final int TYPE_HELP_AUSTRALIA = 1;


    public static final int DEFAULT_GOAL_STEP = 5000;
    public static final int DEFAULT_GOAL_CALORIES = 500;
    public static final int DEFAULT_GOAL_DISTANCE = 1;

    /**
     * With this stride, 1000 steps in CalculateHelper.calculateDistance give 66000 cm, that is
     * 0.66 km.
     */
    public static final int DEFAULT_STEP_DISTANCE = 66;   // cm
    public static final int DEFAULT_GOAL_DISTANCE_UNIT = 0;   // 0:metric, 1:us
    public static final int DEFAULT_GOAL_DEEP_HOUR = 1;
    public static final int DEFAULT_GOAL_DEEP_MINUTE = 0;

    public static final int DEFAULT_GOAL_ACTIVITY = 1;
    public static final int DEFAULT_GOAL_SLEEP_HOUR = 1;
    public static final int DEFAULT_GOAL_SLEEP_MINUTE = 0;


    // Shared Preferences
    public static final String KEY_SHAREDPREFERENCES = "ITEK";


    /**
     * These are keys inside the preference file named by KEY_SHAREDPREFERENCES; BindHelper stores
     * the bound band's address under KEY_BIND_DEVICE_ADDRESS.
     */
    public static final String KEY_FIRMWARE = "KEY_FIRMWARE";
    public static final String KEY_DEVICE_ADDRESS = "KEY_DEVICE_ADDRESS";
    public static final String KEY_TIME_DISPLAY = "KEY_TIME_DISPLAY";
    public static final String KEY_ACTIVITY = "KEY_ACTIVITY";
    public static final String KEY_UNIT = "KEY_UNIT";
    public static final String KEY_IS_SETTINGS_DEVICE = "KEY_IS_SETTINGS_DEVICE";
    public static final String KEY_HELP_TYPE = "KEY_HELP_TYPE";
    public static final String KEY_BIND_DEVICE_ADDRESS = "KEY_BIND_DEVICE_ADDRESS";

    public static final String KEY_IS_NOTIFY = "KEY_IS_NOTIFY";
    public static final String KEY_SYNC_TIME = "KEY_SYNC_TIME";
    public static final String KEY_NOTIFY_TIME = "KEY_NOTIFY_TIME";
    public static final String KEY_IS_NEW_START_UP = "KEY_IS_NEW_START_UP";


    /**
     * Shared formatters: df_int_2 pads to two digits (7 gives "07") and df_int_4 pads to four (42
     * gives "0042"). The double formatters keep one or two decimals (3.14159 gives "3.1" or
     * "3.14"), and the decimal separator follows the default locale.
     */
    public static final DecimalFormat df_int_1 = new DecimalFormat("0");
    public static final DecimalFormat df_int_2 = new DecimalFormat("00");
    public static final DecimalFormat df_int_4 = new DecimalFormat("0000");
    public static final DecimalFormat df_double_1 = new DecimalFormat("0.0");
    public static final DecimalFormat df_double_2 = new DecimalFormat("0.00");


    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat sdf_hour_minute = new SimpleDateFormat("HH:mm");

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat sdf_minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy-MM-dd");

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat sdf_hour = new SimpleDateFormat("yyyy-MM-dd HH");

    /**
     * Patterns that print month or weekday names fix Locale.ENGLISH, so the names stay English
     * whatever the device language.
     */
    public static final SimpleDateFormat sdf_EEE_MMM_dd_yyyy = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);

    public static final SimpleDateFormat sdf_MMM = new SimpleDateFormat("MMM", Locale.ENGLISH);

    public static final SimpleDateFormat sdf_MMM_yyyy = new SimpleDateFormat("MMM, yyyy", Locale.ENGLISH);

    public static final SimpleDateFormat sdf_yyyy = new SimpleDateFormat("yyyy", Locale.ENGLISH);

    public static final SimpleDateFormat sdf_MMM_dd = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    public static final SimpleDateFormat sdf_MMM_dd_yyyy = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);

    /**
     * Each UUID is a 16-bit short id on the Bluetooth base UUID; UUID_CHARACTERISTIC_BOUND_DEVICE
     * holds the same value as UUID_SERVICE.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_BOUND_DEVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_COMMUNICATION = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * switch notifications for a characteristic on or off.
     */
    public static final UUID UUID_DESCRIPTOR_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /*  Receiver Action  */
    public static final String ACTION_BLUETOOTH_ENABLE_COMMIT = "com.selmemex.itek.ACTION_BLUETOOTH_ENABLE_COMMIT";

    /* enum for date type. */
    public static enum DateType {
        FROM, TO
    }

    /* enum for calendar type. */
    public static enum CalendarType {
        DAY, WEEK, MONTH, YEAR
    }


    /* handle. */
    public static final int HANDLER_SCAN_TIMEOUT = 11;
    /**
     * These are six distinct codes, 11 to 16, so a switch on one of them reaches exactly one case.
     */
    public static final int HANDLER_CHECK_TIME_OUT = 12;
    public static final int HANDLER_SYNC_FINISH = 13;
    public static final int HANDLER_TRY_TO_RECONNECT = 14;
    public static final int HANDLER_DELAY_START_SYNC = 15;
    public static final int HANDLER_DELAY_STOP = 16;

    /* time. */
    public static final long TIME_DELAY_STOP_SCAN = 10000;
    public static final long TIME_DELAY_CONNECT = 4000;
    public static final long TIME_DELAY_FINISH_SYNC = 1500;
    public static final long TIME_DELAY_HIDE_SYNC_NOTICE = 3000;
    public static final long TIME_DELAY_CHECK_TIMEOUT = 10000;
    public static final long TIME_DELAY_CHECK_DATA = 1500;
    public static final long TIME_DELAY_SET_UNIT = 1500;
    public static final long TIME_DELAY_GET_SCREEN = 1500;
    public static final long TIME_DELAY_GET_FIRMWARE = 1500;


    /**
     * Request code used to invoke bluetooth switch user interactions.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 11;


}
