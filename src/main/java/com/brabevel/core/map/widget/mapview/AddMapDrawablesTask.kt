/*
 * Invoking it passes itself, carrying the fragment and a drawable collection, to
 * AddMapDrawablesWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class AddMapDrawablesTask(val fragment: PTRMapFragment, val mapDrawables: Collection<MapDrawable>) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, AddMapDrawablesWork(this))
    }
}
