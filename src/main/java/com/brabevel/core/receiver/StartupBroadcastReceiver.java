/*
 * Sorts each incoming intent into one of several triggers and logs what it found: boot completed,
 * power connected or disconnected, Bluetooth turning on or off, an explicit wakeup extra, or a
 * background BLE scan delivery. The flags set from the action feed the final check. That check
 * logs a scan callback and any error code, or notes an intent that matched no known trigger.
 * createWakeupIntent builds the explicit intent that carries the wakeup flag.
 */
package com.brabevel.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brabevel.core.nativecore.wrappers.Plog;

// startup on boot, power connected etc....

public class StartupBroadcastReceiver extends PointrBroadcastReceiver {

    public static Intent createWakeupIntent(Context context) {
        // Naming the component sends the intent straight to this receiver without an action; the
        // "wakeup" extra lets the final check count it as a known trigger.
        final Intent intent = new Intent(context, StartupBroadcastReceiver.class);
        intent.putExtra("wakeup", true);
        return intent;
    }

    @Override
    public void onIntentReceived(Context context, Intent intent) {
        Plog.v("onReceive called in startup broadcast receiver");

        // Below API 18 it logs a warning and returns before any action or extra is inspected.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            Plog.w("Not starting up beacon service because we do not have API version 18 (Android 4.3).  We have: " + Build.VERSION.SDK_INT);
            return; // Beacon service won't exist in below version 18
        }

        boolean startOnBoot = false;
        boolean startOnPowerStateChange = false;
        boolean startOnBluetoothStateChange = false;
        boolean stopOnBluetoothStateChange = false;

        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                startOnBoot = true;
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                startOnPowerStateChange = true;
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR; like any state other than ON or
                // OFF, it leaves both Bluetooth flags false.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        startOnBluetoothStateChange = true;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        stopOnBluetoothStateChange = true;
                        break;
                }
            }
        }

        boolean wakeup = intent.getBooleanExtra("wakeup", false);

        // As of api 26, background scan results are delivered via intent
        final int backgroundScanCallbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        // -1 means the extra is absent, so the intent is not a scan delivery; a scan delivery
        // takes this branch even when a flag above is set.
        if (backgroundScanCallbackType != -1) {
            Plog.d("Passive background scan callback type: " + backgroundScanCallbackType);
            Plog.d("Android O background scan via intent");

            final int backgroundScanErrorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
            if (backgroundScanErrorCode != -1) {
                Plog.w("Passive background scan failed.  Code; " + backgroundScanErrorCode);
            }
        } else if (!wakeup && !startOnBoot && !startOnPowerStateChange && !startOnBluetoothStateChange && !stopOnBluetoothStateChange) {
            // Reached only when there is no recognised action, no wakeup extra and no scan
            // callback type.
            Plog.v("Already started.  Ignoring intent: " + intent + " of type: " + intent.getStringExtra("wakeup"));
        }
    }
}
