/*
 * Reports Bluetooth support: API level 18 or newer and a default adapter present.
 */
package com.brabevel;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class BluetoothSupport {
    public static boolean isBluetoothSupported() {
        return Build.VERSION.SDK_INT >= 18  && BluetoothAdapter.getDefaultAdapter() != null;
    }
}
