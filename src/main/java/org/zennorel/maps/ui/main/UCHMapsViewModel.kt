/*
 * Holds the map screen's state as LiveData and loads venue POIs through the Pointr.getPointr()
 * singleton. preloadData asks the SDK to load every venue; it updates non-campus venues at once,
 * and the CAMPUS_ID venue only if its content is already ready. updateData then fills allPois,
 * landmarks, destinations, amenities and levels from the campus venue, and worldPois from the
 * OTHER_ID venue. Lookups search the campus list first and then the world list. Most setters use
 * postValue and may be called from any thread, while setAppointments sets the value directly and
 * needs the main thread.
 */
package org.zennorel.maps.ui.main

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.zennorel.data.Amenity
import org.zennorel.data.WayfindingAppointment
import org.zennorel.pointr.map.MAIN_FACILITY_ID
import org.zennorel.pointr.map.UCHMapController

/**
 * extraData key whose value is the id of the campus POI that findClosestParking returns.
 */
const val PARKING_KEY = "parking"

const val GARAGE_EXTRADATA_KEY = "Parking"

const val VALET_KEY = "valet"

/**
 * Keyword that, together with portal POIs, puts a POI into landmarks.
 */
const val LANDMARK_KEY = "landmark"

const val STAFF_RESTROOM = "Staff Restroom"

/**
 * Venue internalIdentifier that updateData treats as the campus; the fragment shows this venue,
 * and its POIs fill allPois.
 */
const val CAMPUS_ID = 1

const val OTHER_VENUE = "other"

const val CONFERENCE = "conference"

const val GARAGE = "garage"

/**
 * Venue internalIdentifier whose POIs fill worldPois and the parking half of search.
 */
const val OTHER_ID = 2

/**
 * POI type that puts a campus POI into destinations.
 */
const val DESTINATION_TYPE = "Destination"

class UCHMapsViewModel : ViewModel() {
    private val TAG = UCHMapController::class.java.simpleName


    enum class MapState {
        INITIALIZING, LOADING, READY
    }
    enum class ViewMode {
        INDOOR, OUTDOOR
    }
    enum class TrackingMode {
        OFF, ON
    }
    val state: LiveData<MapState>
        get() { return _state }
    /**
     * Starts as INITIALIZING, so the fragment's first state observer moves straight on to LOADING.
     */
    private val _state = MutableLiveData<MapState>(MapState.INITIALIZING)
    /**
     * Posted, so several calls before the main thread runs deliver only the last value.
     */
    fun setState(newState: MapState) { _state.postValue(newState) }
    val levels: LiveData<List<Level>>
        get() { return _levels }
    private val _levels = MutableLiveData<List<Level>>()
    private val _amenities = MutableLiveData<List<Amenity>>()
    private val _selectedAmenity = MutableLiveData<Amenity?>()

    val amenities: LiveData<List<Amenity>>
        get() { return _amenities }

    val selectedAmenity: LiveData<Amenity?>
        get() { return _selectedAmenity }

    fun setSelectedAmenity(amenity: Amenity?) = _selectedAmenity.postValue(amenity)
    private val _selectedPoi = MutableLiveData<Poi?>()

    val selectedPoi: LiveData<Poi?>
        get() = _selectedPoi

    fun setSelectedPoi(poi: Poi?) = _selectedPoi.postValue(poi)
    private val _appointments = MutableLiveData<Array<WayfindingAppointment>>()
    val appointments: LiveData<Array<WayfindingAppointment>>
        get() = _appointments

    fun setAppointments(appointments: Array<WayfindingAppointment>) {
        // Set directly, so it must run on the main thread; setValue throws IllegalStateException
        // from any other thread.
        this._appointments.value = appointments
    }

    private val _data = MutableLiveData<Venue?>()
    val data: LiveData<Venue?>
        get() = _data

    val selectedLevel: LiveData<Level?> = MutableLiveData()

    private val _destinations = MutableLiveData<List<Poi>>()
    val destinations: LiveData<List<Poi>>
        get() = _destinations

    private val _worldPois = MutableLiveData<List<Poi>>()
    val worldPois: LiveData<List<Poi>>
        get() = _worldPois

    /**
     * Starts as INDOOR, so the floor picker and amenities bar are visible at first.
     */
    private val _viewMode = MutableLiveData<ViewMode>(ViewMode.INDOOR)
    val viewMode: LiveData<ViewMode>
        get() {
            return _viewMode
        }

    fun setViewMode(mode: ViewMode) {
        _viewMode.postValue(mode)
    }

    /**
     * Reads the current value, not a pending posted one: INDOOR becomes OUTDOOR, and anything else
     * becomes INDOOR.
     */
    fun toggleViewMode() { setViewMode(if (_viewMode.value == ViewMode.INDOOR) ViewMode.OUTDOOR else ViewMode.INDOOR) }

    private val _trackingMode = MutableLiveData<TrackingMode>(TrackingMode.OFF)
    val trackingMode: LiveData<TrackingMode>
        get() {
            return _trackingMode
        }

    fun setTrackingMode(mode: TrackingMode) {
        _trackingMode.postValue(mode)
    }
    /**
     * Four-thread pool for searches; it is shut down with the view model, and after that submit
     * throws RejectedExecutionException.
     */
    private val backgroundThread: ExecutorService = Executors.newFixedThreadPool(4)
    /**
     * Incremented by each search; a background search posts only while its number is still the
     * latest.
     */
    private val searchGeneration = AtomicInteger()

    override fun onCleared() {
        super.onCleared()
        backgroundThread.shutdownNow()
    }
    /**
     * Campus venue POIs, empty until the campus data is loaded; getPoiFor, findClosestParking and
     * searchAppointment read it.
     */
    private var allPois: List<Poi> = emptyList()
    var landmarks: List<Poi> = emptyList()
        private set

    fun preloadData() {
        val venueFacilityManager = Pointr.getPointr()?.venueFacilityManager
        if (venueFacilityManager != null) {
            val dataManager = Pointr.getPointr()?.dataManager
            for (venue in venueFacilityManager.venues) {
                dataManager?.loadDataForVenue(venue)
                if (venue.internalIdentifier == CAMPUS_ID) {
                    // The campus venue is used only if its content is ready just after the load
                    // request; otherwise its lists stay empty until updateData runs again for it.
                    if (dataManager?.isVenueContentReady(venue, true) == true) {
                        Log.e("ViewModel", "content ready for " + venue.internalIdentifier)
                        updateData(venue)
                    }
                } else {
                    updateData(venue)
                }
            }
        }
    }

    fun isViewingIndoor(): Boolean {
        return _viewMode.value == ViewMode.INDOOR
    }
    /**
     * Always posts the venue itself; ids other than CAMPUS_ID and OTHER_ID are only logged.
     */
    fun updateData(venue: Venue) {
        _data.postValue(venue)
        when (venue.internalIdentifier) {
            CAMPUS_ID -> updateAnchutzVenueData(venue)
            OTHER_ID -> updateOtherVenueData(venue)
            else -> {
                Log.e(TAG, "Fetched data for unknown venue with internalId: ${venue.internalIdentifier}, title: ${venue.title}, externalId: ${venue.externalIdentifier}")
            }
        }
    }

    private fun updateOtherVenueData(venue: Venue) {
        // A missing SDK or POI manager gives an empty list.
        val allPoisArrayList: List<Poi> = Pointr.getPointr()?.poiManager?.getPois(venue)?.poiList ?: ArrayList()
        _worldPois.postValue(allPoisArrayList)
    }

    /**
     * Derives every campus list from a single POI fetch.
     */
    private fun updateAnchutzVenueData(venue: Venue) {
        val allPoisArrayList: List<Poi> = Pointr.getPointr()?.poiManager?.getPois(venue)?.poiList ?: ArrayList()
        allPois = allPoisArrayList
        landmarks = allPois.filter { poi: Poi -> poi.keywords.contains(LANDMARK_KEY) || poi.isPortal }
        _destinations.postValue(allPois.filter { it.type == DESTINATION_TYPE })

        val allPoiTypes = Pointr.getPointr()?.poiManager?.getAllPoiTypes(venue) ?: emptyList()
        val uniqueAmenityTypes = mutableSetOf<Amenity>()
        // Keeps one amenity per type and skips negative priorities. For example, strings mapping
        // to types X(2), Y(-1), X(2) and Z(0) give [Z, X] after the sort.
        for (poiTypeString in allPoiTypes) {
            val poiType = Amenity.getByPoiType(poiTypeString)
            if (poiType.type.priority < 0) {
                continue
            }
            if (uniqueAmenityTypes.any { it.type == poiType.type }) {
                continue
            }
            uniqueAmenityTypes.add(poiType)
        }
        // after sorting the set will be sorted as a list so we can refer to it as List instead of set
        _amenities.postValue(uniqueAmenityTypes.sortedBy { amenity: Amenity -> amenity.type.priority })

        val ground = venue.facilities.firstOrNull { f: Facility -> f.internalIdentifier == MAIN_FACILITY_ID } // TODO: get main facility universally, instead of hardcoding 1
        // Levels are posted only when the main facility and its levels both exist; otherwise the
        // floor picker keeps its previous floors.
        if (ground != null) {
            val levels = ground.levels
            if (levels != null) {
                _levels.postValue(levels)
            }
        }

        val allPoiTypesJoined: String = Pointr.getPointr()?.poiManager?.getAllPoiTypes(venue)?.joinToString { it } ?: ""
        Log.e(TAG, allPoiTypesJoined)
    }

    private val _searchResults = MutableLiveData<List<Poi>>()
    val searchResults: LiveData<List<Poi>>
        get() {
            return _searchResults
        }

    /**
     * Queries shorter than three characters clear the results at once: "ca" posts an empty list,
     * and "car" starts a background search. The generation is raised first even for short queries,
     * so an older, longer search still running cannot overwrite the cleared list.
     */
    fun search(query: String) {
        val lowercase = query.lowercase(Locale.getDefault())
        val generation = searchGeneration.incrementAndGet()
        if (lowercase.length < 3) {
            _searchResults.postValue(ArrayList())
            return
        }

        // Runs on the four-thread pool, so two overlapping queries can finish in either order;
        // only the newest query posts its result.
        backgroundThread.submit(Runnable {
            val ground: Venue? = Pointr.getPointr()?.venueFacilityManager?.getVenue(CAMPUS_ID)
            val parking: Venue? = Pointr.getPointr()?.venueFacilityManager?.getVenue(OTHER_ID)
            val current = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
            var groundResults: List<Poi> = emptyList()
            if (ground != null) {
                groundResults = Pointr.getPointr()?.poiManager?.searchPois(ground, lowercase)?.poiList ?: emptyList()
            }
            var parkingResults: List<Poi> = emptyList()
            if (parking != null) {
                parkingResults = Pointr.getPointr()?.poiManager?.searchPois(parking, lowercase)?.poiList ?: emptyList()
            }
            // Campus matches come before parking matches until the optional sort below.
            var results = groundResults + parkingResults;
            if (current != null) {
                // Sorts by approximate distance from the current location; a null distance
                // compares as smallest, so such POIs come first.
                results = results.sortedBy { poi -> Pointr.getPointr()?.pathManager?.getApproximateDistance(current, poi) }
            }

            // A search that finishes after a newer one has started drops its results.
            synchronized(searchGeneration) {
                if (generation == searchGeneration.get()) {
                    _searchResults.postValue(results)
                }
            }
        })
    }

    /**
     * Checks the campus POIs first, then the world POIs; returns null if neither has the id.
     */
    fun getPoiFor(id: String) : Poi? {
        return allPois.firstOrNull { poi -> poi.id == id } ?: _worldPois.value?.firstOrNull { poi -> poi.id == id }
    }

    /**
     * Searches campus POIs only, and returns the first POI with that name.
     */
    fun getPoiForName(name: String): Poi? {
        return allPois.firstOrNull { poi -> poi.name == name }
    }

    fun findValetParking(poi: Poi?): Poi? {
        return if (poi?.extraData?.get(VALET_KEY) != null) {
            findClosestValetParking(poi)
        } else {
            null
        }
    }

    private fun findClosestValetParking(poi: Poi?): Poi? {
        return null
    }

    /**
     * Returns null when the key is missing or when no campus POI has the stored id.
     */
    fun findClosestParking(poi: Poi?): Poi? {
        val parkingId = poi?.extraData?.get(PARKING_KEY) ?: return null
        return allPois.firstOrNull { poi ->
            poi.id == parkingId
        }
    }

    /**
     * Same lookup order as getPoiFor, keyed by the appointment's poi id.
     */
    fun searchAppointment(appointment: WayfindingAppointment?) : Poi? {
        val id = appointment?.poi
        return allPois.firstOrNull { poi -> poi.id == id }
                ?: _worldPois.value?.firstOrNull { poi -> poi.id == id }
    }
}
