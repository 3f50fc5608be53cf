/*
 * Bundles a source location, a destination Poi and a start time as one value.
 */
package org.zennorel.utils

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.positioning.model.Location

data class PathInfo(val source: Location, val destination: Poi, val startTime: Double)
