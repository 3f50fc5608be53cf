/*
 * Hosts the canvas and routes work to it. Drawable changes become task objects, and lifecycle
 * callbacks attach and detach the location feed. Path session updates become line drawables, and
 * canvas gestures reach listeners after the tracking handler reacts. State lives in nullable
 * helpers created with the fragment, so a level and drawables can be set before any view exists
 * and are shown once it does.
 */
package com.brabevel.core.map.widget.mapview

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.brabevel.ExecutorRunner
import com.brabevel.TaskExecutor
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.widget.location.DefaultLocationSupplier
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler
import com.brabevel.core.map.widget.path.PathSessionListenerImpl
import com.brabevel.core.map.widget.path.PathUpdate
import com.brabevel.core.map.widget.path.PathUpdateListener
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * The map: one level at a time with its points, the path being followed and the user's dot.
 * Changes to the drawables are queued on [executor] and applied in order.
 */
class PTRMapFragment : Fragment(), Advertiser<PTRMapFragmentListener>, PathUpdateListener, PTRMapCanvas.GestureListener {
    /**
     * Cancelled in onDestroy, after the path session is dropped.
     */
    internal val executor = TaskExecutor("PTRMapFragment")
    private val advertiser = PTRAdvertiserImpl<PTRMapFragmentListener>()
    lateinit var mapCanvas: PTRMapCanvas
        private set
    /**
     * Null until onCreateView first builds the canvas; code that may run earlier uses this instead
     * of mapCanvas.
     */
    internal val canvasOrNull get() = if (::mapCanvas.isInitialized) mapCanvas else null
    internal var mapDrawableHandler: MapDrawableHandler? = MapDrawableHandler(this)
    internal var selectedMapDrawable: MapDrawable? = null
    internal var poiViewClashResolver: PoiViewClashResolver? = null
    /**
     * Null unless set, as the widget does when configured; while it is null, scrolls and path
     * events leave the mode alone.
     */
    internal var mapTrackingModeHandler: PTRMapTrackingModeHandler? = null
    internal var mapTrackingModeCoordinator: MapTrackingModeCoordinator? = MapTrackingModeCoordinator()
    internal var mapLocationUpdateHandler: MapLocationUpdateHandler? = MapLocationUpdateHandler(this)
    internal var mapDataHandler: MapDataHandler? = MapDataHandler(this)
    internal var mapDrawableSupplier: MapDrawableSupplier? = DefaultMapDrawableSupplier()
    private val locationSupplier = DefaultLocationSupplier()
    /**
     * Remembers a joystick request made before the view exists, so onViewCreated can replay it.
     */
    private var joystickEnabled = false
    private var pathListener: PathSessionListenerImpl? = null

    val currentLevel: Level? get() = mapDataHandler?.level
    val currentVenue: Venue? get() = currentLevel?.facility?.venue
    val currentMapTrackingMode: MapTrackingMode
        get() = mapTrackingModeCoordinator?.mapTrackingMode ?: MapTrackingMode.NO_TRACKING

    /** The session whose path the map shows and follows; setting one replaces the one before. */
    var currentPathSession: PathSession? = null
        set(value) {
            // The old session loses this fragment's listener before the new session is stored.
            pathListener?.let { listener -> field?.removeListener(listener) }
            field = value
            // A session that already has a path draws it at once under the new listener's id,
            // without waiting for its next update.
            pathListener = value?.let { session ->
                PathSessionListenerImpl(this, executor).also { session.addListener(it); session.currentPath?.let { path -> onPathUpdated(PathUpdate.PathUpdated(path), it.id) } }
            }
            // Only a new session tells the tracking handler; clearing it does not, and
            // removeCurrentPathSession covers that case.
            if (value != null) mapTrackingModeHandler?.handlePathFindingStarted()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The canvas takes any level set before the view existed.
        mapCanvas = PTRMapCanvas(inflater.context).also { it.gestureListener = this; it.level = currentLevel }
        // A new clash resolver is made for each view, bound to this canvas.
        poiViewClashResolver = PoiViewClashResolver(mapCanvas)
        return CoordinatorLayout(inflater.context).apply { addView(mapCanvas, CoordinatorLayout.LayoutParams(-1, -1)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (joystickEnabled) setJoystickEnabled(true)
        // The location listener is attached only while the view exists.
        locationSupplier.addListener(mapLocationUpdateHandler!!)
        // Drawables stored before the view existed get their views here.
        refreshAllMapDrawables()
    }

    override fun onDestroyView() {
        locationSupplier.removeListener(mapLocationUpdateHandler!!)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clearing the session detaches the listener before the executor stops taking work.
        currentPathSession = null
        executor.cancel()
        super.onDestroy()
    }

    override fun addListener(listener: PTRMapFragmentListener) = advertiser.addListener(listener)

    override fun removeListener(listener: PTRMapFragmentListener) = advertiser.removeListener(listener)

    /**
     * Hands the block to each registered listener.
     */
    fun advertise(block: (PTRMapFragmentListener) -> Unit) = advertiser.advertise { block(it) }

    internal fun onLevelSet(level: Level) {
        // Called by MapDataHandler when the level changes; without a canvas, the level waits for
        // onCreateView.
        canvasOrNull?.level = level
    }

    /**
     * Each public drawable call builds its task and invokes it at once; the matching work is in
     * MapDrawableWorks.
     */
    fun setMapDrawableViewSupplier(supplier: com.brabevel.core.map.widget.drawable.MapDrawableViewSupplier) =
        SetMapDrawableViewSupplierTask(this, supplier)()

    fun setMapDrawableEventHandler(handler: com.brabevel.core.map.widget.drawable.MapDrawableEventHandler) =
        SetMapDrawableEventHandlerTask(this, handler)()

    /**
     * By default there is no zoom to the position, and ZOOM_SCALE 2 applies when zooming is asked
     * for.
     */
    @JvmOverloads
    fun setMapTrackingMode(mode: MapTrackingMode, shouldZoomToPosition: Boolean = false, zoomScale: Float = ZOOM_SCALE) =
        SetMapTrackingModeTask(this, mode, shouldZoomToPosition, zoomScale)()

    /** Shows the debug joystick over the map, or takes it away. */
    fun setJoystickEnabled(isEnabled: Boolean) {
        joystickEnabled = isEnabled
        val canvas = canvasOrNull ?: return
        // The joystick needs both the canvas and the data handler; without a canvas, the flag
        // waits for onViewCreated.
        DebugTools(canvas, mapDataHandler ?: return).enablePinJoystick(isEnabled)
    }

    fun addMapDrawable(mapDrawable: MapDrawable) = AddMapDrawableTask(this, mapDrawable)()

    fun addMapDrawables(mapDrawables: Collection<MapDrawable>) = AddMapDrawablesTask(this, mapDrawables)()

    fun removeMapDrawable(mapDrawable: MapDrawable) = RemoveMapDrawableTask(this, mapDrawable)()

    fun removeMapDrawables(mapDrawables: Collection<MapDrawable>) = RemoveMapDrawablesTask(this, mapDrawables)()

    fun removeAllMapDrawables() = RemoveAllMapDrawablesTask(this)()

    fun refreshMapDrawable(mapDrawable: MapDrawable) = RefreshMapDrawableTask(this, mapDrawable)()

    fun refreshMapDrawables(mapDrawables: Collection<MapDrawable>) = RefreshMapDrawablesTask(this, mapDrawables)()

    fun refreshAllMapDrawables() = RefreshAllMapDrawablesTask(this)()

    fun realignMapDrawable(mapDrawable: MapDrawable) = RealignMapDrawableTask(this, mapDrawable)()

    @JvmOverloads
    fun highlightMapDrawable(mapDrawable: MapDrawable, shouldScroll: Boolean = true) =
        HighlightMapDrawableTask(this, mapDrawable, shouldScroll)()

    fun unhighlightMapDrawable(mapDrawable: MapDrawable) = UnhighlightMapDrawableAction(this, mapDrawable)()

    /** Shows again the points of the level, or empties the map for no level. */
    fun updateMapPois(level: Level?) = UpdateMapPoisAction(this, level)()

    /**
     * Centres on the point at scale 2 in a later pass of the canvas's message queue.
     */
    fun zoomTo(poi: Poi) = mapCanvas.slideToAndCenterWithScale(poi.x, poi.y, ZOOM_SCALE)

    fun zoomTo(location: Location) = mapCanvas.slideToAndCenterWithScale(location.x, location.y, ZOOM_SCALE)

    /**
     * The session is aborted first; then the setter detaches the listener, the tracking handler
     * hears of the stop, and the lines are removed on the executor after any queued path work.
     */
    fun removeCurrentPathSession() {
        currentPathSession?.abort()
        currentPathSession = null
        mapTrackingModeHandler?.handlePathFindingStopped()
        executor.execute { mapDrawableHandler?.removeAllPaths() }
    }

    /** A dialog with the first point's name and description; its buttons go to the listeners. */
    fun showPoiDetailView(poiContainer: PoiContainer) {
        // An empty container shows no dialog.
        val poi = poiContainer.poiList.firstOrNull() ?: return
        // OK reports NAVIGATE and Cancel reports DISMISS, each with the whole container.
        AlertDialog.Builder(requireContext()).setTitle(poi.name).setMessage(poi.description)
            .setPositiveButton(android.R.string.ok) { _, _ -> advertise { it.onPoiDetailViewEvent(this, PoiDetailViewEvent.NAVIGATE, poiContainer) } }
            .setNegativeButton(android.R.string.cancel) { _, _ -> advertise { it.onPoiDetailViewEvent(this, PoiDetailViewEvent.DISMISS, poiContainer) } }
            .show()
    }

    override fun onPathUpdated(update: PathUpdate, id: String) {
        // Any end of the session, whether reached, aborted or failed, removes every line, not only
        // this session's.
        when (update) {
            is PathUpdate.PathUpdated -> {
                // The path takes the listener's id, so each update replaces the line drawn under
                // that id.
                update.path.setIdentifier(id)
                execute { mapDrawableHandler?.addMapDrawable(update.path) }
            }
            is PathUpdate.DestinationReached, is PathUpdate.PathAborted, is PathUpdate.PathFailed ->
                execute { mapDrawableHandler?.removeAllPaths() }
            is PathUpdate.PathSessionStarted -> {}
        }
    }

    private fun execute(block: () -> Unit) = ExecutorRunner.execute(executor, block)

    override fun onSingleTap(event: MotionEvent) = advertise { it.onMapSingleTapped(this, event) }

    override fun onScroll(firstEvent: MotionEvent, finalEvent: MotionEvent, velocityX: Float, velocityY: Float) {
        // A drag stops following before listeners hear of it.
        mapTrackingModeHandler?.handleMapScroll()
        advertise { it.onScroll(this, firstEvent, finalEvent, velocityX, velocityY) }
    }

    override fun onZoom(scaleFactor: Float) = advertise { it.onZoom(this, scaleFactor) }

    private companion object {
        /**
         * The scale used by zoomTo and as the default tracking zoom.
         */
        const val ZOOM_SCALE = 2f
    }
}
