/*
 * Creates the map pin for one POI. init sets a content description of identifier and name, then
 * the label, then an 80 by 80 icon with fixed anchors, and last the icon ZennoRelDataMapper picks
 * from the POI type and whether state is HIGHLIGHTED. Subclasses override updateLabel and
 * getCorrectIcon.
 */
package org.zennorel.pointr.ui

import android.content.Context

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView

import org.zennorel.utils.ZennoRelDataMapper

open class UCHBasePinView(context: Context, val poi: Poi, val state: MapDrawableState?): PoiView(context) {
    /**
     * When set, icon visibility changes requested from outside are ignored, because
     * UCHAmenityPoiClashResolver handles the visibility of these views itself.
     */
    var skipVisibilityChanges = false

    init {
        setContentDescription("${poi.identifier}__${poi.name}")

        // updateLabel is open and runs from init, so a subclass override runs before that
        // subclass's own properties are initialised.
        updateLabel()

        setIconViewImage(poi.getDefaultPoiImage())
        setIconDimensions(80, 80)
        setAnchorPoints(-0.5f, -0.5f)
        updateIcon()
    }

    protected open fun updateLabel() = setLabelText(this.poi.getName())
    protected fun updateIcon() = setIconViewImage(getCorrectIcon())

    protected open fun getCorrectIcon(): Int {
        val type = poi.type
        return ZennoRelDataMapper.typeToIconString(type, state == MapDrawableState.HIGHLIGHTED)
    }
}
