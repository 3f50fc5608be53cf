/*
 * Invoking it passes itself, carrying the fragment and a collection of drawables to refresh, to
 * RefreshMapDrawablesWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class RefreshMapDrawablesTask(val fragment: PTRMapFragment, val mapDrawablesToRefresh: Collection<MapDrawable>) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RefreshMapDrawablesWork(this))
    }
}
