/*
 * Reacts only to a map change whose level equals the point's level; other levels leave it
 * untouched. On a match it runs the delayed runnable at once, on the calling thread, with itself
 * as owner.
 */
package com.brabevel.core.map.widget.search

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener

/** Selects the point once the map shows its level, then stops listening. */
internal class SearchRowMapListener(val poi: Poi, val handler: DefaultSearchFragmentHandler) : PTRMapFragmentListener {
    override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
        if (level == poi.level) SearchRowDelayedRunnable(this).run()
    }
}
