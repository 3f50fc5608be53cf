/*
 * Reads the battery's sticky broadcast and turns it into a charge percent and a charging flag.
 */
package com.brabevel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.brabevel.core.management.models.BatteryInfo

object BatteryInfoReader {
    /** The battery level in percent and whether it charges, from the last battery broadcast. */
    @JvmStatic
    fun read(context: Context): BatteryInfo {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery intent, or null if there is none.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // The level is scaled with integer division, so level 45 of scale 50 gives 90 and level 1
        // of scale 3 gives 33. A missing intent, a negative level or a non-positive scale gives
        // -1. A full battery counts as charging.
        return BatteryInfo(if (level < 0 || scale <= 0) -1 else level * 100 / scale,
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
    }
}
