/*
 * Hides UCH pins on a marker layout so that the labels of shown pins do not overlap. Each pass
 * walks the layout's children in order and keeps a pin only if its type matches the selected
 * amenity or "Destination" (any type when nothing is selected), and if its label text misses the
 * rects of pins already kept. Earlier children therefore win. Passes run when the selection
 * changes and on every map scale change.
 */
package org.zennorel.pointr.utils

import android.graphics.Rect
import android.util.Log

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.widget.mapview.PTRMapCanvas
import com.qozix.tileview.markers.MarkerLayout

import org.zennorel.pointr.ui.UCHBasePinView
import org.zennorel.pointr.ui.UCHPinView
import org.zennorel.utils.getLabelTextHitRect

class UCHAmenityPoiClashResolver {
    private var markerLayout: MarkerLayout? = null
    private var visiblePois: MutableList<PoiView> = mutableListOf()
    private var selectedAmenity: String? = null
    private var selectedPin: UCHPinView? = null

    /**
     * Until this is called, markerLayout is null and each pass only empties visiblePois.
     */
    fun setMarkerLayout(map: PTRMapCanvas) {
        markerLayout = map.markerLayout

        map.addScaleChangeListener {
            filterPoisForClash()
        }
    }

    @Synchronized
    fun setSelectedView(amenity: String?) {
        selectedAmenity = amenity

        filterPoisForClash()
    }

    private fun findPinFor(poi: Poi?): UCHPinView? {
        markerLayout?.takeIf { poi != null }?.run {
            for (i in 0 until childCount) {
                getChildAt(i)?.takeIf { it is UCHPinView }?.run {
                    (this as UCHPinView).takeIf { it.poi?.type == selectedAmenity }?.let { return it }
                }
            }
        }
        return null
    }

    @Synchronized
    fun filterPoisForClash() {
        visiblePois = mutableListOf()
        markerLayout?.run {
            for (i in 0 until childCount) {
                getChildAt(i)?.takeIf { it is UCHBasePinView && it != selectedPin }?.run {
                    val asPoiView = this as UCHBasePinView
                    val poi: String? = asPoiView.poi?.type

                    // either its selected type or a destination
                    val selectedCheck =
                        selectedAmenity == null || poi == selectedAmenity || poi == "Destination"

                    if (asPoiView.poi.type.contains("ecurity")) {
                        Log.e("asd", "asd")
                    }

                    if (selectedCheck && shouldPoiBeVisible(asPoiView)) {
                        asPoiView.apply {
                            // Cleared before setIconVisible, because UCHPinView ignores that call
                            // while the flag is true.
                            skipVisibilityChanges = false
                            setIconVisible()
                            setLabelVisible(PoiView.LabelLocation.bottom)
                            visiblePois.add(this)
                        }
                    } else {
                        asPoiView.apply {
                            setIconInvisible()
                            // Set only after hiding, so the hide itself is not ignored and later
                            // outside requests cannot show the pin again.
                            skipVisibilityChanges = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the child's label text rect is tested, against each kept pin's icon and label text
     * rects. Example: a kept label spanning x 0 to 100 and a child label at x 90 to 150 on the
     * same rows intersect, so the child is hidden.
     */
    private fun shouldPoiBeVisible(child: PoiView): Boolean {
        // check if any of the visiblePOIs have an overlapping icon or text rect to the child
        visiblePois.forEach {
            if (Rect.intersects(
                    it.iconHitRect,
                    child.getLabelTextHitRect()
                )
            ) return false
            if (Rect.intersects(
                    it.getLabelTextHitRect(),
                    child.getLabelTextHitRect()
                )
            ) return false
        }
        return true
    }
}
