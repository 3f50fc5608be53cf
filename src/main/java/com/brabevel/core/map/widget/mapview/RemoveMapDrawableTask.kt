/*
 * Invoking it passes itself, carrying the fragment and one drawable, to RemoveMapDrawableWork, run
 * through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class RemoveMapDrawableTask(val fragment: PTRMapFragment, val mapDrawable: MapDrawable) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RemoveMapDrawableWork(this))
    }
}
