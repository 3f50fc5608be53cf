/*
 * Re-applies a drawable to the view already registered under its identifier, passing both to
 * doRefreshMapDrawable inside the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.ifNull
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.nativecore.wrappers.Plog

internal class RealignMapDrawableTask(private val fragment: PTRMapFragment, private val mapDrawable: MapDrawable) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor) {
            fragment.mapDrawableHandler?.mapDrawableMap?.get(mapDrawable.identifier)?.let {
                fragment.mapDrawableHandler?.doRefreshMapDrawable(mapDrawable, it)
            } ifNull {
                Plog.w("No existing view found for mapDrawable with identifier " + mapDrawable.identifier)
            }
        }
    }
}
