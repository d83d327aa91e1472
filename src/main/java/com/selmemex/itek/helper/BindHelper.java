/*
 * Keeps the address of the one bound band in the app's shared-preferences file and its details in
 * the database through DatabaseProvider. saveBindDevice stores the address and adds a database row
 * once, and getBindDevice reads the address back and looks that row up. getNearestDevice picks the
 * strongest-signal band from a scan map.
 */
package com.selmemex.itek.helper;

import static com.selmemex.itek.global.Global.KEY_BIND_DEVICE_ADDRESS;
import static com.selmemex.itek.global.Global.KEY_SHAREDPREFERENCES;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selmemex.itek.been.Band;
import com.selmemex.itek.database.DatabaseProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BindHelper {

    /**
     * Get the bind device info.
     *
     * @param context Context.
     * @return Current bind device info.
     */
    public static Band getBindDevice(Context context) {
        Band deviceInfo = null;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(KEY_SHAREDPREFERENCES, Context.MODE_PRIVATE);
            // When no address is saved, or the binding was cleared by saving null, this returns
            // null without querying the database.
            String address = mPrefs.getString(KEY_BIND_DEVICE_ADDRESS, null);
            if (address != null) {
                deviceInfo = DatabaseProvider.queryDevice(context, address);
            }
        }
        return deviceInfo;
    }

    /**
     * Save bind device to shared preferences.
     *
     * @param context Context.
     * @param address The bind device address.
     * @param name    The bind device name.
     */
    public static void saveBindDevice(Context context, String address, String name) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(KEY_SHAREDPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_BIND_DEVICE_ADDRESS, address);
            editor.commit();

            // Saving null clears the binding and adds no row. An existing row is left as it is, so
            // a new name for a known address is not stored.
            if (address != null) {
                Band temp = DatabaseProvider.queryDevice(context, address);
                if (temp == null) {
                    DatabaseProvider.insertDevice(context, address, name);
                }
            }
        }
    }

    public static Band getNearestDevice(Map<Band, Integer> deviceMap) {
        if (deviceMap != null) {
            Band nearest = null;
            // Takes the largest value, which is the strongest signal, starting from -9999; null
            // values are skipped and ties keep the first entry iterated. Example: {A: -70, B: -55}
            // picks B, and an empty map returns null.
            int nRssi = -9999;
            Set<Band> keySet = deviceMap.keySet();
            Iterator<Band> ite = keySet.iterator();
            while (ite.hasNext()) {
                Band device = ite.next();
                Integer rssiInteger = deviceMap.get(device);
                if (rssiInteger != null) {
                    int rssi = rssiInteger.intValue();
                    if (rssi > nRssi) {
                        nRssi = rssi;
                        nearest = device;
                    }
                }
            }

            if (nearest != null) {
                Log.i("getNearestDeviceAddress", "nearest address: " + nearest.getAddress());
            } else {
                Log.i("getNearestDeviceAddress", "nearest band is null");
            }
            return nearest;

        }
        return null;
    }

}
