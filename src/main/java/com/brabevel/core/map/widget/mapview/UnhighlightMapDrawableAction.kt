/*
 * Undoes a map selection as a task queued on the fragment's executor: it unhighlights the
 * drawable, clears the selection and rebuilds the POIs for the current level.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.ExecutorRunner
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.MapDrawable

internal class UnhighlightMapDrawableAction(
    private val fragment: PTRMapFragment,
    private val mapDrawable: MapDrawable
) : () -> Unit
{
    override fun invoke() = ExecutorRunner.executeLater(fragment.executor) {
        fragment.mapDrawableHandler?.unhighlightMapDrawable(mapDrawable)
        fragment.selectedMapDrawable = null
        fragment.updateMapPois(fragment.mapDataHandler?.level)
        // Only a Poi goes through the clash resolver, and its selection is cleared before the
        // posted resolve runs.
        if(mapDrawable is Poi) {
            with(fragment) {
                poiViewClashResolver?.selectedPoi = null
                mapCanvas.post { poiViewClashResolver?.resolve() }
            }
        }
    }
}
