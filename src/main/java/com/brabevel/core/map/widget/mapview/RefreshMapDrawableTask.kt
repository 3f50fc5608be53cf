/*
 * Invoking it passes itself, carrying the fragment and one drawable to refresh, to
 * RefreshMapDrawableWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.ui.MapDrawable

internal class RefreshMapDrawableTask(val fragment: PTRMapFragment, val mapDrawableToRefresh: MapDrawable) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RefreshMapDrawableWork(this))
    }
}
