/*
 * Adapts a level observer to a fragment listener so a caller can wait for the next map change; the
 * observer runs before the listener is removed.
 */
package org.zennorel.pointr.map

import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.PTRMapWidgetFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener

import org.zennorel.pointr.map.UCHMapController.MapWidgetLevelObserver

/**
 * Listener that notifies the observer once the map level has changed, then unregisters itself
 */
internal class SyncLevelFragmentListener(private val fragment: PTRMapWidgetFragment,
                                         private val observer: MapWidgetLevelObserver) : PTRMapFragmentListener {
    override fun onMapChanged(ptrMapFragment: PTRMapFragment, level: Level) {
        observer.onMapLevelLoadComplete(level)

        // Unregistering here keeps later map changes from reaching the observer. The `!!` throws
        // if the widget has no map fragment at this point.
        fragment.mapFragment!!.removeListener(this@SyncLevelFragmentListener)
    }
}
