/*
 * Rebuilds the map's drawables for one level as a task queued on the fragment's executor. The list
 * is gathered on the calling thread, with the current selection appended, and the queued task then
 * clears the handler and re-adds every entry before the clash resolver refreshes. A null level
 * leads to all drawables being removed.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.ExecutorRunner
import com.brabevel.NullCheckRunner
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.nativecore.wrappers.Plog

internal class UpdateMapPoisAction(
    private val fragment: PTRMapFragment,
    private val level: Level?
) : () -> Unit
{
    override fun invoke() {
        if(level == null)
        {
            Plog.w("Level is null on call to updateMapForPois. Removing all map drawables!")
            ExecutorRunner.executeLater(fragment.executor) {
                fragment.mapDrawableHandler?.removeAllDrawables()
            }
            return
        }
        // Clears the map when the supplier has no drawables for this level
        NullCheckRunner.runIfNull(fragment.mapDrawableSupplier?.getListOfDrawablesForLevel(level)?.let { drawables ->
            Plog.v("Available poi size for (level = ${fragment.mapDataHandler?.level} is ${drawables.size}")
            // Built before the task is queued, so a later change to selectedMapDrawable does not
            // alter what this queued rebuild adds.
            val poisToAdd = mutableListOf<MapDrawable>().apply {
                addAll(drawables)
                fragment.selectedMapDrawable?.let {
                    add(it)
                }
            }

            ExecutorRunner.executeLater(fragment.executor) {
                fragment.mapDrawableHandler?.hideUserPosition()
                // Clearing first means each run replaces the whole drawable set rather than adding
                // to it.
                fragment.mapDrawableHandler?.removeAllDrawables()
                poisToAdd.forEach { drawable ->
                    fragment.mapDrawableHandler?.addMapDrawable(drawable)
                }
                fragment.poiViewClashResolver?.resolveWithRefresh()
            }
        }) {
            ExecutorRunner.executeLater(fragment.executor) {
                fragment.mapDrawableHandler?.removeAllDrawables()
            }
        }
    }
}
