/*
 * Holds a list of points; the second constructor wraps a single point.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.dataaccess.models.poi.Poi

class PoiContainer(val poiList: List<Poi>) {
    constructor(poi: Poi) : this(listOf(poi))
}
