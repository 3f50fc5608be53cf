/*
 * Keeps stored drawables apart from their views. The stores change on the caller's thread, each
 * view change runs on the main thread through onMain, and every redraw goes through show, which
 * first hides the old view. Highlight marks live in a set and are read when a view is built.
 */
package com.brabevel.core.map.widget.mapview

import android.os.Handler
import android.os.Looper
import android.view.View
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.widget.drawable.MapDrawableEventHandler
import com.brabevel.core.map.widget.drawable.MapDrawableViewSupplier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask

/**
 * The drawables on the map and the views that show them, by identifier. Called on the fragment's
 * executor; the views are made and placed on the main thread, which the caller waits for.
 */
internal class MapDrawableHandler(private val fragment: PTRMapFragment) {
    /**
     * Volatile because the executor sets them, while the main thread reads them in show and in
     * click listeners.
     */
    @Volatile
    var viewSupplier: MapDrawableViewSupplier? = null
    @Volatile
    var eventHandler: MapDrawableEventHandler? = null
    private val drawables = ConcurrentHashMap<String, MapDrawable>()
    /**
     * Holds identifiers, not drawables; a mark may be added before its drawable is stored, and it
     * applies once the drawable is.
     */
    private val highlighted = ConcurrentHashMap.newKeySet<String>()
    /**
     * Holds point views only; lines live in the canvas path view under the same identifier.
     */
    val mapDrawableMap = ConcurrentHashMap<String, View>()

    /** Adds the drawable, or shows it anew where one with its identifier is on the map. */
    fun addMapDrawable(mapDrawable: MapDrawable) {
        val id = mapDrawable.identifier ?: return
        drawables[id] = mapDrawable
        onMain { show(id, mapDrawable) }
    }

    fun removeMapDrawable(mapDrawable: MapDrawable) {
        val id = mapDrawable.identifier ?: return
        drawables.remove(id)
        highlighted.remove(id)
        onMain { hide(id) }
    }

    /**
     * ConcurrentHashMap iterators allow removal during the loop, so each stored drawable is
     * removed in turn.
     */
    fun removeAllDrawables() = drawables.values.forEach { removeMapDrawable(it) }

    fun removeAllPaths() = drawables.values.filterIsInstance<LineMapDrawable>().forEach { removeMapDrawable(it) }

    fun hideUserPosition() {
        drawables[MapLocationUpdateHandler.USER_PIN_KEY]?.let { removeMapDrawable(it) }
    }

    fun highlightMapDrawable(mapDrawable: MapDrawable) {
        mapDrawable.identifier?.let { highlighted.add(it) }
        refreshMapDrawable(mapDrawable)
    }

    fun unhighlightMapDrawable(mapDrawable: MapDrawable) {
        mapDrawable.identifier?.let { highlighted.remove(it) }
        refreshMapDrawable(mapDrawable)
    }

    /**
     * A line is redrawn only if it is already stored, and a point only if it has a view. A point
     * stored while there was no canvas or supplier therefore waits for refreshAllMapDrawables.
     */
    fun refreshMapDrawable(mapDrawable: MapDrawable) {
        val id = mapDrawable.identifier ?: return
        if (mapDrawable is LineMapDrawable) {
            if (drawables.containsKey(id)) {
                drawables[id] = mapDrawable
                onMain { show(id, mapDrawable) }
            }
            return
        }
        mapDrawableMap[id]?.let { doRefreshMapDrawable(mapDrawable, it) }
    }

    fun doRefreshMapDrawable(mapDrawable: MapDrawable, view: View) {
        val id = mapDrawable.identifier ?: return
        drawables[id] = mapDrawable
        onMain { show(id, mapDrawable) }
    }

    fun refreshAllMapDrawables() = onMain { drawables.forEach { (id, drawable) -> show(id, drawable) } }

    private fun show(id: String, mapDrawable: MapDrawable) {
        // Hiding first makes a second show of the same identifier replace the view instead of
        // adding another; with no canvas or supplier, the drawable stays stored but unseen.
        hide(id)
        val canvas = fragment.canvasOrNull ?: return
        val supplier = viewSupplier ?: return
        val state = if (id in highlighted) MapDrawableState.HIGHLIGHTED else MapDrawableState.NORMAL
        if (mapDrawable is LineMapDrawable) {
            supplier.lineViewForMapDrawable(mapDrawable, state)?.let { canvas.pathView.addPath(id, it) }
            return
        }
        val view = supplier.viewForMapDrawable(mapDrawable, state) ?: return
        // The listener keeps the state of this build and reads eventHandler at click time.
        view.setOnClickListener { eventHandler?.onMapDrawableClick(mapDrawable, it, state) }
        val poiView = view as? PoiView
        // Map fractions become unscaled pixels, so x 0.5 gives 500; views that are not PoiView get
        // anchors of -0.5.
        canvas.markerLayout.addMarker(view, canvas.coordinateTranslater.translateX(mapDrawable.x),
            canvas.coordinateTranslater.translateY(mapDrawable.y), poiView?.anchorX ?: -0.5f, poiView?.anchorY ?: -0.5f)
        // Elevation 1 draws the user pin above sibling markers at elevation 0.
        if (id == MapLocationUpdateHandler.USER_PIN_KEY) view.elevation = 1f
        mapDrawableMap[id] = view
    }

    private fun hide(id: String) {
        mapDrawableMap.remove(id)?.let { fragment.canvasOrNull?.markerLayout?.removeView(it) }
        fragment.canvasOrNull?.pathView?.removePath(id)
    }

    /**
     * Off the main thread, the block is posted and get() waits until it has run, so the next
     * executor step sees the change; an error thrown in the block comes back wrapped in
     * ExecutionException.
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        val task = FutureTask(block)
        Handler(Looper.getMainLooper()).post(task)
        task.get()
    }
}
