/*
 * Invoking it passes itself, carrying the fragment and one drawable, to AddMapDrawableWork, run
 * through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class AddMapDrawableTask(val fragment: PTRMapFragment, val mapDrawable: MapDrawable) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, AddMapDrawableWork(this))
    }
}
