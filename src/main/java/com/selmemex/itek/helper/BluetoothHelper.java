/*
 * Fetches the Bluetooth adapter through the system BluetoothManager and, when it is off, launches
 * the system enable prompt with Global.REQUEST_ENABLE_BLUETOOTH. The adapter is returned at once,
 * before the user answers, so the calling activity learns the outcome in onActivityResult under
 * that code.
 */
package com.selmemex.itek.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.selmemex.itek.global.Global;

public class BluetoothHelper {

    /**
     * Initial bluetooth, asking the user to enable it when it is off.
     *
     * @param context Context
     * @return BluetoothAdapter. Bluetooth adapter.
     */
    public static BluetoothAdapter initBluetooth_manual(Activity context) {
        BluetoothAdapter mBtAdapter = null;
        BluetoothManager mBluetoothManager = null;

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return null;
            }
        }

        mBtAdapter = mBluetoothManager.getAdapter();
        // getAdapter returns null when the device has no Bluetooth support, and then so does this
        // method.
        if (mBtAdapter == null) {
            return null;
        }

        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableIntent, Global.REQUEST_ENABLE_BLUETOOTH);
        }

        return mBtAdapter;
    }
}
