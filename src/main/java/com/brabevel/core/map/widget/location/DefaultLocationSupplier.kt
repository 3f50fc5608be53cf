/*
 * Relays calculated locations from the Pointr position manager to LocationSupplier listeners and
 * ignores the manager's other events. It registers itself with the manager when its first listener
 * arrives and unregisters when the last one leaves.
 */
package com.brabevel.core.map.widget.location

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.dispatchToListeners

class DefaultLocationSupplier : PTRAdvertiserImpl<LocationSupplier.Listener>(),
    PositionManager.Listener, LocationSupplier {

    /**
     * Looked up on each access, so registration is skipped whenever Pointr or its position manager
     * is null at that moment.
     */
    private val positionManager get() = Pointr.getPointr()?.positionManager

    override fun addListener(listener: LocationSupplier.Listener) {
        // Checked before super.addListener, so the list is empty only for the first listener;
        // adding A then B subscribes once.
        if (listeners.isEmpty()) positionManager?.addListener(this)

        super.addListener(listener)
    }

    override fun removeListener(listener: LocationSupplier.Listener) {
        super.removeListener(listener)

        // Checked after removal, so it unsubscribes only once the last listener is gone.
        if (listeners.isEmpty()) positionManager?.removeListener(this)
    }

// ---------------------------------------------------------------------------------------
// PositionManager.Listener methods:

    override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
        dispatchToListeners { it.onLocationSupplierCalculatedLocation(calculatedLocation) }
    }

    override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState) {}

    override fun onPositionManagerPositionIsFading() {}

    override fun onPositionManagerPositionIsLost() {}

    override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}

// ---------------------------------------------------------------------------------------
}
