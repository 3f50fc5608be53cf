/*
 * Delivers a view's height to a callback, at once if already measured, otherwise after the next
 * global layout.
 */
package com.zennorel.mobile.extensions

import android.view.View
import android.view.ViewTreeObserver

fun <T : View> T.height(function: (Int) -> Unit) {
    if (height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before calling back so the callback runs only once.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(height)
            }
        })
    } else function(height)
}
