/*
 * Checks that startPointr, which uses the placeholder licence keys, leaves the SDK in
 * FAILED_VALIDATION with no venues loaded.
 */
package com.brabevel.core.management

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PointrLicenceTest {
    @Test
    fun startWithTheCodesKeysFailsValidationAndServesNoContent() {
        val pointr = startPointr()

        assertEquals(Pointr.State.FAILED_VALIDATION, pointr.state)
        assertTrue(pointr.venueFacilityManager.venues.isEmpty())
    }
}
