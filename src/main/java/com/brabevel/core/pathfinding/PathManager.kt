/*
 * Entry points for path finding. PathManagerImpl starts sessions in the native core and works out
 * straight-line distance with Android's own calculation.
 */
package com.brabevel.core.pathfinding

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.Location

interface PathManager {
    /** A session that finds paths from the user's position to the nearest of [destinations], or null. */
    fun startPathSession(destinations: PoiContainer): PathSession?

    /** The distance in metres as the crow flies, or null when it can't be told. */
    fun getApproximateDistance(location: Location, poi: Poi): Float?
}
