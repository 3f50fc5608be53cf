/*
 * Implements PathManager on a native handle. Sessions are started in native code from the
 * destination ids, and distances come from Location.distanceBetween without any native call.
 */
package com.brabevel.core.pathfinding

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr

internal class PathManagerImpl(private val nativeRef: CppSharedPtr) : PathManager {

    override fun startPathSession(destinations: PoiContainer): PathSession? {
        // Only the ids cross into native code. A null handle back is logged as a warning and
        // returned as a null session instead of throwing.
        val session = startPathSession0(nativeRef, destinations.poiList.map { it.id }.toTypedArray())
        if (session == null) Plog.w("No path session: no position, or no destination")
        return session?.let(::PathSession)
    }

    override fun getApproximateDistance(location: Location, poi: Poi): Float? {
        // A location that fails the check gives null before any calculation.
        if (!location.isValidExceptVenueFacility()) return null
        val distance = FloatArray(1)
        // distanceBetween writes the distance in metres into the first slot of the one-element
        // array.
        android.location.Location.distanceBetween(location.latitude, location.longitude, poi.latitude, poi.longitude, distance)
        return distance[0]
    }

    private external fun startPathSession0(nativeRef: CppSharedPtr, destinationPoiIds: Array<String>): CppSharedPtr?
}
