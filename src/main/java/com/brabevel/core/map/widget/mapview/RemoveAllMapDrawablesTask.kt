/*
 * Invoking it passes itself to RemoveAllMapDrawablesWork, run through the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute

internal class RemoveAllMapDrawablesTask(val fragment: PTRMapFragment) : () -> Unit {
    override operator fun invoke() {
        execute(fragment.executor, RemoveAllMapDrawablesWork(this))
    }
}
