/*
 * Invoking it passes itself, carrying the fragment and a drawable collection, to
 * RemoveMapDrawablesWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class RemoveMapDrawablesTask(val fragment: PTRMapFragment, val mapDrawables: Collection<MapDrawable>) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RemoveMapDrawablesWork(this))
    }
}
