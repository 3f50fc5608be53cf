package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.dataaccess.models.geofence.LatLon
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.GeometryUtils
import com.brabevel.core.util.Point2D
import com.brabevel.orDefault

/**
 * Represents a location of a user.
 *
 * [Location] has Facility and [Level] information to locate user
 * within a Level. Each level configuration varies and hence, it
 * is necessary to receive information of relevant [Level] for
 * the current location.
 */
open class Location internal constructor(@JvmField val cppPtr: CppSharedPtr) : Parcelable {
    
    /**
     * Builds the native location from coordinates and the level's facility and venue; see
     * createLocationFromLatLon.
     */
    constructor(latLon: LatLon, level: Level) : this(createLocationFromLatLon(latLon, level))
    
    /**
     * Returns if the location is valid or not.
     *
     * @return `true` if it is valid, `false` otherwise.
     */
    open fun isValid(): Boolean = isValid0(cppPtr)
    
    /**
     * Returns if the location is GPS valid or not.
     *
     * @return `true` if it is valid, `false` otherwise.
     */
    open fun isGpsValid(): Boolean = isGpsValid0(cppPtr)
    
    /**
     * Returns if the location is valid except Venue and Facility checks or not.
     *
     * @return `true` if it is valid, `false` otherwise.
     */
    open fun isValidExceptVenueFacility(): Boolean = isValidExceptVenueFacility0(cppPtr)
    
    /**
     * Returns if the location is valid except Venue or not.
     *
     * @return `true` if it is valid, `false` otherwise.
     */
    open fun isValidExceptVenue(): Boolean = isValidExceptVenue0(cppPtr)
    
    /**
     * Returns the x coordinate of [Location].
     *
     * @return x coordinate.
     */
    open val x: Float
        get() = getX0(cppPtr)
    
    /**
     * Returns the y coordinate of [Location].
     *
     * @return y coordinate.
     */
    open val y: Float
        get() = getY0(cppPtr)
    
    /**
     * Returns the latitude of [Location].
     *
     * @return latitude.
     */
    open val latitude: Double
        get() = getLatitude0(cppPtr)
    
    /**
     * Returns the longitude of [Location].
     *
     * @return longitude.
     */
    open val longitude: Double
        get() = getLongitude0(cppPtr)
    
    /**
     * Returns the [Venue] where [Location] is located.
     *
     * @return Venue
     */
    open val venue: Venue?
        get() = getVenue0(cppPtr)?.let(::Venue)
    
    /**
     * Returns the [Facility] where [Location] is located.
     *
     * @return [Facility]
     */
    open val facility: Facility?
        get() = getFacility0(cppPtr)?.let(::Facility)
    
    /**
     * Returns the [Level] where [Location] is located.
     *
     * @return [Level]
     */
    open val level: Level?
        get() = getLevel0(cppPtr)?.let(::Level)
    
    /**
     * Reading x, y and level each call into native code.
     */
    override fun toString(): String =
            "(" + x + ", " + y + ") R =  @" + level + " "
    
    /**
     * Compares by value: local coordinates, geographic coordinates and level must all match; venue
     * and facility are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Location) {
            return false
        }
        
        val location = other
        return x == location.x && y == location.y && latitude == location.latitude
                && longitude == location.longitude && level == location.level
    }
    
    override fun hashCode(): Int {
        // Zero maps to 0 so that 0.0f and -0.0f, which compare equal with ==, also hash alike.
        var result = if (x != 0.0f) java.lang.Float.floatToIntBits(x) else 0
        result = 31 * result + (if (y != 0.0f) java.lang.Float.floatToIntBits(y) else 0)
        // Unlike x and y, these use Double.hashCode directly, which gives 0.0 and -0.0 different
        // hashes.
        result = 31 * result + java.lang.Double.valueOf(latitude).hashCode()
        result = 31 * result + java.lang.Double.valueOf(longitude).hashCode()
        result = 31 * result + (level?.hashCode() ?: 0)
        return result
    }
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(serializeLocation0(cppPtr))
    }
    
    private external fun getX0(cppPtr: CppSharedPtr): Float
    private external fun getY0(cppPtr: CppSharedPtr): Float
    private external fun getLatitude0(cppPtr: CppSharedPtr): Double
    private external fun getLongitude0(cppPtr: CppSharedPtr): Double
    private external fun isValid0(cppPtr: CppSharedPtr): Boolean
    private external fun isGpsValid0(cppPtr: CppSharedPtr): Boolean
    private external fun isValidExceptVenueFacility0(cppPtr: CppSharedPtr): Boolean
    private external fun isValidExceptVenue0(cppPtr: CppSharedPtr): Boolean
    private external fun getVenue0(cppPtr: CppSharedPtr): CppSharedPtr?
    private external fun getFacility0(cppPtr: CppSharedPtr): CppSharedPtr?
    private external fun getLevel0(cppPtr: CppSharedPtr): CppSharedPtr?
    private external fun serializeLocation0(cppPtr: CppSharedPtr): ByteArray
    
    companion object {
        /**
         * Local x and y are derived from the latitude and longitude through the level's facility;
         * venue and facility pointers are null when the level has none.
         */
        fun createLocationFromLatLon(latLon: LatLon, level: Level): CppSharedPtr {
            val facility = level.facility
            // Without a facility there are no local coordinates, so a zero point is used
            val point = facility?.let {
                GeometryUtils.getPointrCoordinatesFromLatLngForFacility(latLon, it)
            } orDefault { Point2D(0f, 0f) }
            
            // Passing nulls for venue or facility leaves them unset on the native side.
            return createLocation0(
                    point.x, point.y, latLon.latitude, latLon.longitude,
                    facility?.venue?.cppSharedPtr, facility?.cppSharedPtr, level.cppSharedPtr)
        }
        
        @JvmStatic
        private external fun createLocation0(
                x: Float, y: Float, latitude: Double, longitude: Double,
                venueCppPtr: CppSharedPtr?, facilityCppPtr: CppSharedPtr?, levelCppPtr: CppSharedPtr?
        ): CppSharedPtr
        
        @JvmStatic
        private external fun deserializeLocation0(serializedLocation: ByteArray): CppSharedPtr
        
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location {
                // A null array from the parcel becomes an empty one before deserialization.
                val serializedLocation = source.createByteArray() ?: ByteArray(0)
                return Location(deserializeLocation0(serializedLocation))
            }
            
            override fun newArray(size: Int): Array<out Location?> {
                return arrayOfNulls(size)
            }
        }
        
        /**
         * Loads the native library before createLocation0 or deserializeLocation0 can run.
         */
        init {
            System.loadLibrary("multiplatform")
        }
        
    }
}
