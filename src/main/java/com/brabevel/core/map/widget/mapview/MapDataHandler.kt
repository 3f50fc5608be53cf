/*
 * Narrows a venue to one of its levels, and pushes a level to the fragment's canvas and point list
 * before listeners hear of it.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.ExecutorRunner
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue

/**
 * The level the map shows. Setting another one shows it with its points; the listeners then hear
 * that the map changed and that the level's points are on it. The level shown is not set again.
 */
class MapDataHandler internal constructor(private val fragment: PTRMapFragment) {
    /**
     * Volatile because the location handler reads it on the fragment's executor.
     */
    @Volatile
    var level: Level? = null
        private set

    fun set(level: Level) {
        if (level == this.level) return
        this.level = level
        fragment.onLevelSet(level)
        fragment.updateMapPois(level)
        ExecutorRunner.runOnMainThread(fragment.executor) {
            fragment.advertise { it.onMapChanged(fragment, level) }
            // The points-loaded event needs a venue reached through the level's facility; without
            // one, only onMapChanged is sent.
            level.facility?.venue?.let { venue -> fragment.advertise { it.onAllLevelPoisLoaded(venue) } }
        }
    }

    /** Loads the venue's content and shows its default level: index 1, or else the lowest. */
    fun set(venue: Venue) {
        Pointr.getPointr()?.dataManager?.loadDataForVenue(venue)
        // Takes the levels of all facilities: indexes 0, 2 and 3 give level 0; -1 and 1 give level
        // 1; no levels sets nothing.
        val levels = venue.facilities.flatMap { it.levels }
        (levels.firstOrNull { it.index == DEFAULT_LEVEL_INDEX } ?: levels.minByOrNull { it.index })?.let(::set)
    }

    private companion object {
        const val DEFAULT_LEVEL_INDEX = 1
    }
}
