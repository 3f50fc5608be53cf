/*
 * A Runnable wrapping a single call: an animated scroll of the given RecyclerView to its first
 * position, rather than a jump.
 */
package com.zennorel.mobile.activities

import androidx.recyclerview.widget.RecyclerView

/** Scrolls the quick-nav strip back to its first tile, showing the user that it scrolls. */
class OnCreateRunnable(private val recyclerView: RecyclerView) : Runnable {
    override fun run() {
        recyclerView.smoothScrollToPosition(0)
    }
}
