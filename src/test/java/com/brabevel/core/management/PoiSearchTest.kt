/*
 * Checks POI search on venue 1. An uppercase fragment matches a name regardless of case, a word
 * absent from every name ("heart") still finds a POI, and an unknown word returns a non-null
 * result with an empty list.
 */
package com.brabevel.core.management

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiSearchTest {
    @Test
    fun pointsAreFoundByNameOrKeywordWhateverTheCase() {
        val pointr = runningPointr()
        val campus = pointr.venueFacilityManager.getVenue(1)!!

        assertEquals(listOf("Radiology"), pointr.poiManager.searchPois(campus, "RADIO")!!.poiList.map { it.name })
        assertEquals(listOf("Cardiology Clinic"), pointr.poiManager.searchPois(campus, "heart")!!.poiList.map { it.name })
        assertTrue(pointr.poiManager.searchPois(campus, "prospect")!!.poiList.isEmpty())
    }
}
