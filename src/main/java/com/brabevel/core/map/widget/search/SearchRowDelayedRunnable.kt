/*
 * Posts a SearchRowDelayedAction for this runnable onto the main looper, 50 milliseconds after run
 * is called.
 */
package com.brabevel.core.map.widget.search

import android.os.Handler
import android.os.Looper

internal class SearchRowDelayedRunnable(val owner: SearchRowMapListener) : Runnable {

    override fun run() {
        Handler(Looper.getMainLooper()).postDelayed(SearchRowDelayedAction(this), 50)
    }

}
