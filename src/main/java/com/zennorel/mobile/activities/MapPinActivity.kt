/*
 * Shows one type of location from LocationService's live data, both as detail rows with optional
 * action buttons and as map pins. onCreate picks the type and title, asks for the map
 * asynchronously and observes the locations; each update rebuilds the list and the shown set. The
 * map may be ready before or after the first locations arrive. So both onMapReady and
 * showLocations call showPins, which does nothing until the map exists.
 */
package com.zennorel.mobile.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.LocationTypes
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.models.Location
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.LocationService
import com.zennorel.mobile.services.PharmacyService
import com.zennorel.mobile.views.LocationDetailsView

/**
 * The emergency rooms, urgent cares or pharmacies (extra LOCATION_TYPE_KEY; none means emergency
 * rooms) as pins on a map and as a list of their details; extra locId shows just that location.
 * An urgent care with a patient queue can be reserved, a pharmacy made the user's preferred one.
 */
class MapPinActivity : UCHActivity(), OnMapReadyCallback {
    private lateinit var locationType: String
    private var googleMap: GoogleMap? = null
    /**
     * The locations currently listed, kept so that showPins can draw them when the map becomes
     * ready later.
     */
    private var shown: List<Location> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_pin)

        // An unknown type gets the emergency room title but still looks up its own key in the live
        // data.
        locationType = intent.getStringExtra("LOCATION_TYPE_KEY") ?: LocationTypes.EmergencyRoomType.value
        findViewById<TextView>(R.id.generic_title).text = getString(when (locationType) {
            LocationTypes.UrgentCareType.value -> R.string.find_uc
            LocationTypes.PharmacyType.value -> R.string.find_ph
            else -> R.string.find_emergancy_room
        })
        findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener { finish() }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // The observer is bound to this activity's lifecycle. A type absent from the map gives an
        // empty list, which clears the rows and pins.
        LocationService.liveDataLocations.observe(this, Observer { locations ->
            showLocations(locations[locationType] ?: listOf())
        })
    }

    private fun showLocations(all: List<Location>) {
        // -1 stands for no filter; any negative value shows every location of the type.
        val locId = intent.getDoubleExtra("locId", -1.0)
        val list = findViewById<LinearLayout>(R.id.location_list)
        list.removeAllViews()
        val shown = ArrayList<Location>()
        // The index counts over all locations of the type, not only the shown ones. It therefore
        // stays the location's place in that list even when locId filters.
        all.forEachIndexed { index, location ->
            if (locId < 0 || location.id == locId) {
                shown.add(location)
                list.addView(LocationDetailsView(this).apply { setLocation(location) })
                actionButton(location, index)?.let { list.addView(it) }
            }
        }
        this.shown = shown
        showPins()
    }

    /** The index is the location's place in the type's list, which LocationScheduleActivity reads. */
    private fun actionButton(location: Location, index: Int): Button? = when {
        // Reserve needs the urgent-care type, the patient-queue setting and queue settings on the
        // location.
        locationType == LocationTypes.UrgentCareType.value && ConfigurationInfo.displayPatientQueue() && location.queueSettings != null ->
            Button(this).apply {
                setText(R.string.reserve)
                setOnClickListener { startActivity(Intent(this@MapPinActivity, LocationScheduleActivity::class.java).putExtra("locationId", index)) }
            }
        // This button needs the setting, a signed-in user and a non-empty pharmacy id; that last
        // check is what makes the !! below hold.
        locationType == LocationTypes.PharmacyType.value && ConfigurationInfo.displayAddPharmacyButton() && EpicService.isLoggedIn() && !location.pharmacyId.isNullOrEmpty() ->
            Button(this).apply {
                setText(R.string.set_preferred_pharmacy)
                setOnClickListener { addPharmacy(location.pharmacyId!!) }
            }
        else -> null
    }

    private fun addPharmacy(pharmacyId: String) {
        // The processing dialog stays up until the callback dismisses it, whatever the result.
        uchDialog.show(R.string.processing, 0)
        PharmacyService.addPharmacy(this, pharmacyId) { success, message ->
            uchDialog.dismiss()
            AlertDialog.Builder(this)
                .setTitle(if (success) R.string.success else R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        showPins()
    }

    private fun showPins() {
        val map = googleMap ?: return
        map.clear()
        for (location in shown) {
            // A location without coordinates is skipped rather than pinned at zero.
            val position = LatLng(location.geoLocation?.lat ?: continue, location.geoLocation?.lon ?: continue)
            map.addMarker(MarkerOptions().position(position).title(location.name))
        }
        // Centers on the first shown location at zoom 10. If that location has no coordinates, the
        // camera stays where it was, even when later locations have pins.
        shown.firstOrNull()?.geoLocation?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.lat, it.lon), 10f)) }
    }
}
