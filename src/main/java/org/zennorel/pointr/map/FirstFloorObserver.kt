package org.zennorel.pointr.map

import android.os.Handler
import android.util.Log
import android.view.ScaleGestureDetector

import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue

import org.zennorel.pointr.map.UCHMapController.MapWidgetObserver

/**
 * Once the map has loaded, installs a touch listener on the map canvas that records touches and
 * handles pinch gestures. If the loaded level is index 0 and the user is not being tracked, level 1
 * of facility 1 is loaded after a short delay.
 */
internal class FirstFloorObserver(val controller: UCHMapController) : MapWidgetObserver {
    override fun onMapLoadComplete(venue: Venue?, level: Level) {
        Log.e(controller.TAG, "loadAndSetSync: onMapLoadComplete for level ${level.index}")

        // The touch listener is reinstalled on every load, replacing any earlier one on the same
        // canvas; with no canvas nothing is installed.
        controller.mapWidget.mapFragment?.mapCanvas?.let {
            val scaleGestureDetector = ScaleGestureDetector(controller.activity, controller.CustomPinchListener())
            val firstFloorTouchListener = FirstFloorTouchListener(it,
                    scaleGestureDetector, this@FirstFloorObserver)
            it.setOnTouchListener(firstFloorTouchListener)
        }
        // While tracking, the map follows the user, so the automatic switch away from level 0 is
        // skipped.
        if (controller.isTracking()) {
            return
        }

        if (level.index == 0) {
            // on level 0, switch to level 1 of facility 1
            val facility2 = venue?.facilities?.firstOrNull { it.internalIdentifier == 1 }
            // Nothing is scheduled when the venue, facility 1 or its level 1 is missing.
            facility2?.let {

                val anotherLevel = it.levels?.firstOrNull { it.index == 1 }
                anotherLevel?.let {
                    val handler = Handler()
                    // The 1000 ms delay lets level 0 finish showing first; tracking is checked
                    // again when the runnable fires.
                    handler.postDelayed(ShowFirstFloorRunnable(anotherLevel, this@FirstFloorObserver), 1000)
                }
            }
        }
    }
}
