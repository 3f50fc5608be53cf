/*
 * Wraps a PTRMapFragment in a container fragment and, per its configuration, attaches a
 * tracking-mode handler and a toggle button. The inner map exists from construction, so loadAndSet
 * can feed it a level or venue before show. onViewCreated then nests the map in a frame with a
 * generated id and lays the button over its bottom end corner. Use newInstance to pass a
 * configuration; the plain constructor keeps the map-only default.
 */
package com.brabevel.core.map.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeButton
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler
import com.brabevel.core.map.widget.mapview.PTRMapFragment

/**
 * The map widget: the map fragment, made at once so that it can be set up before it shows, and
 * the tracking-mode button when the configuration asks for it.
 */
class PTRMapWidgetFragment : Fragment() {
    private var configuration = PTRMapWidgetConfiguration.mapOnlyConfiguration()
    var mapFragment: PTRMapFragment? = PTRMapFragment()
        private set

    val currentLevel: Level? get() = mapFragment?.currentLevel

    fun show(fragmentManager: FragmentManager, @IdRes containerViewId: Int): PTRMapWidgetFragment {
        fragmentManager.beginTransaction().replace(containerViewId, this).commit()
        return this
    }

    fun loadAndSet(level: Level) {
        mapFragment?.mapDataHandler?.set(level)
    }

    fun loadAndSet(venue: Venue) {
        mapFragment?.mapDataHandler?.set(venue)
    }

    /**
     * The frame gets a fresh id because the child transaction in onViewCreated places the map by
     * that id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val map = mapFragment ?: return
        // The handler is attached before the map is committed, so it is in place when the map's
        // view is created.
        if (configuration.isMapTrackingModeHandlerEnabled) map.mapTrackingModeHandler = PTRMapTrackingModeHandler(map)
        // commitNow creates the map's view right away, so the button added after it lies over the
        // map.
        childFragmentManager.beginTransaction().replace(view.id, map).commitNow()
        if (configuration.isMapTrackingModeButtonEnabled) {
            val button = PTRMapTrackingModeButton(view.context)
            button.addListener(object : PTRMapTrackingModeButton.Listener {
                override fun onClick() {
                    // The button follows the toggle, not the map: from TRACKING it turns following
                    // off without zoom; from any other mode it turns following on and zooms to the
                    // position.
                    val following = map.currentMapTrackingMode == MapTrackingMode.TRACKING
                    map.setMapTrackingMode(if (following) MapTrackingMode.NO_TRACKING else MapTrackingMode.TRACKING, !following)
                    button.state = if (following) PTRMapTrackingModeButton.NO_TRACKING else PTRMapTrackingModeButton.LOCATION_TRACKING
                }
            })
            button.state = PTRMapTrackingModeButton.NO_TRACKING
            (view as ViewGroup).addView(button, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: PTRMapWidgetConfiguration) = PTRMapWidgetFragment().also { it.configuration = configuration }
    }
}
