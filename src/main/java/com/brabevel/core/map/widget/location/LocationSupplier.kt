/*
 * Listeners get each calculated location; the map's handler drops invalid ones and draws the rest
 * on the level shown.
 */
package com.brabevel.core.map.widget.location

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.positioning.model.CalculatedLocation

/** Where the map takes the user's position from. */
interface LocationSupplier : Advertiser<LocationSupplier.Listener> {
    interface Listener {
        fun onLocationSupplierCalculatedLocation(calculatedLocation: CalculatedLocation)
    }
}
