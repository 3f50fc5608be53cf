/*
 * Shows an outdoor Google Map inside a SupportMapFragment that starts hidden, draws one marker per
 * world POI from an activity-scoped UCHMapsViewModel, and shows or hides the fragment as the view
 * model's view mode changes. onCreate, onResume and onMapReady each try to bind the view model,
 * and only the first successful try registers its LiveData observers. Those observers redraw
 * markers on every POI list, switch fragment visibility, and move the highlight to the selected
 * outdoor POI. Map and marker taps only write the selection back to the view model, so the
 * selectedPoi observer is the one place highlighting changes. Navigation is handed to the Google
 * Maps app through an intent.
 */
package org.zennorel.outdoor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import org.zennorel.maps.R
import org.zennorel.maps.ui.main.GARAGE_EXTRADATA_KEY
import org.zennorel.maps.ui.main.UCHMapsViewModel
import org.zennorel.utils.isGoogleMapsInstalled
import org.zennorel.utils.isOutside
import org.zennorel.utils.toPx
import org.zennorel.utils.worldCoordinates

/**
 * Zoom for the first camera move once the map is ready.
 */
private const val CAMPUS_INITIAL_ZOOM_LEVEL = 15f
/**
 * Closer zoom, used both when following the user and as the default for zoomTo.
 */
private const val FOLLOW_ME_ZOOM_LEVEL = 18f

/**
 * Must be added as a lifecycle observer for onCreate to run, and activity must be non-null by
 * then, because onCreate casts it to Context and createMarkerIcon dereferences it with !!.
 */
class UCHOutdoorController(val activity: FragmentActivity?, internal val fragManager: FragmentManager): LifecycleObserver, OnMapReadyCallback {

    /**
     * Both icons are lateinit and set in onCreate, so highlightMarker and unhighlightMarker check
     * isInitialized and do nothing before that.
     */
    private lateinit var defaultIcon: Bitmap
    private lateinit var highlightedIcon: Bitmap

    /**
     * Mirrors worldPois one to one after each redraw, and each marker's tag holds its POI id so
     * taps and selections can be matched back.
     */
    private val markers = ArrayList<Marker>()

    // Provided External Resources
    private var mapFragment: Fragment? = null
    /**
     * Null until onMapReady, and every map call goes through ?., so earlier calls are silent
     * no-ops.
     */
    private var mMap: GoogleMap? = null
    private var viewModel: UCHMapsViewModel? = null
    /**
     * Latest list from the view model, empty until its first emission.
     */
    private var worldPois: List<Poi> = listOf()

    private var selectedMarker: Marker? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        (fragManager.findFragmentById(R.id.googleMaps) as? SupportMapFragment)?.run {
            // The map arrives later through onMapReady, and the fragment stays hidden until the
            // viewMode observer shows it.
            getMapAsync(this@UCHOutdoorController)
            fragManager.beginTransaction().hide(this).commit()
            mapFragment = this
        }
        // The same value is used for both sides, so both pin icons come out square.
        val size = 25.toPx(activity as Context).toInt()

        defaultIcon = createMarkerIcon(R.drawable.pin_destination_normal, size, size)
        highlightedIcon = createMarkerIcon(R.drawable.pin_destination_selected, size, size)
        // Safe to call repeatedly: it binds only while viewModel is still null.
        checkAndSetupViewmodel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        checkAndSetupViewmodel()
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        setupOutdoorMap()
    }

    private fun setupOutdoorMap() {
        mMap?.isMyLocationEnabled = true

        mMap?.uiSettings?.isMyLocationButtonEnabled = false
        // Animated jump to a fixed starting point at the wider campus zoom.
        zoomTo(LatLng(39.7454829, -104.8372581),CAMPUS_INITIAL_ZOOM_LEVEL)

        checkAndSetupViewmodel()
        // POIs that arrived before the map existed were skipped by addPois, so they are drawn now.
        updatePoisOnMap()

        mMap?.setOnMapClickListener {
            // Tapping empty map clears the selection, and the selectedPoi observer then restores
            // the default icon.
            clearSelectedMarker()
        }
        mMap?.setOnMarkerClickListener {
            // The tag is matched against POI ids, and a tag with no matching POI changes nothing.
            findPoi(it.tag.toString())?.also {
                viewModel?.setSelectedPoi(it)
            }

            // Returning true consumes the tap, so the map's default marker behaviour does not run.
            true
        }
        mMap?.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                if (viewModel?.trackingMode?.value == UCHMapsViewModel.TrackingMode.ON)
                    viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.OFF)
            }
        }
    }

    private fun clearSelectedMarker() {
        viewModel?.setSelectedPoi(null)
    }

    /**
     * Linear scan, and the first match wins if ids repeat.
     */
    private fun findPoi(id: String): Poi? = worldPois.find { it.id == id }

    private fun findMarker(id: String): Marker? = markers.find { it.tag ==  id}

    private fun checkAndSetupViewmodel() {
        // If activity is null the view model stays unbound and the next lifecycle or map callback
        // tries again.
        if (viewModel == null) activity?.run {
            setupViewModel(this)
        }
    }

    private fun setupViewModel(owner: LifecycleOwner) {
        activity?.let {
            // Scoped to the activity, so other users of the same activity share this instance and
            // its state.
            viewModel = ViewModelProvider(it).get(UCHMapsViewModel::class.java)
            // The observers are registered on the UI thread because LiveData.observe must be
            // called on the main thread.
            it.runOnUiThread {
                viewModel?.worldPois?.observe(owner, Observer {  list ->
                    worldPois = list
                    updatePoisOnMap()
                })
                viewModel?.viewMode?.observe(owner, Observer { mode ->
                    mapFragment?.run {
                        val transaction = fragManager.beginTransaction()
                        // Without Google Maps installed the transaction commits with no change, so
                        // the fragment keeps its current visibility and only a toast appears.
                        if (mode == UCHMapsViewModel.ViewMode.OUTDOOR) {
                            if (it.isGoogleMapsInstalled()) {
                                transaction.show(this)

                            } else {
                                activity?.let { nonNullActivity ->
                                    nonNullActivity.runOnUiThread {
                                        Toast.makeText(
                                            nonNullActivity.applicationContext,
                                            "You cannot view locations outside of Brightvale Campus unless you have Google Maps installed. Please install Google Maps and try again",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        } else {
                            transaction.hide(this)
                        }
                        transaction.commit()
                    }
                })

                viewModel?.selectedPoi?.observe(owner, Observer { selectedPoi ->
                    unhighlightMarker(selectedMarker)
                    if (selectedPoi != null && selectedPoi.isOutside()) {
                        // findMarker returns null if markers are not drawn yet, and then nothing
                        // is highlighted or zoomed.
                        selectedMarker = findMarker(selectedPoi.id)
                        highlightMarker(selectedMarker)
                        selectedMarker?.run {
                            zoomToMarker(this)
                        }
                    }
                })
            }
        }

    }

    /**
     * Renders the drawable at its intrinsic size onto an ARGB_8888 bitmap, then resizes it to
     * width by height.
     */
    private fun createMarkerIcon(@DrawableRes resId: Int, width: Int, height: Int): Bitmap {
        // below line is use to generate a drawable.
        val vectorDrawable = ContextCompat.getDrawable(activity?.applicationContext!!, resId)
        // below line is use to set bounds to our vector drawable.
        vectorDrawable!!.setBounds(0, 0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        // below line is use to create a bitmap for our
        // drawable which we have added.
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
            , Bitmap.Config.ARGB_8888)

        // below line is use to add bitmap in our canvas.
        val canvas = Canvas(bitmap)
        // below line is use to draw our
        // vector drawable in canvas.
        vectorDrawable.draw(canvas)

        // Passing false turns off filtering, so the resize uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, width, height, false)
    }

    fun onUserLocationUpdated(newLocation: CalculatedLocation?) {
        if (newLocation == null) return
        // Null fixes and fixes without valid GPS never move the camera.
        if (!newLocation.isGpsValid) return

        // Following also requires the map fragment to be visible, so a hidden outdoor map is not
        // moved.
        if (viewModel?.trackingMode?.value == UCHMapsViewModel.TrackingMode.ON
            && mapFragment != null && mapFragment!!.isVisible) {
            LatLng(newLocation.latitude, newLocation.longitude).run ll@{
                val cameraPosition = CameraPosition.Builder()
                    .target(this@ll)
                    .zoom(FOLLOW_ME_ZOOM_LEVEL)
                    .build()
                activity?.runOnUiThread {
                    // The camera move is posted to the UI thread and happens at once, without
                    // animation, at the follow zoom.
                    mMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }
            }
        }
    }

    /**
     * Full rebuild: removing every marker first keeps a POI from getting a second marker.
     */
    internal fun updatePoisOnMap() {
        clearPois()
        addPois()
    }

    private fun clearPois() {
        markers.forEach {
            it.remove()
        }
        markers.clear()
    }

    private fun addPois() {
        // Does nothing if the map is not ready yet; worldPois is kept, so setupOutdoorMap draws it
        // later.
        mMap?.run {
                worldPois.forEach {
                val position = it.worldCoordinates()
                val marker = addMarker(MarkerOptions().position(position))
                unhighlightMarker(marker)
                marker.tag = it.id
                markers.add(marker)
            }
        }
    }

    internal fun highlightMarker(marker: Marker?) {
        if (!::highlightedIcon.isInitialized) return
        marker?.run {
            setIcon(BitmapDescriptorFactory.fromBitmap(highlightedIcon))
        }
    }

    internal fun unhighlightMarker(marker: Marker?) {
        if (!::defaultIcon.isInitialized) return
        marker?.run {
            setIcon(BitmapDescriptorFactory.fromBitmap(defaultIcon))
        }
    }

    fun startNavigation(poi: Poi){
        startOutdoorNavigation(poi)
    }

    fun stopNavigation(){
    }

    private fun startOutdoorNavigation(poi: Poi) {
        activity?.run {
            if (isGoogleMapsInstalled()) {
                // If the POI names a garage in extraData, that value is cast to String and
                // resolved to a POI through the view model, and a non-String value would throw
                // here.
                poi.extraData[GARAGE_EXTRADATA_KEY]?.let { parkingName ->
                    viewModel?.getPoiForName(parkingName as String)
                }.also { parking ->
                    val nav = if (parking != null) {
                        val position = parking.worldCoordinates()
                        "${position.latitude},${position.longitude}"
                    } else {
                        "${poi.latitude},${poi.longitude}"
                    }
                    // The google.navigation scheme starts turn-by-turn navigation in the Google
                    // Maps app.
                    val gmapIntentUri = Uri.parse("google.navigation:q=$nav")

                    val mapIntent = Intent(Intent.ACTION_VIEW, gmapIntentUri)
                    this.startActivity(mapIntent)
                }
            } else {
                this.runOnUiThread {
                    Toast.makeText(this.applicationContext,
                        "Navigation outside of Brightvale Venue cannot be started unless you have Google Maps installed. Please install Google Maps and try again",
                        Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    fun handleMapModeButton() {
        // Toggles between ON and OFF, and leaves any other mode or a null value unchanged.
        viewModel?.trackingMode?.value?.run {
            when (this) {
                UCHMapsViewModel.TrackingMode.OFF -> {
                    viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.ON)
                }
                UCHMapsViewModel.TrackingMode.ON -> {
                    viewModel?.setTrackingMode(UCHMapsViewModel.TrackingMode.OFF)
                }
                else -> {}
            }
        }
    }

    private fun followUser(latLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(latLng)
                .zoom(FOLLOW_ME_ZOOM_LEVEL)
                .build()
        )
        mMap?.moveCamera(cameraUpdate)
    }

    internal fun zoomToMarker(marker: Marker) {
        // Uses the default follow zoom of 18, animated.
        zoomTo(marker.position)
    }

    private fun zoomTo(location: LatLng, zoom: Float = FOLLOW_ME_ZOOM_LEVEL) {
        val cameraPosition = CameraPosition.Builder()
            .target(location)
            .zoom(zoom)
            .build()
        // Animated move, unlike the instant moveCamera used while following.
        mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

}
