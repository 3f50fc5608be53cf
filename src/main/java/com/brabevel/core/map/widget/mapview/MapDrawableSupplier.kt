/*
 * The fragment starts with a DefaultMapDrawableSupplier, kept in a field that can be replaced.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.MapDrawable

/** The drawables the map shows on a level. */
interface MapDrawableSupplier {
    fun getListOfDrawablesForLevel(level: Level): List<MapDrawable>
}
