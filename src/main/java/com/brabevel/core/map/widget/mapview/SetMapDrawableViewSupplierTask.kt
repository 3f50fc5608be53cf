/*
 * Invoking it passes itself, carrying the fragment and a MapDrawableViewSupplier, to
 * SetMapDrawableViewSupplierWork, which is run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.widget.drawable.MapDrawableViewSupplier

internal class SetMapDrawableViewSupplierTask(val fragment: PTRMapFragment, val mapDrawableViewSupplier: MapDrawableViewSupplier) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, SetMapDrawableViewSupplierWork(this))
    }
}
