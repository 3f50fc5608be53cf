/*
 * Drives an indoor map widget for one venue: it creates a map-only widget, installs its own
 * drawable supplier and click handler, and listens to map, path session and position manager
 * callbacks. A view model scoped to the activity, created on the first data load or map change,
 * holds tracking mode, selected level, amenity and POI, and the controller reacts to its LiveData.
 * While tracking is on, position fixes zoom and scroll the map to the user; user scrolls, pinches
 * and manual floor picks turn tracking off. During navigation each recalculated path becomes a
 * merged list of landmark instructions that is checked for veering off and sent to the Listener.
 */
package org.zennorel.pointr.map

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.internal.PinJoystickView
import com.brabevel.core.map.widget.PTRMapWidgetConfiguration
import com.brabevel.core.map.widget.PTRMapWidgetFragment
import com.brabevel.core.map.widget.drawable.MapDrawableEventHandler
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent
import com.brabevel.core.map.widget.route.RouteHeaderView
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.pathfinding.model.PathDirectionType
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionListener
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.qozix.tileview.paths.BasicPathView
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import org.zennorel.data.Amenity
import org.zennorel.data.LandmarkInstruction
import org.zennorel.maps.R
import org.zennorel.maps.ui.components.FloorPicker
import org.zennorel.maps.ui.main.CAMPUS_ID
import org.zennorel.maps.ui.main.CONFERENCE
import org.zennorel.maps.ui.main.STAFF_RESTROOM
import org.zennorel.maps.ui.main.UCHMapsViewModel
import org.zennorel.utils.isAtPoi
import org.zennorel.utils.toPx

const val MAIN_FACILITY_ID: Int = 1
/**
 * goToOutdoorLevel switches to the level with this index when a valid outdoor fix arrives while
 * tracking.
 */
const val DEFAULT_LEVEL_TO_SHOW: Int = 1
const val ROTATE_BACK = "Turn around"
/**
 * mergedFollowLineInstructions merges only instructions whose text equals this exactly, so "Follow
 * the line to ..." texts are never merged.
 */
const val FOLLOW_LINE = "Follow the line"

class UCHMapController(
    context: Context,
    var activity: FragmentActivity?,
    fragmentManager: FragmentManager,
    var venue: Venue?,
    var useJoystick: Boolean = false
) : PTRMapFragmentListener, MapDrawableEventHandler, FloorPicker.Listener,
    PathSessionListener, UCHMapDrawableViewSupplier.Listener, PositionManager.Listener {

    val TAG = UCHMapController::class.java.simpleName
    /**
     * Set on the first onMapChanged; updatePoisOnMap and the initial zoom-to-user logic do nothing
     * until then.
     */
    private var mapLoaded: Boolean = false
    /**
     * Set by StartNavigationRunnable and cleared by StopNavigationRunnable; while true, POI taps
     * and single taps are ignored, scrolls and pinches leave tracking on, and a re-added selected
     * pin is highlighted without zooming.
     */
    var navigationStarted = false
    /**
     * Growth in walking distance over the stored baseline that counts as veering off while the
     * first instruction is RotateBack.
     */
    private val VEERED_OFF_THERSHOLD = 10.0f
    /**
     * Walking distance of the last path checked by userVeeredOff; StopNavigationRunnable puts it
     * back to the unset marker.
     */
    var veeredOffDistance = Float.MIN_VALUE
    /**
     * If the instructions before the first portal add up to at most this distance,
     * mergedFollowLineInstructions folds them into the portal instruction.
     */
    private val LIFT_PROXIMITY_THRESHOLD = 8.0f
    /**
     * Cleared by whichever of onUserPinWillAppear or onPositionManagerCalculatedLocation first
     * acts on a position, so the automatic start of tracking happens once per controller.
     */
    private var initialPosition: Boolean = true
    /**
     * Ensures onPathInitialDistanceCalculated fires once per navigation; StopNavigationRunnable
     * clears it.
     */
    var initialDistanceCalculated = false
    /**
     * Auto-scroll while tracking is skipped until more than TRACKING_INTERVAL ms have passed since
     * this time; with the initial 0 the check always passes.
     */
    var lastTouchTimestamp = 0L

    lateinit var mapWidget: PTRMapWidgetFragment
    var listener: Listener? = null
    var drawableSupplier: UCHMapDrawableViewSupplier? = null
    var viewModel: UCHMapsViewModel? = null
    /**
     * Merged instructions of the last accepted path; userVeeredOff reads this previous list before
     * it is replaced.
     */
    private var userFacingInstructions = listOf<LandmarkInstruction>()
    var selectedPoi: Poi? = null
    var backgroundScheduledThread: ScheduledExecutorService = Executors.newScheduledThreadPool(3) as ScheduledExecutorService
    /**
     * Allows one ZoomToUserRunnable at a time; while set, scrolls and pinches do not turn tracking
     * off.
     */
    private var isZooming: AtomicBoolean = AtomicBoolean(false)
    /**
     * Runs ZoomToUserRunnable off the calling thread.
     */
    private val modeCheckerThread = Executors.newCachedThreadPool()
    /**
     * Milliseconds, compared against System.currentTimeMillis differences.
     */
    private val TRACKING_INTERVAL: Int = 1000

    init {
        // The widget's own tracking handler and button are disabled, so tracking mode is driven
        // only by the view model through this controller.
        val configuration = PTRMapWidgetConfiguration.mapOnlyConfiguration().also {
            it.setMapTrackingModeHandlerEnabled(false)
            it.setMapTrackingModeButtonEnabled(false)
        }

        mapWidget = PTRMapWidgetFragment.newInstance(configuration).show(fragmentManager, R.id.mapFrame)

        // Without a map fragment none of the supplier, click handler or first floor load is set
        // up, but the position listener below is still registered.
        mapWidget.mapFragment?.let { mapFragment ->
            mapFragment.addListener(this)
            val mapDrawableViewSupplier = UCHMapDrawableViewSupplier(context, mapFragment)

            mapDrawableViewSupplier.listener = this
            mapFragment.setMapDrawableViewSupplier(mapDrawableViewSupplier)
            drawableSupplier = mapDrawableViewSupplier
            mapWidget.mapFragment?.setMapTrackingMode(MapTrackingMode.NO_TRACKING)
            mapFragment.setMapDrawableEventHandler(this)
            if (useJoystick) {
                mapFragment.setJoystickEnabled(true)
            }

            loadFirstFloor()
        }

        // unsubscribeListeners removes this registration.
        Pointr.getPointr()?.positionManager?.addListener(this)
    }

    /**
     * Only the position manager registration is removed; the listener added to the map fragment
     * stays.
     */
    fun unsubscribeListeners() {
        Pointr.getPointr()?.positionManager?.removeListener(this)
    }

    /**
     * Does nothing when venue is null.
     */
    private fun loadFirstFloor() {
        venue?.let { venue ->
            mapWidget.loadAndSetSync(venue, FirstFloorObserver(this))
        }
    }

    /**
     * Acts only on valid outdoor fixes while tracking, and only when the shown level index differs
     * from the fix's level index; the map then switches to level DEFAULT_LEVEL_TO_SHOW, not to the
     * fix's level.
     */
    fun onUserLocationUpdated(location: CalculatedLocation?) {
        location?.let { loc ->
            if (loc.type == CalculatedLocation.LocationType.OUTDOOR && loc.isValid && isTracking()) {
                if (mapWidget.mapFragment?.currentLevel?.getIndex() != loc.level?.index) {
                    Log.e(TAG, "onUserLocationUpdated: will go to outdoor level")
                    goToOutdoorLevel()
                }
            }
        }
    }

    /**
     * Creates the view model once, using the activity as lifecycle owner; does nothing without an
     * activity.
     */
    private fun checkAndSetupViewmodel() {
        if (viewModel == null) {
            activity?.let { act ->
                setupViewModel(act)
            }
        }
    }

    /**
     * Only the CAMPUS_ID venue triggers an immediate POI redraw with the current amenity filter,
     * and updatePoisOnMap still returns early before the first map change.
     */
    fun onDataLoaded(venue: Venue) {
        Log.e(TAG, "onDataLoaded: will update data for ${venue.internalIdentifier}")
        checkAndSetupViewmodel()
        viewModel?.updateData(venue)
        if (venue.internalIdentifier == CAMPUS_ID) {
            updatePoisOnMap(viewModel?.selectedAmenity?.value)
        }
    }

    /**
     * On each level change: reports the first load once, restores or drops the selected POI
     * highlight, keeps the map on the user's level while tracking, and otherwise schedules a POI
     * refresh and notifies the listener.
     */
    override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
        super.onMapChanged(mapFragment, level)
        checkAndSetupViewmodel()
        var shouldUpdatePoisOnMap = true

        if (!mapLoaded) {
            mapLoaded = true
            listener?.onMapLoaded()
            Log.e(TAG, "onMapChanged: onMapLoaded was called")
        }

        Log.e(TAG, "onMapChanged: map changed to: ${level.index}")
        val selectedPoi = selectedPoi
        selectedPoi?.let { poi ->
            poi.level?.let { poiLevel ->
                if (poiLevel.index != level.index) {
                    // The selected POI is on another level, so its highlight is removed; on its
                    // own level it is handed back to the supplier so its pin triggers
                    // onPinAddedToMap after layout.
                    unhighlightPin(poi)
                } else {
                    ///////////// Need to add selected Poi back to PoiView ///////////////
                    drawableSupplier?.setSelectedPoi(selectedPoi)
                }
            }
        }
        // While tracking with a known user level: if the map already shows that level it zooms to
        // the user, otherwise it loads the user's level and skips the POI refresh and listener
        // call for this level.
        val positionLevel = getCurrentCalculatedPosition()?.level?.index
        Log.e(TAG, "onMapChanged: position level is $positionLevel")
        positionLevel?.let {
            if (isTracking()) {
                if (mapFragment.currentLevel?.index == it) {
                    Log.e(TAG, "onMapChanged: will zoom to the user")
                    zoomToUser()
                } else {
                    // mode is tracking but to a different position. lets go back to user level
                    Log.e(TAG, "onMapChanged: to different position while mode is tracking. lets switch back to user level")
                    mapWidget.loadAndSet(getCurrentCalculatedPosition()?.level!!)
                    shouldUpdatePoisOnMap = false
                }
            }
        }
        if (shouldUpdatePoisOnMap) {
            // Handler() binds to the calling thread's Looper; the POI refresh runs 300 ms later on
            // that thread with the amenity current at that moment.
            Handler().postDelayed({
                updatePoisOnMap(viewModel?.selectedAmenity?.value)
            }, 300)

            listener?.onMapChanged(mapFragment, level)
        }
    }

    override fun onPinAddedToMap(pin: PoiView, poi: Poi) {
        // The selected POI gets the highlight back when it is on the current level. It is zoomed
        // to only when navigation has not started.
        if (mapWidget.mapFragment?.currentLevel == selectedPoi?.level && selectedPoi != null) {
            Log.e(TAG, "onPinAddedToMap: highlighting pin")
            highlightPin(selectedPoi!!, !navigationStarted)
        }
    }

    /**
     * Fires once, when the supplier builds its first POI pin.
     */
    override fun onFirstPinDrawnToMap() {
        mapWidget.mapFragment?.mapCanvas?.setBackgroundResource(R.color.map_background)
        if (useJoystick) {
            updateJoystickPosition()
        }
    }

    /**
     * Runs when the user pin view is requested. Once the map is loaded, a null or valid position
     * clears initialPosition and turns tracking on; with a null position zoomToUser only releases
     * its flag.
     */
    @Synchronized override fun onUserPinWillAppear() {
        if (initialPosition) {
            if ((getCurrentCalculatedPosition() == null ||
                    getCurrentCalculatedPosition()!!.isValid) &&
                mapLoaded) {
                initialPosition = false
                Log.e(TAG, "onUserPinWillAppear: zooming to user on first position")
                zoomToUser()
                viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.ON)
            }
        }
    }

    /**
     * For each RelativeLayout next to the map canvas whose first child is the joystick, moves it
     * to the vertical centre on the left with a bottom margin of 150 converted by toPx. The cast
     * requires that parent to be a CoordinatorLayout.
     */
    private fun updateJoystickPosition() {
        (mapWidget.mapFragment?.mapCanvas?.parent as? ViewGroup)?.children?.forEach { child ->
            val temp = child as? RelativeLayout
            val firstChild = temp?.children?.first()
            if (firstChild is PinJoystickView) {
                val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                layoutParams.bottomMargin = 150.toPx(activity as Context).toInt()
                child.layoutParams = layoutParams
            }
        }
    }

    /**
     * The view model comes from the activity's ViewModelProvider, so it is shared with other users
     * of that activity; LiveData.observe must be called on the main thread, hence runOnUiThread.
     */
    private fun setupViewModel(owner: LifecycleOwner) {
        activity?.let { act ->
            viewModel = ViewModelProvider(act).get(UCHMapsViewModel::class.java)
            act.runOnUiThread(object : Runnable {
                override fun run() {
                    viewModel?.data?.observe(owner, Observer {
                        Log.e(TAG, "venue changed to id: ${it?.internalIdentifier}")
                    })
                    // Tracking mode reaches the listener as a MapTrackingMode; the map fragment
                    // itself is kept on NO_TRACKING by this controller.
                    viewModel?.trackingMode?.observe(owner, Observer {
                        it?.let { trackingMode ->
                            listener?.onMapModeChanged(if (trackingMode == UCHMapsViewModel.TrackingMode.ON) MapTrackingMode.TRACKING else MapTrackingMode.NO_TRACKING)
                        }
                    })
                    viewModel?.selectedLevel?.observe(owner, Observer {
                        it?.let { levelIndex ->
                            levelSelected(levelIndex)
                        }
                    })
                    // Called directly because this code already runs on the UI thread.
                    SetupViewModelRunnable(act, this@UCHMapController, owner).run()
                }
            })
        }
    }

    /**
     * Replaces every drawable on the current level with its POIs that match the amenity and are
     * not staff restrooms or conference rooms. A level whose POI list is null gets an empty list,
     * so the map is just cleared.
     */
    internal fun updatePoisOnMap(amenity: Amenity?) {
        if (!mapLoaded) return
        Log.e(TAG, "updatePoisOnMap: updating...")
        mapWidget.mapFragment?.let { mapFragment ->
            Pointr.getPointr()?.poiManager?.let { poiManager ->
                mapWidget.currentLevel?.let {
                    mapFragment.removeAllMapDrawables()
                    val poisOnLevel = poiManager.getPois(it)?.poiList?.filter { poi ->
                        (amenity == null || (Amenity.getAmenityTypeForPoiType(poi.type) == amenity.type)) &&
                                !isStaffRestroomOrConference(poi)
                    } ?: ArrayList<Poi>()
                    mapFragment.addMapDrawables(poisOnLevel)
                    mapFragment.refreshAllMapDrawables()
                }
            }
        }
    }

    /**
     * True if any keyword equals CONFERENCE or the type equals STAFF_RESTROOM; such POIs are never
     * drawn.
     */
    internal fun isStaffRestroomOrConference(poi: Poi): Boolean {
        return poi.keywords.any { it == CONFERENCE } || poi.type == STAFF_RESTROOM
    }

    internal fun highlightPin(poi: Poi, zoom: Boolean = true) {
        mapWidget.mapFragment?.highlightMapDrawable(poi)
        if (zoom) {
            Log.e(TAG, "highlightPin: zooming to poi")
            mapWidget.mapFragment?.zoomTo(poi)
        }
    }

    internal fun unhighlightPin(poi: Poi) {
        mapWidget.mapFragment?.unhighlightMapDrawable(poi)
    }

    /**
     * Selection only goes to the view model; the selectedPoi observer set up in
     * SetupViewModelRunnable reacts to it.
     */
    private fun selectPin(poi: Poi?) {
        viewModel?.setSelectedPoi(poi)
    }

    /**
     * The supplier is cleared first so pins built afterwards do not get the selected-pin layout
     * callback.
     */
    private fun clearSelectedPin() {
        drawableSupplier?.setSelectedPoi(null)
        selectPin(null)
    }

    /**
     * Only POI taps select, and not during navigation; other drawable types are ignored.
     */
    override fun onMapDrawableClick(
        mapDrawable: MapDrawable,
        view: View,
        mapDrawableState: MapDrawableState
    ) {
        if (mapDrawable is Poi) {
            if (navigationStarted) {
                return
            }
            selectPin(mapDrawable)
        }
    }

    /**
     * Outside navigation, a tap on empty map clears the selection and notifies the listener.
     */
    override fun onMapSingleTapped(mapFragment: PTRMapFragment, event: MotionEvent) {
        super.onMapSingleTapped(mapFragment, event)
        if (navigationStarted) return
        clearSelectedPin()
        listener?.onMapSingleTap()
    }

    override fun onMapTrackingModeChangedTo(
        mapFragment: PTRMapFragment,
        previousTrackingMode: MapTrackingMode,
        newTrackingMode: MapTrackingMode
    ) {
        super.onMapTrackingModeChangedTo(mapFragment, previousTrackingMode, newTrackingMode)
        Log.e(
            TAG,
            "onMapTrackingModeChangedTo: Tracking mode changed from $previousTrackingMode to $newTrackingMode"
        )
    }

    /**
     * Nothing happens if the view model has no level with index DEFAULT_LEVEL_TO_SHOW; after the
     * level loads, the map zooms to the user.
     */
    private fun goToOutdoorLevel() {
        viewModel?.levels?.value?.find { it.index == DEFAULT_LEVEL_TO_SHOW }?.let { outdoorLevel ->
            Log.e(TAG, "goToOutdoorLevel: Changing level to ${outdoorLevel.index} to match outdoor")
            mapWidget.loadAndSetSync(outdoorLevel, object : MapWidgetLevelObserver {
                override fun onMapLevelLoadComplete(level: Level) {
                    zoomToUser()
                }
            })
        }
    }

    /**
     * Toggles tracking: OFF turns it on only with a valid location, ON turns it off, and a null
     * mode does nothing.
     */
    fun handleMapModeButton() {
        when (viewModel?.trackingMode?.value) {
            UCHMapsViewModel.TrackingMode.OFF -> {
                if (!isUserLocationValid()) return
                startUserTracking()
            }

            UCHMapsViewModel.TrackingMode.ON -> stopUserTracking()
            else -> {}
        }
    }

    /**
     * Sets ON without checking the position; zoomToUser skips null or invalid positions.
     */
    internal fun startUserTracking() {
        Log.e(TAG, "startUserTracking: start user tracking")
        viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.ON)
        zoomToUser()
    }

    internal fun isTracking(): Boolean {
        return viewModel?.trackingMode?.value == UCHMapsViewModel.TrackingMode.ON
    }

    private fun stopUserTracking() {
        Log.e(TAG, "stopUserTracking: stop user tracking")
        viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.OFF)
    }

    private fun getCurrentCalculatedPosition(): CalculatedLocation? {
        return Pointr.getPointr()?.positionManager?.currentCalculatedLocation
    }

    /**
     * Also calls onNoUserLocation on the listener whenever it returns false.
     */
    private fun isUserLocationValid(): Boolean {
        if (getCurrentCalculatedPosition() != null &&
                getCurrentCalculatedPosition()!!.isValid) {

            return true
        } else {
            listener?.onNoUserLocation()
        }

        return false
    }

    /**
     * The compareAndSet makes overlapping calls no-ops. A null or invalid position or a missing
     * map fragment falls through to finishedZooming; after a successful submit, the return skips
     * it, so the flag stays set until finishedZooming is called.
     */
    internal fun zoomToUser() {
        Log.e(TAG, "zoomToUser: trying to zoom to user ${hashCode()}")
        if (isZooming.compareAndSet(false, true)) {
            Log.e(TAG, "zoomToUser: will zoom to user ${hashCode()}")
            val position = getCurrentCalculatedPosition()
            position?.let { pos ->
                if (!pos.isValid) return@let
                mapWidget.mapFragment?.let { mapFragment ->
                    mapFragment.setMapTrackingMode(MapTrackingMode.NO_TRACKING)
                    Log.e(TAG, "zoomToUser: map mode is no tracking")
                    modeCheckerThread.submit(
                        ZoomToUserRunnable(
                            mapFragment,
                            pos,
                            this
                        )
                    )
                    return
                }
            }

            finishedZooming()
        }
    }

    internal fun finishedZooming() {
        Log.e(TAG, "zoomToUser: zoom finished, setting isZooming to false")
        isZooming.set(false)
    }

    /**
     * Needs a valid user location; nothing happens if the path manager returns no session or there
     * is no map fragment.
     */
    fun startNavigation(poi: Poi) {
        if (!isUserLocationValid()) return
        val poiContainer = PoiContainer(poi)
        val session = Pointr.getPointr()?.pathManager?.startPathSession(poiContainer)

        session?.let { session ->
            mapWidget.mapFragment?.let { mapFragment ->
                mapFragment.activity?.runOnUiThread(
                    StartNavigationRunnable(
                        mapFragment,
                        session,
                        this
                    )
                )
            }
        }
    }

    fun stopNavigation() {
        mapWidget.mapFragment?.let { mapFragment ->
            mapFragment.activity?.runOnUiThread {
                StopNavigationRunnable(
                    mapFragment,
                    this
                ).run()
            }
        }
    }

    /**
     * Activity.runOnUiThread runs at once when already on the UI thread and posts otherwise, so
     * onDestinationReached may fire before the stop has run.
     */
    override fun onPathSessionUpdatedState(
        pathSession: PathSession,
        sessionState: PathSessionState
    ) {
        super.onPathSessionUpdatedState(pathSession, sessionState)
        Log.e(TAG, sessionState.toString())
        if (sessionState == PathSessionState.Arrived) {
            stopNavigation()
            listener?.onDestinationReached()
        }
    }

    /**
     * Judges the new path against the previous path's instructions, since userFacingInstructions
     * is replaced only after this returns false.
     */
    private fun userVeeredOff(calculatedPath: Path): Boolean {
        if (userFacingInstructions.isNotEmpty() &&
            userFacingInstructions.first().directionType == PathDirectionType.RotateBack) {

            // Float.MIN_VALUE is the smallest positive float, not a negative one, and serves here
            // as the "not yet set" marker. A veer-off is reported only when the first instruction
            // is RotateBack and the walking distance has grown more than VEERED_OFF_THERSHOLD (10)
            // over the last reported distance. For example, with a stored 50 m, a new 55 m or
            // 39 m is ignored and a new 61 m is reported.
            if (veeredOffDistance == Float.MIN_VALUE ||
                calculatedPath.walkingDistance - veeredOffDistance > VEERED_OFF_THERSHOLD)
            {
                veeredOffDistance = calculatedPath.walkingDistance
                listener?.onUserVeeredOff()
                return true
            } else {
                return false
            }
        } else {
            // When the first instruction is not RotateBack, the baseline follows the latest
            // distance, so later growth is measured from the newest path.
            veeredOffDistance = calculatedPath.walkingDistance
            return false
        }
    }

    /**
     * For each recalculated path: sets the veer-off baseline on the first path, stops if the user
     * veered off, rebuilds the merged instructions, then reports the initial distance once and the
     * instructions and distance on every path.
     */
    override fun onPathSessionCalculatedPath(
        pathSession: PathSession,
        calculatedPath: Path
    ) {
        super.onPathSessionCalculatedPath(pathSession, calculatedPath)

        if (!initialDistanceCalculated) {
            veeredOffDistance = calculatedPath.walkingDistance
        }

        // On a veer-off, the previous instructions stay and no distances are sent for this path.
        if (userVeeredOff(calculatedPath)) return

        userFacingInstructions = populateLandmarkInstructions(calculatedPath).mergedFollowLineInstructions()
        // For example, [FOLLOW_LINE, a lift instruction whose poi is named Elevator A] makes the
        // first text "Follow the line to Elevator A".
        if (userFacingInstructions.size > 1 &&
            userFacingInstructions[0].instruction == FOLLOW_LINE &&
            userFacingInstructions[1].poi != null) {

            userFacingInstructions[0].instruction = "$FOLLOW_LINE to ${userFacingInstructions[1].poi?.name}"
        }

        if (!initialDistanceCalculated) {
            initialDistanceCalculated = true
            listener?.onPathInitialDistanceCalculated(calculatedPath.walkingDistance)
        }
        // Both callbacks receive the same list.
        listener?.onLandmarksCalculated(userFacingInstructions)
        listener?.onPathDirectionsCalculated(userFacingInstructions)
        listener?.onPathDistanceCalculated(calculatedPath.walkingDistance)
    }

    /**
     * Called by the FloorPicker and by the selectedLevel observer.
     */
    override fun levelSelected(level: Level) {
        mapWidget.loadAndSet(level)
    }

    /**
     * A manual floor pick turns tracking off.
     */
    override fun onLevelSelectedManually() {
        stopUserTracking()
    }

    /**
     * Ignores null or invalid fixes. While tracking, scrolls to the fix unless the last touch is
     * within TRACKING_INTERVAL; otherwise the first valid fix after the map loads starts tracking
     * once.
     */
    override fun onPositionManagerCalculatedLocation(location: CalculatedLocation?) {
        if (location == null || !location.isValid) return

        if (isTracking()) {
            var currentTimestamp = System.currentTimeMillis()
            mapWidget?.mapFragment?.let {
                if (currentTimestamp - lastTouchTimestamp > TRACKING_INTERVAL) {
                    it.mapCanvas?.scrollTo(
                        location.x.toDouble(),
                        location.y.toDouble(),
                        false,
                        true
                    )
                }
            }
        } else {
            if (initialPosition && mapLoaded) {
                initialPosition = false
                startUserTracking()
            }
        }
    }

    override fun onPositionManagerPositionIsFading() {

    }

    /**
     * While tracking, the map follows the user to the new level; nothing extra runs after the
     * load.
     */
    override fun onPositionManagerDetectedPositionLevelChange(level: Level) {
        if (isTracking()) {
            mapWidget.loadAndSetSync(level, object : MapWidgetLevelObserver {
                override fun onMapLevelLoadComplete(level: Level) {

                }
            })
        }
    }

    override fun onPositionManagerPositionIsLost() {

    }

    override fun onPositionManagerPositioningServiceStateChangedTo(serviceState: PositioningTypes.PositioningServiceState?) {

    }

    private fun findClosestParking(poi: Poi): Poi? {
        return viewModel?.findClosestParking(poi)
    }

    private fun findValetParking(poi: Poi): Poi? {
        return viewModel?.findValetParking(poi)
    }

    /**
     * Builds one or more instructions per direction: lift portal directions at a landmark give a
     * landmark instruction for each matching landmark, a destination at the selected POI gives
     * "Follow the line to" its name, and every other direction is converted. Returns an empty list
     * without a view model.
     */
    private fun populateLandmarkInstructions(path: Path): ArrayList<LandmarkInstruction> {
        if (viewModel == null) return ArrayList()

        val instructions = ArrayList<LandmarkInstruction>()
        val directions = path.directions
        for (i in directions.indices) {
            var landmarkDetected = false
            val currentDirection = directions[i]
            // Null for the last direction.
            val nextDirection = if (i+1 < directions.size) directions[i+1] else null

            if (currentDirection.nodeType == NodeType.Lift && (currentDirection.directionType == PathDirectionType.DownwardPortal || currentDirection.directionType == PathDirectionType.UpwardPortal)) {
                viewModel!!.landmarks.forEach { landmark ->
                    if (currentDirection.location.isAtPoi(landmark)) {
                        landmarkDetected = true
                        val instruction = createLandmarkMessage(currentDirection, landmark, nextDirection)
                        var distanceToFinish = getDistanceToFinish(directions, currentDirection)
                        // For a portal landmark that is not the last direction, adds 60 for each
                        // level crossed beyond the first, e.g. level 1 to level 4 adds 120. Both
                        // directions must carry a level.
                        if (i < path.directions.size - 1 && landmark.isPortal) {
                            val currentVenueLevel = path.directions[i].location.level!!.index
                            val nextVenueLevel = path.directions[i+1].location.level!!.index
                            val levelsTraveled = Math.abs(nextVenueLevel-currentVenueLevel)
                            if (levelsTraveled > 1) {
                                distanceToFinish += 60f * (levelsTraveled - 1)
                            }
                        }
                        instruction.distanceToFinish = distanceToFinish
                        instruction.poi = landmark
                        instructions.add(instruction)
                    }
                }
            }
            if (currentDirection.directionType == PathDirectionType.Destination) {
                val poi = selectedPoi
                if (poi != null && currentDirection.location.isAtPoi(poi)) {
                    landmarkDetected = true
                    val instruction = LandmarkInstruction(
                        "$FOLLOW_LINE to ${poi.name}",
                        currentDirection.distanceInMeters,
                        currentDirection.directionType
                    )
                    instruction.distanceToFinish = getDistanceToFinish(directions, currentDirection)
                    instruction.poi = poi
                    instructions.add(instruction)
                }
            }

            // Directions matched to neither case are converted with turns rewritten as
            // FOLLOW_LINE.
            if (!landmarkDetected) {
                instructions.add(convertDirectionToInstruction(currentDirection, directions, true))
            }
        }
        return instructions
    }

    /**
     * Sums distanceInMeters of the directions after the last one equal to currentDirection,
     * excluding its own. For distances 5, 10, 7 with the first as current, the result is 17; for
     * the last direction it is 0.
     */
    private fun getDistanceToFinish(directions: List<PathDirection>, currentDirection: PathDirection): Float {
        val subList = directions.takeLastWhile { it != currentDirection }
        return subList.fold(0f) { acc, pathDirection -> acc + pathDirection.distanceInMeters }
    }

    /**
     * Called only for lift portal directions, so only the portal branches run from here. The text
     * after the last "to" is cut off and replaced with "floor" plus the next level index: "Take
     * lift to 3" with landmark Elevator A becomes "Take Elevator A to floor 4" when the next level
     * index is 4, and index 0 is shown as LL.
     */
    private fun createLandmarkMessage(direction: PathDirection, landmark: Poi, nextDirection: PathDirection?): LandmarkInstruction {
        val directionType = direction.directionType
        when (directionType) {
            PathDirectionType.TurnLeft, PathDirectionType.TurnRight -> return LandmarkInstruction(FOLLOW_LINE, direction.distanceInMeters, direction.directionType)
            PathDirectionType.DownwardPortal -> {
                var directionMessage = direction.message
                val landmarkName = landmark.name
                directionMessage = directionMessage.replace("lift", "$landmarkName")
                val endOfInstructionBase = directionMessage.lastIndexOf("to") + 3
                val directionLevel = directionMessage.substring(endOfInstructionBase)
                val baseInstruction = directionMessage.substring(0, directionMessage.length - (directionLevel.length + 1))

                // grabbing ground floor level, because it has a string label instead of int.
                val nextLevelIndex = nextDirection?.location?.level?.index
                val levelName = if (nextLevelIndex == 0) "LL" else nextLevelIndex.toString()
                return LandmarkInstruction("$baseInstruction floor $levelName", direction.distanceInMeters, direction.directionType)
            }
            PathDirectionType.UpwardPortal -> {
                var directionMessage = direction.message
                val landmarkName = landmark.name
                directionMessage = directionMessage.replace("lift", "$landmarkName")
                val endOfInstructionBase = directionMessage.lastIndexOf("to") + 3
                val directionLevel = directionMessage.substring(endOfInstructionBase)
                val baseInstruction = directionMessage.substring(0, directionMessage.length - (directionLevel.length + 1))

                // grabbing ground floor level, because it has a string label instead of int.
                val nextLevelIndex = nextDirection?.location?.level?.index
                val levelName = if (nextLevelIndex == 0) "LL" else nextLevelIndex.toString()
                return LandmarkInstruction("$baseInstruction floor $levelName", direction.distanceInMeters, direction.directionType)
            }
            else -> {
                return LandmarkInstruction(FOLLOW_LINE, direction.distanceInMeters, direction.directionType)
            }
        }
    }

    /**
     * Has no poi, so mergedFollowLineInstructions can merge it.
     */
    private fun createFollowLineInstruction(distance: Float): LandmarkInstruction {

        return LandmarkInstruction(FOLLOW_LINE, distance)
    }

    /**
     * Turns become FOLLOW_LINE with their type and distance to finish; rotations and slight turns
     * become a plain FOLLOW_LINE with distance; RotateBack gets the fixed text; other directions
     * keep their message with "lift" replaced by "elevator".
     */
    private fun convertDirectionToInstruction(direction: PathDirection?, directions: List<PathDirection>, convertTurnInstructions: Boolean = false): LandmarkInstruction {
        // a null direction falls back to a plain follow-the-line instruction
        direction?.let { dir ->
            if (convertTurnInstructions && (dir.directionType == PathDirectionType.TurnRight || dir.directionType == PathDirectionType.TurnLeft)) {
                val instruction = LandmarkInstruction(FOLLOW_LINE, direction.distanceInMeters, direction.directionType)
                instruction.distanceToFinish = getDistanceToFinish(directions, direction)
                return instruction
            }
            when (dir.directionType) {
                PathDirectionType.RotateLeft, PathDirectionType.RotateRight, PathDirectionType.TurnSlightlyLeft, PathDirectionType.TurnSlightlyRight -> {
                    return createFollowLineInstruction(dir.distanceInMeters)
                }

                PathDirectionType.RotateBack -> {
                    return LandmarkInstruction(ROTATE_BACK, directionType = dir.directionType)
                }

                else -> {
                    var directionMessage = dir.message
                    directionMessage = directionMessage.replace("lift", "elevator")
                    val instruction =
                        LandmarkInstruction(directionMessage, dir.distanceInMeters, dir.directionType)
                    instruction.distanceToFinish = getDistanceToFinish(directions, dir)
                    return instruction
                }
            }
        }

        return createFollowLineInstruction(0f)
    }

    /**
     * Collapses each run of plain FOLLOW_LINE instructions without a poi into one with their
     * summed distance, dropping their type and distance to finish: [FL 5, FL 3, lift, FL 4]
     * becomes [FL 8, lift, FL 4]. If the part before the first portal totals at most
     * LIFT_PROXIMITY_THRESHOLD, it is removed and its distance added to the new first instruction,
     * so [FL 6, lift] becomes [lift with distance plus 6].
     */
    private fun ArrayList<LandmarkInstruction>.mergedFollowLineInstructions(): List<LandmarkInstruction> {
        var fli = false
        var dist = 0f
        val updated = ArrayList<LandmarkInstruction>()
        for (i in indices) {
            val instruction = get(i)
            if (instruction.instruction == FOLLOW_LINE && instruction.poi == null) {
                if (!fli) {
                    fli = true
                    dist = 0f
                }

                dist += instruction.distance
            } else {
                if (fli) {
                    fli = false
                    updated.add(createFollowLineInstruction(dist))
                }
                updated.add(instruction)
            }
        }
        if (fli) updated.add(createFollowLineInstruction(dist))

        val lastLiftInPath = getDistanceToLandmark(updated)
        if (lastLiftInPath.first && lastLiftInPath.third <= LIFT_PROXIMITY_THRESHOLD) {
            updated.removeAll(lastLiftInPath.second)
            updated.first().distance += lastLiftInPath.third
        }
        return updated
    }

    /**
     * Returns whether a portal (up, down or same-level) exists, the instructions before the first
     * one, and their summed distance; without a portal it returns false with all instructions and
     * their total.
     */
    private fun getDistanceToLandmark(instructions: List<LandmarkInstruction>): Triple<Boolean, List<LandmarkInstruction>, Float> {
        val instructionsToLandmark = ArrayList<LandmarkInstruction>()
        var totalDistance = 0f
        for (instruction in instructions) {
            if (instruction.directionType == PathDirectionType.UpwardPortal || instruction.directionType == PathDirectionType.DownwardPortal || instruction.directionType == PathDirectionType.SameLevelPortal) {
                return Triple(true, instructionsToLandmark, totalDistance)
            }

            totalDistance += instruction.distance
            instructionsToLandmark.add(instruction)
        }

        return Triple(false, instructionsToLandmark, totalDistance)
    }

    /**
     * A pinch turns tracking off unless a programmatic zoom is running or navigation has started.
     */
    inner class CustomPinchListener(): ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            Log.e(TAG, "CustomPinchListener: map was pinched")
            if (!isZooming.get() && !navigationStarted) {
                stopUserTracking()
            }
            return true
        }
    }

    /**
     * The one-shot listener is added before loadAndSet starts, reports the first
     * onAllLevelPoisLoaded with the current level, then removes itself. The map fragment must
     * exist, and a current level must be set when the callback fires.
     */
    fun PTRMapWidgetFragment.loadAndSetSync(
        venue: Venue,
        observer: MapWidgetObserver
    ) {
        this.mapFragment!!.addListener(object : PTRMapFragmentListener {
            override fun onAllLevelPoisLoaded(venue: Venue) {
                observer.onMapLoadComplete(venue, this@loadAndSetSync.currentLevel!!)
                mapFragment?.removeListener(this)
            }
        })
        this.loadAndSet(venue)
    }

    /**
     * Same as the venue variant but for one level; the venue passed to the callback is ignored.
     */
    fun PTRMapWidgetFragment.loadAndSetSync(
        level: Level,
        observer: MapWidgetLevelObserver
    ) {
        this.mapFragment!!.addListener(object : PTRMapFragmentListener {
            override fun onAllLevelPoisLoaded(venue: Venue) {
                observer.onMapLevelLoadComplete(this@loadAndSetSync.currentLevel!!)
                mapFragment?.removeListener(this)
            }
        })
        this.loadAndSet(level)
    }

    /**
     * A user scroll turns tracking off unless a programmatic zoom is running or navigation has
     * started.
     */
    override fun onScroll(mapFragment: PTRMapFragment, firstEvent: MotionEvent, finalEvent: MotionEvent, velocityX: Float, velocityY: Float) {
        super.onScroll(mapFragment, firstEvent, finalEvent, velocityX, velocityY)
        if (!isZooming.get() && !navigationStarted) {
            stopUserTracking()
            Log.e(TAG, "onScroll was called")
        }
    }

    override fun onZoom(mapFragment: PTRMapFragment, scaleFactor: Float) {
        super.onZoom(mapFragment, scaleFactor)

    }

    override fun onPoiDetailViewEvent(
        mapFragment: PTRMapFragment,
        event: PoiDetailViewEvent,
        view: PoiContainer?
    ) {
        super.onPoiDetailViewEvent(mapFragment, event, view)
    }

    override fun onRouteHeaderViewEvent(
        mapFragment: PTRMapFragment,
        event: RouteHeaderView.Event,
        view: RouteHeaderView
    ) {
        super.onRouteHeaderViewEvent(mapFragment, event, view)
    }

    override fun onMapLineDrawableClick(
        lineMapDrawable: LineMapDrawable,
        path: BasicPathView.CustomDrawablePath
    ) {

    }

    override fun onMapRegionDrawableClick(mapDrawable: MapDrawable, view: View) {

    }

    interface MapWidgetObserver {
        fun onMapLoadComplete(venue: Venue?, level: Level)
    }

    interface MapWidgetLevelObserver {
        fun onMapLevelLoadComplete(level: Level)
    }

    /**
     * Receives controller events; onLandmarksCalculated and onPathDirectionsCalculated get the
     * same list.
     */
    interface Listener {
        fun onMapChanged(mapFragment: PTRMapFragment, level: Level)
        fun onMapModeChanged(mode: MapTrackingMode)
        fun onDestinationReached()
        fun onDestinationNotFound()
        fun onMapSingleTap()
        fun onNoUserLocation()
        fun onMapLoaded()
        fun onNavigationStopped()
        fun onNavigationStarted(pathSession: PathSession)
        fun onUserVeeredOff()
        fun onLandmarksCalculated(landmarksBetweenDirections: List<LandmarkInstruction>)
        fun onPathDirectionsCalculated(instructions: List<LandmarkInstruction>)
        fun onPathInitialDistanceCalculated(initialDistance: Float)
        fun onPathDistanceCalculated(distance: Float)
    }

}
