/*
 * Accepts raw beacon readings and platform locations for native positioning.
 */
package com.brabevel

import android.location.Location
import com.brabevel.core.bluetooth.models.RawBeaconData

/** Feeds the native positioning with what the device senses. */
interface LocationDataSupplier {
    fun processBeaconData(beaconData: RawBeaconData)

    fun processLocation(location: Location)
}
