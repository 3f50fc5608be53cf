/*
 * Feeds every touch to a GestureDetector and returns its answer. onDown returns true so that the
 * detector keeps receiving the gesture's later events.
 */
package com.zennorel.mobile.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Reports a horizontal fling on a view: +1 for a swipe to the left (the next item), -1 for a swipe
 * to the right (the previous one).
 */
class SwipeGestureListener(context: Context, private val onSwipe: (direction: Int) -> Unit) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A null first event makes dx 0, so no swipe is reported. Example: start x 300, end x
            // 150 gives dx -150, which is past 100 and so calls onSwipe(1).
            val dx = e2.x - (e1?.x ?: e2.x)
            if (abs(dx) < MIN_DISTANCE || abs(dx) < abs(e2.y - (e1?.y ?: e2.y))) return false
            onSwipe(if (dx < 0) 1 else -1)
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    private companion object {
        const val MIN_DISTANCE = 100
    }
}
