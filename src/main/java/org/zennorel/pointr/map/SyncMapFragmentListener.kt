/*
 * Adapts a map observer to a fragment listener for the next map change, passing the venue of the
 * fragment that reported it, which may be null.
 */
package org.zennorel.pointr.map

import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.PTRMapWidgetFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener

import org.zennorel.pointr.map.UCHMapController.MapWidgetObserver

/**
 * Listener that notifies the observer once the map has changed, then unregisters itself
 */
internal class SyncMapFragmentListener(private val fragment: PTRMapWidgetFragment,
                                       private val observer: MapWidgetObserver) : PTRMapFragmentListener {
    override fun onMapChanged(ptrMapFragment: PTRMapFragment, level: Level) {
        observer.onMapLoadComplete(ptrMapFragment.currentVenue, level)

        // Unregistering after notifying stops later changes from being forwarded. The `!!` throws
        // if the widget's map fragment is null here.
        fragment.mapFragment!!.removeListener(this@SyncMapFragmentListener)
    }
}
