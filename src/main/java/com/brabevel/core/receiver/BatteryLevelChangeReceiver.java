/*
 * Pushes a fresh battery snapshot to subscribed listeners when the system reports power plugged in
 * or out, or the battery turning low or okay again. One lazily created instance registers for
 * those four actions. On each matching intent it reads the current state through BatteryInfoReader
 * and fans it out to every listener.
 */
package com.brabevel.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabevel.BatteryInfoReader;
import com.brabevel.core.management.models.BatteryInfo;

public class BatteryLevelChangeReceiver extends PointrBroadcastReceiver<BatteryLevelChangeReceiver.BatteryInfoListener> {
    private static BatteryLevelChangeReceiver instance;

    public static BatteryLevelChangeReceiver getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (BatteryLevelChangeReceiver.class) {
                if (instance == null) {
                    instance = new BatteryLevelChangeReceiver();
                }
            }
        }

        return instance;
    }

    @Override
    protected void onIntentReceived(Context context, Intent intent) {
        // The intent's extras are not read; the state is read afresh from the context.
        publish(BatteryInfoReader.read(context));
    }

    @Override
    protected void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);

        context.registerReceiver(this, intentFilter);
    }

    private void publish(BatteryInfo batteryInfo) {
        listeners.advertise(listener -> notifyListener(batteryInfo, listener));
    }

    private static void notifyListener(BatteryInfo batteryInfo, BatteryInfoListener listener) {
        listener.onBatteryInfo(batteryInfo);
    }

    public interface BatteryInfoListener extends PointrBroadcastReceiver.Listener {
        void onBatteryInfo(BatteryInfo batteryInfo);
    }
}
