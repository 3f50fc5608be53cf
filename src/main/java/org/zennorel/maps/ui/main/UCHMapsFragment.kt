/*
 * Hosts the wayfinding map screen. It wires a search view, a suggestion list, an amenities bar, a
 * floor picker and a bottom sheet to an activity-scoped UCHMapsViewModel, and to two controllers:
 * UCHMapController for the indoor map and UCHOutdoorController. User input and controller
 * callbacks mostly become view model setters, and the LiveData observers registered in
 * setupViewModel redraw the widgets, so most UI changes pass through the view model rather than
 * through direct calls. The map state moves from INITIALIZING to LOADING, and reaches READY when
 * the map controller reports the map loaded; only at READY are the launch arguments applied to
 * select a pin. Controller callbacks mostly wrap their view work in runOnUiThread, and route
 * events are logged through the arguments' sendToLog.
 */
package org.zennorel.maps.ui.main

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import org.zennorel.maps.R
import org.zennorel.data.IWayfindingArguments
import org.zennorel.data.LandmarkInstruction
import org.zennorel.data.LoggingEventNames
import org.zennorel.data.LoggingProperties
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.ui.adapters.AmenitiesAdapter
import org.zennorel.maps.ui.adapters.SearchAdapter
import org.zennorel.maps.ui.components.AppointmentPopup
import org.zennorel.maps.ui.components.FeedbackView
import org.zennorel.maps.ui.components.FloorPicker
import org.zennorel.maps.ui.components.MapSearchView
import org.zennorel.maps.ui.components.MapsBottomSheet
import org.zennorel.maps.ui.components.NavigationProgressView
import org.zennorel.maps.ui.misc.AmenitiesPickerDecorator
import org.zennorel.maps.ui.misc.DefaultItemDecorator
import org.zennorel.outdoor.UCHOutdoorController
import org.zennorel.pointr.map.UCHMapController
import org.zennorel.pointr.utils.PointrDataManager
import org.zennorel.utils.KeyboardEventListener
import org.zennorel.utils.PathInfo
import org.zennorel.utils.information
import org.zennorel.utils.isOutside

/**
 * ARGS holds the IWayfindingArguments. checkArguments and logParameters cast it without a null
 * check, so a fragment not created through newInstance throws there.
 */
private const val ARGS = "args"

/**
 * Notification channel id; createNotificationChannel registers it, and onTriggerNotification posts
 * on it.
 */
private const val CHANNEL_ID = "org.zennorel.wayfinding"

/**
 * Bundle key for the flag that shows the debug position text; it also subscribes to position
 * updates from onResume until onPause.
 */
private const val LOG_POSITION_INFORMATION = "logPositionInformation"

/**
 * Shared id for posted notifications; TriggerNotificationRunnable uses it too, so a post from
 * either place replaces the previous one.
 */
internal const val NOTIFICATION_ID = 876

/**
 * Bundle key for the flag passed to UCHMapController's constructor; a missing value reads as
 * false.
 */
private const val USE_JOYSTICK = "useJoystick"

private const val VIBRATION_DURATION = 500L

class UCHMapsFragment : Fragment(), UCHMapController.Listener, MapsBottomSheet.Listener, MapSearchView.Listener,
                        AppointmentPopup.Listener, SearchAdapter.Listener, PointrDataManager.Listener,
                        FeedbackView.Listener, PositionManager.Listener
{

    private val TAG = UCHMapsFragment::class.simpleName

    // Obtained from the activity's ViewModelProvider, so it outlives the fragment's view and keeps
    // its LiveData values when the view is recreated.
    private lateinit var viewModel: UCHMapsViewModel

    // Internal because ViewModeRunnable sets its visibility directly.
    internal lateinit var floorPicker: FloorPicker

    private lateinit var searchView: MapSearchView
    // Internal because ViewModeRunnable reads these views to change the margin and alpha.
    internal lateinit var searchSuggestions: RecyclerView
    internal lateinit var amenitiesPickerView: RecyclerView

    private lateinit var searchAdapter: SearchAdapter
    private lateinit var amenitiesAdapter: AmenitiesAdapter

    private lateinit var bottomSheet: MapsBottomSheet

    // Non-null while a valet dialog is open. showValetParkingPopup returns early while it is set,
    // and a dismiss listener or the OK handler clears it.
    var valetParkingDialog: AlertDialog? = null
    // Non-null while the off-route dialog is open; onUserVeeredOff shows no second dialog until
    // dismissal clears it.
    var veeredDialog: AlertDialog? = null

    // Created in onViewCreated and null before that, so every caller uses safe calls; internal so
    // the navigation actions and runnables can reach it.
    internal var mapController: UCHMapController? = null
    internal var outdoorController: UCHOutdoorController? = null

    // Source of isInsideVenue for the mode button and for navigation choices; the mode button does
    // nothing while it is null.
    private var dataManager: PointrDataManager? = null

    // Set by showPoiLoadingView and cleared when results arrive; the delayed check reads it so the
    // spinner stays hidden for results that arrive in time.
    var shouldShowPoiLoad: Boolean = false

    // Route start point, destination and start time in seconds, recorded when indoor navigation
    // starts. It feeds the log coordinates and the route duration, and is cleared after feedback
    // is submitted.
    var pathInfo: PathInfo? = null

    companion object {
        /**
         * bundleOf accepts only Bundle-storable types such as Parcelable or Serializable, and
         * throws IllegalArgumentException for any other type, so IWayfindingArguments must be one
         * of them.
         */
        fun newInstance(args: IWayfindingArguments, useJoystick: Boolean, logPositionInformation: Boolean) =
            UCHMapsFragment().apply {
                arguments = bundleOf(
                    ARGS to args,
                    USE_JOYSTICK to useJoystick,
                    LOG_POSITION_INFORMATION to logPositionInformation
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.uch_maps_fragment, container, false)
    }

    // Observers added here first fire only once the view lifecycle reaches STARTED, after this
    // method returns, so the amenities adapter created later in setupAmenitiesBar already exists
    // when they run.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before anything can post a notification, since notifications on an unregistered
        // channel are not shown on Android O and later.
        createNotificationChannel()

        floorPicker = requireView().findViewById(R.id.floorPickerView)

        setupBottomSheet()
        setupSearchView()
        setupMapModeButton()
        setupMapViewModeButton()

        // Scoped to the activity, so each recreated view gets the same instance and its state;
        // viewModel must be set here for the calls below.
        activity?.let {
            viewModel = ViewModelProvider(it).get(UCHMapsViewModel::class.java)

            setupViewModel()
        }

        // The data manager observes the view lifecycle, so each recreated view has one, and the
        // old one stops with its view.
        PointrDataManager().let {
            // Observing the view lifecycle gives each recreated view its own data manager, and the
            // old one follows its view's lifecycle.
            viewLifecycleOwner.lifecycle.addObserver(it)
            it.listener = this

            dataManager = it
        }

        // Loads venue data into the view model; the levels, amenities and POI LiveData observed
        // above get their values from this.
        viewModel.preloadData()

        // Chooses the venue whose internalIdentifier equals CAMPUS_ID, or null if there is none.
        // The !! assertions throw if the SDK or its venue manager is not available yet.
        val venue = Pointr.getPointr()!!.venueFacilityManager!!.venues.sortedBy { it.internalIdentifier }.filter { it.internalIdentifier == CAMPUS_ID }.getOrNull(0)

        mapController = UCHMapController(
            view.context,
            activity,
            childFragmentManager,
            venue,
            (arguments?.get(USE_JOYSTICK) as Boolean?) ?: false
        ).also {
            // The controller reports back to the fragment and also becomes the floor picker's
            // listener: floor taps go straight to it, and level changes return through
            // onMapChanged.
            it.listener = this
            floorPicker.listener = it
        }

        setupAmenitiesBar()

        // Added as an observer of the view lifecycle, as the data manager is, so it follows the
        // current view.
        outdoorController = UCHOutdoorController(activity, childFragmentManager).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
    }

    // Builds the horizontal amenities bar. Tapping an amenity stores it as the selected amenity,
    // and the selectedAmenity observer then clears the search.
    private fun setupAmenitiesBar() {
        with (requireView()) {
            amenitiesPickerView = findViewById(R.id.amenitiesPicker)

            val layoutManager = LinearLayoutManager(this@UCHMapsFragment.context, LinearLayoutManager.HORIZONTAL, false)
            with(amenitiesPickerView) {
                // The decoration count check keeps a second decorator from being added if setup
                // runs again on the same view.
                if (itemDecorationCount == 0) addItemDecoration(AmenitiesPickerDecorator())

                this.layoutManager = layoutManager

                amenitiesAdapter = AmenitiesAdapter(requireContext()) { amenity ->
                    viewModel.setSelectedAmenity(amenity)
                }

                adapter = amenitiesAdapter

                // Seeds the adapter with any amenities already loaded; later lists arrive through
                // the amenities observer.
                amenitiesAdapter.setItems(viewModel.amenities.value ?: listOf())
            }
        }
    }

    private fun setupBottomSheet() {
        bottomSheet = requireView().findViewById(R.id.bottomSheetView)
        bottomSheet.listener = this
    }

    // Connects the search view and the vertical suggestion list, with item spacing taken from a
    // dimension resource; the search view and adapter both report to this fragment.
    private fun setupSearchView() {
        searchView = requireView().findViewById(R.id.mapSearchView)
        searchSuggestions = requireView().findViewById(R.id.searchSuggestionsView)
        searchAdapter = SearchAdapter()

        searchAdapter.listener = this

        searchSuggestions.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        if (searchSuggestions.itemDecorationCount == 0) {
            val decorator = DefaultItemDecorator(verticalSpacing = resources.getDimension(R.dimen.search_item_spacing).toInt())
            searchSuggestions.addItemDecoration(decorator)
        }

        searchSuggestions.adapter = searchAdapter

        searchView.listener = this
    }

    // The button's target depends on the view mode and on whether the user is inside the venue.
    // Indoor view and inside: the map controller handles the tap. Indoor view and outside: switch
    // to OUTDOOR and let the outdoor controller handle it. Outdoor view and inside: switch to
    // INDOOR and hand the tap to the map controller. Outdoor view and outside: the outdoor
    // controller handles it.
    private fun setupMapModeButton() {
        requireView().findViewById<ImageButton>(R.id.mapModeButton).setOnClickListener {
            if (viewModel.isViewingIndoor()) {
                if (dataManager?.isInsideVenue == true) {
                    mapController?.handleMapModeButton()
                } else {
                    if (dataManager != null) {
                        viewModel.setViewMode(UCHMapsViewModel.ViewMode.OUTDOOR)

                        outdoorController?.handleMapModeButton()
                    }
                }
            } else {
                if (dataManager?.isInsideVenue == true) {
                    viewModel.setViewMode(UCHMapsViewModel.ViewMode.INDOOR)

                    mapController?.handleMapModeButton()
                } else {
                    if (dataManager != null) {
                        outdoorController?.handleMapModeButton()
                    }
                }
            }
        }
    }


    private fun setupMapViewModeButton() {
        requireView().findViewById<ImageButton>(R.id.mapViewModeButton).setOnClickListener {
            viewModel.toggleViewMode()
        }
    }

    // Applies the launch arguments. The appointments are stored first; then a non-empty poi id
    // selects that POI, and an empty one selects the first appointment's pin, if there is one. For
    // example, poi "" with two appointments selects the first appointment's POI. Because the state
    // LiveData keeps READY, a recreated view runs this again.
    private fun checkArguments() {
        (arguments?.get(ARGS) as IWayfindingArguments).let { arguments ->
            viewModel.setAppointments(arguments.appointments)

            if (arguments.poi.isEmpty()) {
                if (arguments.appointments.isNotEmpty()) {
                    // Posted rather than called directly, so the pin is selected on a later
                    // main-loop pass.
                    activity?.runOnUiThread {
                        selectPinByAppointment(arguments.appointments.first())
                    }
                }
            } else {
                selectPinById(arguments.poi)
            }
        }
    }

    /**
     *  LifeCycle
     */

    override fun onResume() {
        super.onResume()

        // Sets the map controller's listener on every resume; onDestroy clears it.
        mapController?.listener = this

        // Drops focus from the focused view whenever the keyboard closes.
        activity?.let { activity ->
            KeyboardEventListener(activity) { isOpen ->
                if (!isOpen) activity.currentFocus?.clearFocus()
            }
        }

        // The debug text and the position listener are used only when the launch flag is true;
        // onPause removes the listener, so updates arrive only while the fragment is resumed.
        if ((arguments?.get(LOG_POSITION_INFORMATION) as Boolean?) == true) {
            requireView().findViewById<TextView>(R.id.debugPositionText).visibility = View.VISIBLE

            Pointr.getPointr()?.positionManager?.addListener(this)
        }
    }

    override fun onPause() {
        super.onPause()

        if ((arguments?.get(LOG_POSITION_INFORMATION) as Boolean?) == true) {
            Pointr.getPointr()?.positionManager?.removeListener(this)
        }
    }

    // Writes a location summary and the map's current tracking mode into the debug text; the !!
    // chain throws if the map controller or its map fragment is missing.
    override fun onPositionManagerCalculatedLocation(location: CalculatedLocation?) {
        activity?.runOnUiThread {
            requireView().findViewById<TextView>(R.id.debugPositionText).text =
                "${location?.information()} - map mode: ${mapController!!.mapWidget.mapFragment!!.currentMapTrackingMode}" ?: "CalculatedLocation = null"
        }
    }

    // Detaches from the map controller and has it unsubscribe its own listeners, so it stops
    // calling into this fragment.
    override fun onDestroy() {
        super.onDestroy()

        mapController?.let {
            it.listener = null
            it.unsubscribeListeners()
        }
    }

    /**
     *  Observers
     */

    private fun setupViewModel() {
        // Every observer is bound to viewLifecycleOwner, so it goes away with the view; on a new
        // view it is added again and first receives the current value.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            stateWasUpdated(state)
        }

        viewModel.levels.observe(viewLifecycleOwner) {
            floorPicker.setFloors(it)
        }

        viewModel.amenities.observe(viewLifecycleOwner) {
            amenitiesAdapter.setItems(it)
        }

        viewModel.selectedAmenity.observe(viewLifecycleOwner) {
            if (it != null) {
                searchView.clearSearch()
                searchView.clearSearchFocus()
            }
        }

        // Any result list, even an empty one, ends the POI loading indicator.
        viewModel.searchResults.observe(viewLifecycleOwner) { results ->
            hidePoiLoadingView()

            searchAdapter.setSearchResults(results.toTypedArray())
        }

        // A non-null POI clears the search, hides the map widgets, fills and shows the bottom
        // sheet, turns tracking off and picks the view mode from where the POI lies. Null hides
        // the sheet and restores the widgets.
        viewModel.selectedPoi.observe(viewLifecycleOwner) { poi ->
            if (poi == null) {
                bottomSheet.hide()

                showMapWidgets()

                clearAmenities()
            } else {
                searchView.clearSearch()
                searchView.hideKeyboardAndClearFocus(searchView)

                hideMapWidgets()

                // Passes the appointment whose poi id matches this POI, or null when none does.
                bottomSheet.update(
                    poi,
                    viewModel.appointments.value?.find { it.poi == poi.id }
                )

                bottomSheet.show()

                viewModel.setTrackingMode(UCHMapsViewModel.TrackingMode.OFF)

                // For example, a POI for which isOutside() is true switches to OUTDOOR, and the
                // viewMode observer then hides the floor picker and amenities bar.
                viewModel.setViewMode(if (poi.isOutside()) UCHMapsViewModel.ViewMode.OUTDOOR else UCHMapsViewModel.ViewMode.INDOOR)
            }
        }

        viewModel.appointments.observe(viewLifecycleOwner) {
            searchAdapter.setAppointments(it)
        }

        // Indoor-only widgets are shown only while the indoor map is active
        viewModel.viewMode.observe(viewLifecycleOwner) { mode ->
            if (mode == UCHMapsViewModel.ViewMode.INDOOR) {
                floorPicker.visibility = View.VISIBLE
                amenitiesPickerView.visibility = View.VISIBLE
            } else {
                floorPicker.visibility = View.GONE
                amenitiesPickerView.visibility = View.GONE
            }
        }

        // Retints the mode button whenever tracking changes, including the OFF that a POI
        // selection sets.
        viewModel.trackingMode.observe(viewLifecycleOwner) {
            updateMapModeButton()
        }
    }

    /**
     *  Other
     */

    private fun clearAmenities() {
        amenitiesAdapter.clear()
    }

    private fun selectPoi(poi: Poi?) {
        viewModel.setSelectedPoi(poi)
    }

    private fun updateState(newState: UCHMapsViewModel.MapState) {
        viewModel.setState(newState)
    }

    // MapController region
    /**
     * PRAGMA MARK: - MapController region
     */

    private fun stateWasUpdated(state: UCHMapsViewModel.MapState) {
        activity?.runOnUiThread {
            when(state) {
                UCHMapsViewModel.MapState.INITIALIZING -> initializeMaps()
                UCHMapsViewModel.MapState.LOADING -> showLoadingView()
                UCHMapsViewModel.MapState.READY -> showMaps()
            }

        }
    }

    // Moves the floor picker and both map buttons up by the bottom sheet's current height; a sheet
    // that has not been laid out has height 0, so nothing moves.
    private fun hideMapWidgets() {
        requireView().findViewById<Group>(R.id.mapWidgets).visibility = View.GONE

        moveWidgets(-bottomSheet.height.toFloat())
    }

    private fun showMapWidgets() {
        requireView().findViewById<Group>(R.id.mapWidgets).visibility = View.VISIBLE

        moveWidgets(0f)
    }

    // Animates to an absolute translation, so moveWidgets(0f) returns the widgets to their
    // laid-out positions whatever the earlier offset was.
    private fun moveWidgets(translationY: Float) {
        floorPicker.animate().translationY(translationY).start()
        requireView().findViewById<ImageButton>(R.id.mapModeButton).animate().translationY(translationY).start()
        requireView().findViewById<ImageButton>(R.id.mapViewModeButton).animate().translationY(translationY).start()
    }

    private fun showLoadingView() {
        view?.findViewById<RelativeLayout>(R.id.progressView)?.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        view?.findViewById<RelativeLayout>(R.id.progressView)?.visibility = View.GONE
    }

    // The indicator appears only if no results have arrived within 500 ms and the fragment is at
    // least STARTED. For example, results after 200 ms clear the flag, so the delayed check does
    // nothing.
    private fun showPoiLoadingView() {
        shouldShowPoiLoad = true
        view?.postDelayed({
            if (lifecycle.currentState >= Lifecycle.State.STARTED && shouldShowPoiLoad) {
                view?.findViewById<RelativeLayout>(R.id.poiLoadingView)?.visibility = View.VISIBLE
            }
        }, 500)
    }

    private fun hidePoiLoadingView() {
        shouldShowPoiLoad = false
        view?.findViewById<RelativeLayout>(R.id.poiLoadingView)?.visibility = View.GONE
    }

    // READY is the point where the map can select pins, so the arguments are applied here.
    private fun showMaps() {
        hideLoadingView()

        checkArguments()
    }

    private fun initializeMaps() {
        updateState(UCHMapsViewModel.MapState.LOADING)
    }

    // The map controller's report that the map has loaded is the only trigger shown here for
    // READY.
    override fun onMapLoaded() {
        updateState(UCHMapsViewModel.MapState.READY)
        Log.e(TAG, "map loaded")
    }

    // Keeps the floor picker's highlighted level in step with the level the map shows.
    override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
        floorPicker.levelWasChanged(level)
    }

    override fun onMapModeChanged(mode: MapTrackingMode) {

    }

    // OFF tints the mode button dark grey and ON tints it red; a null value leaves the tint
    // unchanged.
    private fun updateMapModeButton() {
        when (viewModel.trackingMode.value) {
            UCHMapsViewModel.TrackingMode.OFF -> requireView().findViewById<ImageButton>(R.id.mapModeButton).setColorFilter(ResourcesCompat.getColor(resources, R.color.wayfinding_dark_grey, null), PorterDuff.Mode.SRC_ATOP)
            UCHMapsViewModel.TrackingMode.ON -> requireView().findViewById<ImageButton>(R.id.mapModeButton).setColorFilter(ResourcesCompat.getColor(resources, R.color.zennorel_red, null), PorterDuff.Mode.SRC_ATOP)
            else -> {}
        }
    }

    override fun onMapSingleTap() {
        if (searchView.hasFocus()) {
            searchView.clearSearch()
            searchView.clearSearchFocus()
        }
    }

    // Hides the mode button and floor picker and switches the sheet and progress view to
    // navigation. PathInfo is recorded before logging, so the log carries the route's start point.
    // The start time is milliseconds divided by 1000; for example 1700 ms gives 1.7. Without a
    // selected POI no PathInfo is made.
    override fun onNavigationStarted(pathSession: PathSession) {
        activity?.runOnUiThread {
            requireView().findViewById<ImageButton>(R.id.mapModeButton).visibility = View.GONE

            floorPicker.visibility = View.GONE

            bottomSheet.navigationStarted()

            requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).show()

            viewModel.selectedPoi.value?.let {
                pathInfo = PathInfo(pathSession.source, it, startTime = System.currentTimeMillis().toDouble() / 1000.toDouble())
            }

            logParameters(LoggingEventNames.ROUTE_STARTED_INDOOR)
        }
    }

    // The floor picker comes back only when the view mode is INDOOR, which matches the viewMode
    // observer's rule.
    override fun onNavigationStopped() {
        activity?.runOnUiThread {
            requireView().findViewById<ImageButton>(R.id.mapModeButton).visibility = View.VISIBLE

            if (viewModel.viewMode.value == UCHMapsViewModel.ViewMode.INDOOR) {
                floorPicker.visibility = View.VISIBLE
            }


            bottomSheet.navigationFinished()

            requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).hide()

            clearAmenities()
        }
    }

    // Shows a one-button alert when a destination cannot be found, and resets the amenity bar.
    override fun onDestinationNotFound() {
        activity?.runOnUiThread {
            context?.let {
                val alertDialog = AlertDialog.Builder(it)

                alertDialog.apply {
                    setTitle("Destination not found")
                    setMessage("Unable to find this destination. Please try again later.")
                    setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                }

                alertDialog.create().show()
            }

            clearAmenities()
        }
    }

    // Shows a one-button alert when no user location is available; the fragment's state is left
    // unchanged.
    override fun onNoUserLocation() {
        activity?.runOnUiThread {
            context?.let {
                val alertDialog = AlertDialog.Builder(it)

                alertDialog.apply {
                    setTitle("Location not found")
                    setMessage("Please ensure location and bluetooth permissions are granted.")
                    setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                }

                alertDialog.create().show()
            }
        }
    }

    // Forwards each location to both controllers; either may be null, and then that controller is
    // skipped.
    override fun onUserLocationUpdated(location: CalculatedLocation?) {
        mapController?.onUserLocationUpdated(location)
        outdoorController?.onUserLocationUpdated(location)
    }

    // Inside the venue with a POI of the CAMPUS_ID venue, indoor navigation starts. Every other
    // case logs a driving route: a POI that is not outside first shows the valet popup, whose OK
    // starts outdoor navigation, and an outside POI starts outdoor navigation at once.
    override fun onPositiveButtonClicked() {
        viewModel.selectedPoi.value?.let { poi ->
            if (dataManager?.isInsideVenue == true) {
                if (poi.venue?.internalIdentifier == CAMPUS_ID) {
                    mapController?.startNavigation(poi)
                } else {
                    if (!poi.isOutside()) {
                        logParameters(LoggingEventNames.ROUTE_STARTED_DRIVING, poi)

                       showValetParkingPopup { outdoorController?.startNavigation(poi) }
                    } else {
                        logParameters(LoggingEventNames.ROUTE_STARTED_DRIVING_UNMAPPED, poi)

                        outdoorController?.startNavigation(poi)
                    }
                }
            } else {
                if (!poi.isOutside()) {
                    logParameters(LoggingEventNames.ROUTE_STARTED_DRIVING, poi)

                    showValetParkingPopup { outdoorController?.startNavigation(poi) }
                } else {
                    logParameters(LoggingEventNames.ROUTE_STARTED_DRIVING_UNMAPPED, poi)

                    outdoorController?.startNavigation(poi)
                }
            }
        }
    }

    // At most one valet dialog is open at a time. The action runs only when OK is pressed;
    // dismissing the dialog any other way only clears the field.
    private fun showValetParkingPopup(action: () -> Unit) {
        if (valetParkingDialog != null) return

        activity?.runOnUiThread {
            context?.let {
                valetParkingDialog = AlertDialog.Builder(it)
                    .setTitle("Valet parking")
                    .setMessage("Valet parking is available at this location.")
                    .setPositiveButton("OK") { _, _ -> action() }
                    .setOnDismissListener { valetParkingDialog = null }
                    .create()

                valetParkingDialog?.show()
            }
        }
    }

    // Stops navigation on the controller that matches where the selected POI's venue is; nothing
    // happens without a selected POI.
    override fun onNegativeButtonClicked() {
        viewModel.selectedPoi.value?.let {
            if (it.venue?.internalIdentifier == CAMPUS_ID) {
                mapController?.stopNavigation()
            } else {
                outdoorController?.stopNavigation()
            }
        }
    }

    // Resets the widget offsets at once, without animation, before selecting the appointment's
    // pin.
    override fun onAppointmentPopupClicked(appointment: WayfindingAppointment) {
        floorPicker.translationY = 0f
        requireView().findViewById<ImageButton>(R.id.mapModeButton).translationY = 0f

        selectPinByAppointment(appointment)
    }

    override fun onAppointmentPopupClose() {
        moveWidgets(0f)
    }

    override fun onAppointmentSelected(appointment: WayfindingAppointment) {
        searchView.clearSearch()
        searchView.hideKeyboardAndClearFocus(searchView)

        selectPinByAppointment(appointment)
    }

    // Focusing the search resets the query, the amenity list and the suggestions before showing
    // the now empty list.
    override fun onSearchViewFocus() {
        searchView.clearSearch()
        clearAmenities()
        searchAdapter.clear()

        searchSuggestions.visibility = View.VISIBLE
    }

    override fun onSearchViewFocusClear() {
        searchSuggestions.visibility = View.GONE
    }

    // Starts the search, then arms the delayed loading indicator, which the results observer
    // cancels.
    override fun onSearchTextChanged(query: String) {
        viewModel.search(query)
        showPoiLoadingView()
    }

    override fun onSearchResultSelected(poi: Poi) {
        selectPoi(poi)
    }

    // Does nothing when no loaded POI matches the appointment's poi id.
    internal fun selectPinByAppointment(appointment: WayfindingAppointment?) {
        viewModel.searchAppointment(appointment)?.let {
            selectPoi(it)
        }
    }

    // Selects nothing when the id matches no POI in the campus or world lists.
    private fun selectPinById(poiId: String) {
        viewModel.getPoiFor(poiId)?.let { selectPoi(it) }
    }

    override fun onLandmarksCalculated(instructions: List<LandmarkInstruction>) {
        activity?.runOnUiThread {
            requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).addLandmarks(instructions)
        }
    }

    override fun onPathInitialDistanceCalculated(distance: Float) {
        requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).setInitialDistance(distance)
    }

    override fun onPathDistanceCalculated(distance: Float) {
        activity?.runOnUiThread {
            requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).updateDistance(distance)
        }
    }

    override fun onPathDirectionsCalculated(directions: List<LandmarkInstruction>) {
        activity?.runOnUiThread {
            requireView().findViewById<NavigationProgressView>(R.id.navigationProgress).updateInstructions(directions)
        }
    }

    // Feedback is shown only if a POI is still selected. Route time is now in seconds minus
    // pathInfo's start; for example 100.0 and 160.5 give "60.5", and without pathInfo the
    // properties are null. Clearing the selection then hides the bottom sheet through the
    // selectedPoi observer.
    override fun onDestinationReached() {
        activity?.runOnUiThread {
            viewModel.selectedPoi.value?.let {
                context?.let {
                    FeedbackView(requireActivity()).apply {
                        listener = this@UCHMapsFragment
                        show()
                    }
                }
            }

            logParameters(LoggingEventNames.ROUTE_COMPLETE,
                properties = pathInfo?.let { mapOf(LoggingProperties.ROUTE_TIME to ((System.currentTimeMillis().toDouble() / 1000.toDouble()) - it.startTime).toString()) }
            )

            selectPoi(null)
            clearAmenities()
        }
    }

    // The early return keeps a second off-route dialog from stacking while one is open.
    override fun onUserVeeredOff() {
        if (veeredDialog != null) return

        activity?.runOnUiThread {
            context?.let {
                veeredDialog = AlertDialog.Builder(it)
                    .setTitle("Off route")
                    .setMessage("You appear to have moved away from the route.")
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .setOnDismissListener { veeredDialog = null }
                    .create()

                veeredDialog?.show()
            }
        }
    }

    // Passes loaded venue data to the map controller on the UI thread.
    override fun onDataLoaded(venue: Venue) {
        activity?.runOnUiThread {
            mapController?.onDataLoaded(venue)
        }
    }

    // Uses the app's own icon, and auto-cancel removes the notification when it is tapped.
    override fun onTriggerNotification(title: String?, message: String?) {
        context?.let {
            activity?.runOnUiThread {
                val notification = NotificationCompat.Builder(it, CHANNEL_ID)
                    .setSmallIcon(it.applicationInfo.icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .build()

                // A fixed id makes each new notification replace the previous one.
                NotificationManagerCompat.from(it).notify(NOTIFICATION_ID, notification)
            }
        }
    }

    // Channels exist only from Android O; creating a channel again with the same id only updates
    // its name and description, so it runs on every view creation.
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }

            // Register the channel with the system
            val notificationManager: NotificationManager? =
                context?.let { it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
            notificationManager?.createNotificationChannel(channel)
        }
    }

    // Logs the rating and text, then clears pathInfo so the next route's logs do not reuse this
    // route's data.
    override fun onFeedbackSubmitted(rating: Int, feedback: String) {
        logParameters(LoggingEventNames.SURVEY,
            properties = mapOf(LoggingProperties.RATING to rating.toString(), LoggingProperties.FEEDBACK to feedback)
        )

        pathInfo = null
    }

    override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {}

    override fun onPositionManagerPositionIsFading() {}

    override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}

    override fun onPositionManagerPositionIsLost() {}

    // Caller properties are copied first, and the fixed keys overwrite any of the same name.
    // ENDPOINT_NAME starts empty and is replaced when a destination is known. The destination is
    // destinationPoi, or else pathInfo's destination, and start coordinates appear only while
    // pathInfo is set.
    private fun logParameters(
        eventName: String,
        destinationPoi: Poi? = null,
        properties: Map<String, String>? = null
    ) {
        val arguments = arguments?.get(ARGS) as IWayfindingArguments

        val params = HashMap<String, String>(properties ?: emptyMap())

        params[LoggingProperties.ENDPOINT_NAME] = ""

        Calendar.getInstance().time.let {
            // Formatted in the device's default time zone and locale.
            params[LoggingProperties.DATETIME] = SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(it)
        }

        pathInfo?.let {
            params[LoggingProperties.STARTING_LAT] = it.source.latitude.toString()
            params[LoggingProperties.STARTING_LONG] = it.source.longitude.toString()
        }

        (destinationPoi ?: pathInfo?.destination)?.let {
            params[LoggingProperties.ENDPOINT_NAME] = it.name
            params[LoggingProperties.ENDPOINT_POI_ID] = it.id
            params[LoggingProperties.ENDPOINT_LAT] = it.latitude.toString()
            params[LoggingProperties.ENDPOINT_LONG] = it.longitude.toString()
        }

        arguments.sendToLog(eventName, params)
    }
}
