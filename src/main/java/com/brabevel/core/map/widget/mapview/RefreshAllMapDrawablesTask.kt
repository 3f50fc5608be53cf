/*
 * Invoking it passes itself to RefreshAllMapDrawablesWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute

internal class RefreshAllMapDrawablesTask(val fragment: PTRMapFragment) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RefreshAllMapDrawablesWork(this))
    }
}
