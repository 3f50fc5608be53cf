/*
 * Floating action button that shows one icon per map tracking mode and reports state changes and
 * clicks to its listeners. Assigning state notifies listeners with the old and new value, then
 * posts an icon refresh. Built-in icons are loaded for every mode at construction, and callers can
 * replace the icon for any mode.
 */
package com.brabevel.core.map.widget.maptrackingmode

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import com.brabevel.core.R
import com.brabevel.core.map.ui.PTRFloatingActionButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.orElse
import kotlin.annotation.AnnotationRetention

/**
 * Shows state and allows user to change map tracking mode.
 */
class PTRMapTrackingModeButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0) : PTRFloatingActionButton<PTRMapTrackingModeButton.Listener>(context, attributeSet, defAttrStyle) {

    /**
     * Map tracking modes the button can show.
     */
    @IntDef(LOCATION_UNAVAILABLE, NO_TRACKING, LOCATION_TRACKING, LOCATION_TRACKING_WITH_ROTATION, PATH_TRACKING)
    @Retention(AnnotationRetention.SOURCE)
    annotation class State

    /**
     * Keyed by the State constants; init fills all five, so a lookup for any value from 0 to 4
     * finds an icon.
     */
    private val drawableForStateMap: MutableMap<Int, Drawable> = ArrayMap()

    /**
     * Defines button's state.
     */
    @State
    var state: Int = 0
        set(value) {
            val previousState = field
            field = value
            // Listeners are notified even when the value is unchanged; setting 2 while already in
            // 2 reports (2, 2).
            advertise { it.onMapTrackingModeButtonStateChanged(this, previousState, value) }

            updateUi()
        }

    init {
        size = 0

        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_red))
        // Must run before updateUi, whose posted lookup uses !! on this map.
        populateImagesForStates()
        updateUi()

        setOnClickListener { advertise { it.onClick() } }
    }

    fun setDrawableForState(@State state: Int, @DrawableRes drawableRes: Int) {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        // A missing resource only logs, leaving the icon already stored for that state in place.
        drawable?.let { setDrawableForState(state, it) }
                .orElse { Plog.v("Drawable for resource $drawableRes couldn't be found") }
    }

    fun setDrawableForState(@State state: Int, drawable: Drawable) {
        drawableForStateMap[state] = drawable
        // Refreshes only when the replaced icon is the one currently on screen.
        if (this.state == state) updateUi()
    }

    private fun populateImagesForStates() {
        drawableForStateMap[LOCATION_UNAVAILABLE] = ContextCompat.getDrawable(context, R.drawable.ic_tracking_mode_not_available)!!
        drawableForStateMap[NO_TRACKING] = ContextCompat.getDrawable(context, R.drawable.ic_tracking_mode_no_tracking)!!
        drawableForStateMap[LOCATION_TRACKING] = ContextCompat.getDrawable(context, R.drawable.ic_tracking_mode_location_tracking)!!
        drawableForStateMap[LOCATION_TRACKING_WITH_ROTATION] = ContextCompat.getDrawable(context, R.drawable.ic_tracking_mode_rotational_tracking)!!
        drawableForStateMap[PATH_TRACKING] = ContextCompat.getDrawable(context, R.drawable.ic_tracking_mode_path_tracking)!!
    }

    private fun updateUi() {
        // Posted to the view's queue, so the icon reflects state when the runnable runs, not when
        // updateUi was called.
        post {
            // Throws for a state with no icon, such as 7, because the IntDef check has source
            // retention and is not enforced at runtime.
            setImageDrawable(drawableForStateMap[state]!!)

            // A visible button is hidden and shown again to redisplay it with the new icon.
            if (visibility == View.VISIBLE) {
                hide()
                show()
            }
        }
    }

    companion object {
        const val LOCATION_UNAVAILABLE = 0
        const val NO_TRACKING = 1
        const val LOCATION_TRACKING = 2
        const val LOCATION_TRACKING_WITH_ROTATION = 3
        const val PATH_TRACKING = 4
    }

    /**
     * Listens state changes.
     */
    interface Listener {
        /**
         * Empty default bodies let implementers override only the callbacks they need.
         */
        fun onMapTrackingModeButtonStateChanged(button: PTRMapTrackingModeButton, previousState: Int, newState: Int) {}
        fun onClick() {}
    }
}
