package com.brabevel.core.venue

import com.brabevel.NullCheckRunner
import com.brabevel.NativeObject
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.MappedBeacon
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.CppSharedPtr

/**
 * Kotlin view of a native venue manager; every lookup forwards nativeRef to a JNI function and
 * wraps each returned native pointer in a model object.
 */
internal class VenueFacilityManagerImpl(cppSharedPtr: CppSharedPtr) : NativeObject(cppSharedPtr),
  VenueFacilityManager {

    /**
     * Obtains details about a facility using its internal identifier.
     *
     * @param facilityInternalIdentifier the internal identifier of the facility.
     *
     * @return a [Facility] for the matching identifier, or null if the facility could not be found.
     */
    override fun getFacility(facilityInternalIdentifier: Int): Facility? {
      // A null native result becomes a null Facility; nonNullOr is given a lazily built message
      // that names the identifier that found nothing.
      return NullCheckRunner.nonNullOr(
        getFacilityFromInternalIdentifier0(nativeRef, facilityInternalIdentifier)?.let {
          Facility(
            it
          )
        }
        , { "No facility found for internal identifier $facilityInternalIdentifier" }
      )
    }

    /**
     * Obtains details about a facility using its [facilityExternalIdentifier].
     *
     * @param facilityExternalIdentifier the external identifier of the facility.
     *
     * @return a [Facility] for the matching identifier, or null if the facility could not be found.
     */
    override fun getFacility(facilityExternalIdentifier: String): Facility? {
      // Same pattern as the internal-identifier lookup, keyed by the external string instead.
      return NullCheckRunner.nonNullOr(
        getFacilityFromExternalIdentifier0(nativeRef, facilityExternalIdentifier)?.let {
        Facility(
          it
        )
      }
      , { "No facility found for external identifier $facilityExternalIdentifier" }
      )
    }

    /**
     * Obtains details about a venue using its internal [venueInternalIdentifier].
     *
     * @param venueInternalIdentifier the internal identifier of the venue.
     *
     * @return a [Venue] for the matching internal identifier, or null if the venue could not be found.
     */
    override fun getVenue(venueInternalIdentifier: Int): Venue? {
      // Null from native yields null here rather than an empty Venue.
      return NullCheckRunner.nonNullOr(
        getVenueFromInternalIdentifier0(nativeRef, venueInternalIdentifier)?.let {
          Venue(
            it
          )
        }, { "No venue found for internal identifier $venueInternalIdentifier" }
      )
    }

    /**
     * Obtains details about a venue using its external identifier.
     *
     * @param venueExternalIdentifier the external identifier of the venue.
     *
     * @return a [Venue] for the matching external identifier, or null if the venue could not be found.
     */
    override fun getVenue(venueExternalIdentifier: String): Venue? {
      return NullCheckRunner.nonNullOr(
        getVenueFromExternalIdentifier0(nativeRef, venueExternalIdentifier)?.let {
          Venue(
            it
          )
        }, { "No venue found for external identifier $venueExternalIdentifier" }
      )
    }

    /**
     * Obtains details about all venues.
     *
     * @return a set of [Venue]s containing all known venues. Cannot be null.
     */
    override fun getVenues(): Set<Venue> {
      // A null native array, logged by nonNullOr, gives an empty set; duplicates collapse in
      // toSet according to Venue equality.
      return NullCheckRunner.nonNullOr(getVenues0(nativeRef)?.map { Venue(it) }?.toSet(), { "No venues found" }) ?: emptySet()
    }

    /**
     * Obtains details about all mapped beacons for a given venue, facility, and level.
     *
     * @param venueId The id of the venue.
     * @param facilityId The id of the facility.
     * @param levelId The id of the level.
     *
     * @return a set of [MappedBeacon]s for the matching venue, facility, and level identifiers. Cannot be null.
     */
    override fun getMappedBeacons(venueId: Int, facilityId: Int, levelId: Int): Set<MappedBeacon> {
      // Same rule as getVenues: a null native array, like an empty one, gives an empty set.
      return NullCheckRunner.nonNullOr(getMappedBeacons0(nativeRef, venueId, facilityId, levelId)?.map { MappedBeacon(it) }?.toSet(), { "No mapped beacons found" }) ?: emptySet()
    }

    /**
     * Registers a listener on the native venue facility manager.
     *
     * @param ptr reference to the native object.
     * @param listener a listener to be notified of venue and facility events.
     *
     * @return an opaque pointer containing the native wrapper of the listener.
     */
    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr {
      // The cast throws ClassCastException for any PTRListener that is not a
      // VenueFacilityManager.Listener; the returned pointer is the handle later needed by
      // removeListener0.
      return addListener0(ptr, listener as VenueFacilityManager.Listener)
    }

    /**
     * Native implementation of [getFacility] using the internal identifier of the facility.
     *
     * @param nativeRef reference to the native object.
     * @param facilityInternalIdentifier the internal identifier of the facility.
     *
     * @return the matching facility data model's native object reference, or null if the facility could not be found.
     */
    private external fun getFacilityFromInternalIdentifier0(
      nativeRef: CppSharedPtr,
      facilityInternalIdentifier: Int
    ): CppSharedPtr?

    /**
     * Native implementation of [getFacility] using the external identifier of the facility.
     *
     * @param nativeRef reference to the native object.
     * @param facilityExternalIdentifier the external identifier of the facility.
     *
     * @return the matching facility data model's native object reference, or null if the facility could not be found.
     */
    private external fun getFacilityFromExternalIdentifier0(
      nativeRef: CppSharedPtr,
      facilityExternalIdentifier: String
    ): CppSharedPtr?

    /**
     * Native implementation of [getVenue] using the internal identifier of the venue.
     *
     * @param nativeRef reference to the native object.
     * @param venueInternalIdentifier the internal identifier of the venue.
     *
     * @return the matching venue's native object reference, or null if the venue could not be found.
     */
    private external fun getVenueFromInternalIdentifier0(
      nativeRef: CppSharedPtr,
      venueInternalIdentifier: Int
    ): CppSharedPtr?

    /**
     * Native implementation of [getVenue] using the external identifier of the venue.
     *
     * @param nativeRef reference to the native object.
     * @param venueExternalIdentifier the external identifier of the venue.
     *
     * @return the matching venue's native object reference, or null if the venue could not be found.
     */
    private external fun getVenueFromExternalIdentifier0(
      nativeRef: CppSharedPtr,
      venueExternalIdentifier: String
    ): CppSharedPtr?

    /**
     * Native implementation of the getMappedBeacons function.
     *
     * @param nativeRef reference to the native object.
     * @param venueId the id of the venue.
     * @param facilityId the id of the facility.
     * @param levelId the id of the level.
     *
     * @return the matching mapped beacons' native object references, or null if none could be found.
     */
    private external fun getMappedBeacons0(
      nativeRef: CppSharedPtr,
      venueId: Int,
      facilityId: Int,
      levelId: Int
    ): Array<CppSharedPtr>?

    /**
     * Native implementation of the getVenues function.
     *
     * @param nativeRef reference to the native object.
     *
     * @return all known venues' native object references, or null if the venues could not be found.
     */
    private external fun getVenues0(
      nativeRef: CppSharedPtr
    ): Array<CppSharedPtr>?

    /**
     * Adds an event listener on the built-in CPP venue facility manager.
     *
     * @param nativeRef reference to the native object.
     * @param listener the listener to register.
     *
     * @return an opaque pointer containing the wrapper of the listener.
     * This pointer may then be passed to [removeListener0] to de-register the listener.
     */
    protected external fun addListener0(nativeRef: CppSharedPtr, listener: VenueFacilityManager.Listener): CppSharedPtr

    /**
     * Removes an event listener.
     *
     * @param nativeRef reference to the native object.
     * @param listenerWrapper opaque reference to the listener to deregister,
     * as returned from a call to [addListener0].
     */
    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /**
     * Loads the native library when the companion is first initialised so the external functions
     * resolve.
     */
    companion object {
      init {
        System.loadLibrary("multiplatform")
      }
    }
}
