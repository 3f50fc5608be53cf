/*
 * Works over the pin views in the canvas's marker layout and shows or hides each icon by its
 * laid-out bounds. The selected point, which may be written from any thread, decides which pin is
 * placed first. resolveWithRefresh routes the work through the canvas's message queue so it runs
 * after a fresh layout.
 */
package com.brabevel.core.map.widget.mapview

import android.graphics.Rect
import androidx.core.view.children
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.PoiView

/**
 * Hides the pins that would overlap a pin already shown; the selected point's pin is shown first,
 * so it always stays.
 */
internal class PoiViewClashResolver(private val canvas: PTRMapCanvas) {
    /**
     * Volatile, so a selection written on another thread is seen by the next resolve.
     */
    @Volatile
    var selectedPoi: Poi? = null

    fun resolve() {
        // Booleans sort false before true, so descending order puts the pin whose description
        // starts with the selected identifier and "__" first. The sort is stable, so the other
        // pins keep their child order.
        val pins = canvas.markerLayout.children.filterIsInstance<PoiView>()
            .sortedByDescending { it.contentDescription?.startsWith("${selectedPoi?.identifier}__") == true }
        val shown = mutableListOf<Rect>()
        for (pin in pins) {
            val bounds = Rect(pin.left, pin.top, pin.right, pin.bottom)
            // Greedy: each pin is checked only against pins already shown. Rect.intersects ignores
            // shared edges, so pins at (0,0,10,10) and (10,0,20,10) both stay visible.
            if (shown.any { Rect.intersects(it, bounds) }) {
                pin.setIconInvisible()
            } else {
                pin.setIconVisible()
                shown.add(bounds)
            }
        }
    }

    /** Resolves once the pins are laid out again. */
    fun resolveWithRefresh() {
        // Bounds come from left, top, right and bottom, so resolving before the layout pass would
        // use old positions.
        canvas.post {
            canvas.markerLayout.requestLayout()
            canvas.post { resolve() }
        }
    }
}
