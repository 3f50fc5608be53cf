/*
 * When run, detaches the owning map listener from the map fragment, if that fragment is still
 * held, and then selects the listener's point.
 */
package com.brabevel.core.map.widget.search

internal class SearchRowDelayedAction(private val runnable: SearchRowDelayedRunnable) : Runnable {
    override fun run() {
        val listener = runnable.owner
        listener.handler.mapViewFragment.get()?.removeListener(listener)
        listener.handler.doSelectPoi(listener.poi)
    }
}
