/*
 * Extends the platform tracking handler so map scrolls are ignored from when path finding starts
 * until it stops; everything else is inherited. In both cases the flag changes after the inherited
 * handling runs.
 */
package org.zennorel.pointr.map

import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler
import com.brabevel.core.map.widget.mapview.PTRMapFragment

class UCHMapTrackingModeHandler(mapFragment: PTRMapFragment) : PTRMapTrackingModeHandler(mapFragment) {
    private var navigationStarted: Boolean = false

    override fun handleMapScroll() {
        if (this.navigationStarted) {
            return
        }

        super.handleMapScroll()
    }

    override fun handlePathFindingStarted() {
        super.handlePathFindingStarted()
        this.navigationStarted = true
    }

    override fun handlePathFindingStopped() {
        super.handlePathFindingStopped()
        this.navigationStarted = false
    }
}
