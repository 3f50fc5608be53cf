/*
 * Turns the activity's global layout passes into keyboard open and closed callbacks. A listener on
 * the root view's tree checks isKeyboardOpen after each layout and calls back only when the answer
 * differs from the last one seen. Construction registers both that listener and this lifecycle
 * observer. On pause both are removed, and nothing re-adds them on resume, so a new instance is
 * needed for each resumed period.
 */
package org.zennorel.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.view.ViewTreeObserver

/**
 * Tells the callback each time the soft keyboard opens or closes, from the layouts of the
 * activity's content, until the activity pauses.
 */
class KeyboardEventListener(
    private val activity: FragmentActivity,
    private val callback: (isOpen: Boolean) -> Unit
) : LifecycleObserver {
    /**
     * Taken at construction, so a first layout with the keyboard already open reports nothing.
     */
    private var wasOpen = activity.isKeyboardOpen()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val isOpen = activity.isKeyboardOpen()
        if (isOpen != wasOpen) {
            wasOpen = isOpen
            callback(isOpen)
        }
    }

    init {
        activity.getRootView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        activity.lifecycle.addObserver(this)
    }

    /**
     * Removing the observer here makes this pause the last event this instance receives.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        activity.getRootView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        activity.lifecycle.removeObserver(this)
    }
}
