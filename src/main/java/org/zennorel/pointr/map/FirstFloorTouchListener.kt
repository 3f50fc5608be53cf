package org.zennorel.pointr.map

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.brabevel.core.map.widget.mapview.PTRMapCanvas

/**
 * Records the time of the last touch and forwards touches to the map canvas and the pinch detector.
 */
internal class FirstFloorTouchListener(private val mapCanvas: PTRMapCanvas,
                                       private val scaleDetector: ScaleGestureDetector,
                                       private val outer: FirstFloorObserver) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // Every touch is stamped, even one the canvas or pinch detector ignores.
        outer.controller.lastTouchTimestamp = System.currentTimeMillis()
        // The canvas still gets the event because replacing its touch listener would otherwise
        // stop normal map panning.
        mapCanvas.onTouchEvent(event)
        // Only the pinch detector's result is returned to the view.
        return scaleDetector.onTouchEvent(event)
    }
}
