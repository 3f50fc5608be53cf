/*
 * Returns the POIs of a given level from the Pointr POI manager, or an empty list when Pointr, its
 * POI manager or that level's POI list is missing.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.orElse

/**
 * Provides all pois in passed level.
 */
class DefaultMapDrawableSupplier: MapDrawableSupplier {
    override fun getListOfDrawablesForLevel(level: Level): List<MapDrawable> {
        return (Pointr.getPointr()?.let { it.poiManager?.getPois(level)?.poiList ?: emptyList() }
                .orElse { emptyList() })
    }
}
