/*
 * Invoking it passes itself, carrying the fragment and a MapDrawableEventHandler, to
 * SetMapDrawableEventHandlerWork, which is run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.widget.drawable.MapDrawableEventHandler

internal class SetMapDrawableEventHandlerTask(val fragment: PTRMapFragment, val mapDrawableEventHandler: MapDrawableEventHandler) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, SetMapDrawableEventHandlerWork(this))
    }
}
