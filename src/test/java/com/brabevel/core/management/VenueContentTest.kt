/*
 * Checks the venue content loaded into a running SDK. It covers the two venue titles, the campus's
 * single facility with levels 0 to 2, the POIs on level 1 with their level and venue links and
 * extra data, and some POI types on the campus.
 */
package com.brabevel.core.management

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VenueContentTest {
    @Test
    fun venuesFacilitiesLevelsAndPointsComeFromTheContent() {
        val pointr = runningPointr()

        // Sorting by internalIdentifier keeps the expected order independent of the manager's list
        // order.
        val venues = pointr.venueFacilityManager.venues.sortedBy { it.internalIdentifier }
        assertEquals(listOf("Brightvale Campus", "Other Locations"), venues.map { it.title })
        val campus = venues[0]
        val facility = campus.facilities.single()
        assertEquals(facility, pointr.venueFacilityManager.getFacility(1))
        assertEquals(listOf(0, 1, 2), facility.levels.map { it.index })
        // Index 1 of the list is the level with index 1, because the previous line pins the list
        // to 0, 1, 2.
        val levelOne = facility.levels[1]
        val pois = pointr.poiManager.getPois(levelOne)!!.poiList
        // Every POI returned for a level must point back to that level and to the campus.
        assertTrue(pois.all { it.level == levelOne && it.venue == campus })
        val entrance = pois.single { it.name == "Main Entrance" }
        assertEquals("Brightvale Parking Garage", entrance.extraData["Parking"])
        assertTrue(pointr.poiManager.getAllPoiTypes(campus)!!.containsAll(listOf("Destination", "Pharmacy", "Lift")))
    }
}
