/*
 * Fetches a venue's points from native code on every call, wraps each handle as a Poi, and does
 * all narrowing in Kotlin. The level, type and search results are filters over that fresh list, so
 * each call repeats the native fetch, and a null fetch gives null throughout.
 */
package com.brabevel.core.management

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.util.CppSharedPtr

/**
 * The points of interest of each venue, as the native core loaded them.
 */
internal class PoiManagerImpl(private val nativeRef: CppSharedPtr) : PoiManager {

    override fun getPois(venue: Venue): PoiContainer? =
        getPois0(nativeRef, venue.internalIdentifier)?.let { pois -> PoiContainer(pois.map(::Poi)) }

    override fun getPois(level: Level): PoiContainer? {
        // A level without a facility, or a facility without a venue, gives null.
        val venue = level.facility?.venue ?: return null
        // Level.equals compares index and facility, so a different wrapper for the same floor
        // still matches.
        return getPois(venue)?.let { container -> PoiContainer(container.poiList.filter { it.level == level }) }
    }

    /**
     * distinct keeps the order of first occurrence: types cafe, shop, cafe give cafe, shop.
     */
    override fun getAllPoiTypes(venue: Venue): List<String>? = getPois(venue)?.poiList?.map { it.type }?.distinct()

    /** Points whose name, type or one of whose keywords holds the query, whatever the case. */
    override fun searchPois(venue: Venue, query: String): PoiContainer? = getPois(venue)?.let { container ->
        PoiContainer(container.poiList.filter { poi ->
            poi.name.contains(query, true) || poi.type.contains(query, true) || poi.keywords.any { it.contains(query, true) }
        })
    }

    private external fun getPois0(nativeRef: CppSharedPtr, venueInternalIdentifier: Int): Array<CppSharedPtr>?
}
