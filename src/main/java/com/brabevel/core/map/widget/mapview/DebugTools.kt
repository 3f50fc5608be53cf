/*
 * Adds or removes debug controls, a pin joystick and a small "B" button, in the map canvas's
 * parent view. The canvas is held weakly, and a call made before the canvas is attached is
 * deferred and replayed on attachment.
 */
package com.brabevel.core.map.widget.mapview

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.brabevel.core.map.ui.internal.PinControlView
import com.brabevel.core.map.util.UnitUtil
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference

internal class DebugTools(map: PTRMapCanvas, private val mapDataHandler: MapDataHandler) {

    /**
     * Weak, so these tools do not keep the canvas alive; once it is collected, calls only log and
     * return.
     */
    private val map: WeakReference<PTRMapCanvas> = WeakReference(map)
    private var pinControlView: PinControlView? = null
    private var beaconSelector: Button? = null

    fun enablePinJoystick(isEnabled: Boolean) {
        val mapCanvas: PTRMapCanvas? = map.get()
        if (mapCanvas == null) {
            Plog.v("MapView is null. Cant change joystick state!")
            return
        }

        if (!mapCanvas.isAttachedToWindow) {
            // Replays the same call once the canvas is attached, then removes the listener so it
            // fires only once.
            mapCanvas.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    enablePinJoystick(isEnabled)
                    mapCanvas.removeOnAttachStateChangeListener(this)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
            return
        }

        // Requires the parent to be a ViewGroup; the added views become its siblings of the
        // canvas.
        val parent = mapCanvas.parent as ViewGroup

        if (isEnabled) {
            // Each enabling call creates and adds fresh views and overwrites the stored
            // references.
            pinControlView = PinControlView(mapCanvas.context).apply {
                layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                setMapDataHandler(mapDataHandler)
                parent.addView(this)
            }

            beaconSelector = Button(mapCanvas.context).apply {
                text = "B"
                setOnClickListener { Plog.v("Beacon selector clicked on $mapCanvas") }

                parent.addView(this, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    rightMargin = UnitUtil.convertPixelsToDp(10f, mapCanvas.context).toInt()
                    bottomMargin = UnitUtil.convertPixelsToDp(10f, mapCanvas.context).toInt()
                })
            }

        } else {
            // Only the most recently created views are removed, and the fields keep pointing at
            // them.
            pinControlView?.let { parent.removeView(it) }
            beaconSelector?.let { parent.removeView(it) }
        }
    }
}
