/*
 * Highlights one map drawable through the fragment's executor: it adds the drawable, marks it as
 * the fragment's selection, and then highlights it if the handler holds a view under its
 * identifier. If so, it can also scroll to the drawable, select it for POI clash resolution and
 * notify the tracking-mode handler.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.PoiView

internal class HighlightMapDrawableTask(private val fragment: PTRMapFragment, private val mapDrawable: MapDrawable, private val shouldScroll: Boolean) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor) {
            fragment.mapDrawableHandler?.addMapDrawable(mapDrawable)
            fragment.selectedMapDrawable = mapDrawable
            // Everything below runs only if the drawable map has an entry for this identifier;
            // otherwise the drawable stays selected but is not highlighted, scrolled to or
            // reported.
            fragment.mapDrawableHandler?.mapDrawableMap?.get(mapDrawable.identifier)?.let {
                fragment.mapDrawableHandler?.highlightMapDrawable(mapDrawable)
                if (shouldScroll) {
                    fragment.mapCanvas.scrollTo(mapDrawable.x, mapDrawable.y, true, false)
                }
                // The clash resolver is updated only when the view is a PoiView and the drawable
                // is also a Poi model.
                if (it is PoiView && mapDrawable is Poi) {
                    fragment.poiViewClashResolver?.selectedPoi = mapDrawable
                    // Resolve overlapping POI views once the canvas has laid out the selection
                    fragment.mapCanvas.post {
                        fragment.poiViewClashResolver?.resolve()
                    }
                }
                fragment.mapTrackingModeHandler?.handlePoiHighlighted()
            }
        }
    }
}
