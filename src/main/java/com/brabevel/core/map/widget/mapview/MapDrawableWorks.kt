/*
 * Each class turns one task into a no-argument function that applies it through the fragment's
 * MapDrawableHandler. The handler field is read at run time, and when it is null the work does
 * nothing.
 */
package com.brabevel.core.map.widget.mapview

/* The work of the map drawable tasks, run on the map fragment's executor. */

internal class AddMapDrawableWork(private val task: AddMapDrawableTask) : () -> Unit {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.addMapDrawable(task.mapDrawable)
    }
}

internal class AddMapDrawablesWork(private val task: AddMapDrawablesTask) : () -> Unit {
    override fun invoke() {
        // Drawables go one by one, and each waits for its own main-thread pass before the next.
        task.mapDrawables.forEach { task.fragment.mapDrawableHandler?.addMapDrawable(it) }
    }
}

internal class RemoveMapDrawableWork(private val task: RemoveMapDrawableTask) : () -> Unit {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.removeMapDrawable(task.mapDrawable)
    }
}

internal class RemoveMapDrawablesWork(private val task: RemoveMapDrawablesTask) : () -> Unit {
    override fun invoke() {
        task.mapDrawables.forEach { task.fragment.mapDrawableHandler?.removeMapDrawable(it) }
    }
}

internal class RemoveAllMapDrawablesWork(private val task: RemoveAllMapDrawablesTask) : () -> Unit {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.removeAllDrawables()
    }
}

internal class RefreshMapDrawableWork(private val task: RefreshMapDrawableTask) : () -> Unit {
    override fun invoke() {
        // Refreshing a drawable that has no stored line or point view shows nothing; new drawables
        // go through add.
        task.fragment.mapDrawableHandler?.refreshMapDrawable(task.mapDrawableToRefresh)
    }
}

internal class RefreshMapDrawablesWork(private val task: RefreshMapDrawablesTask) : () -> Unit {
    override fun invoke() {
        task.mapDrawablesToRefresh.forEach { task.fragment.mapDrawableHandler?.refreshMapDrawable(it) }
    }
}

internal class RefreshAllMapDrawablesWork(private val task: RefreshAllMapDrawablesTask) : () -> Unit {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.refreshAllMapDrawables()
    }
}

internal class SetMapDrawableViewSupplierWork(private val task: SetMapDrawableViewSupplierTask) : () -> Unit {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.viewSupplier = task.mapDrawableViewSupplier
        // Redrawing everything right after the swap rebuilds every view with the new supplier,
        // including drawables stored while it was null.
        task.fragment.mapDrawableHandler?.refreshAllMapDrawables()
    }
}

internal class SetMapDrawableEventHandlerWork(private val task: SetMapDrawableEventHandlerTask) : () -> Unit {
    override fun invoke() {
        // No redraw is needed, because click listeners read the event handler when tapped.
        task.fragment.mapDrawableHandler?.eventHandler = task.mapDrawableEventHandler
    }
}
