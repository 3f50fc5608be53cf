/*
 * Checks that simulated beacons reach PositionManager listeners. The first test records every
 * position and level change from the beacon simulator, waits for a valid position and a level
 * change, then checks their type, level and the manager's current location. The second test counts
 * valid positions from a repeating simulation, cancels it, and checks that the count then stops
 * growing. Callbacks come on the simulator's thread, so the collected values are kept in
 * thread-safe holders.
 */
package com.brabevel.core.management

import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PositionTest {
    @Test
    fun simulatedBeaconReadingsReachThePositionListenersAsPositions() {
        // runningPointr forces RUNNING, since the placeholder licence would otherwise leave the
        // SDK with no content.
        val pointr = runningPointr()
        val locations = CopyOnWriteArrayList<CalculatedLocation>()
        val levels = CopyOnWriteArrayList<Level>()
        pointr.positionManager.addListener(object : PositionManager.Listener {
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
                locations.add(calculatedLocation)
            }

            override fun onPositionManagerDetectedPositionLevelChange(level: Level) {
                levels.add(level)
            }

            override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {}
            override fun onPositionManagerPositionIsFading() {}
            override fun onPositionManagerPositionIsLost() {}
        })
        // The test expects a reading of this beacon to place the user indoors on the level with
        // index 2.
        val beacon = pointr.venueFacilityManager.getMappedBeacons(1, 1, 2).first()

        pointr.locationStreamHub.simulateBeacon(beacon, 1)
        // the level change is told right after the position, on the simulator's thread
        waitFor { locations.any { it.isValid } && levels.isNotEmpty() }

        // Invalid positions may come first, so the first valid one is the one checked.
        val location = locations.first { it.isValid }
        assertEquals(CalculatedLocation.LocationType.INDOOR, location.type)
        assertEquals(2, location.level!!.index)
        // Exactly one level change is expected, to the level with index 2.
        assertEquals(listOf(2), levels.map { it.index })
        // The manager's current location must be that same first valid position.
        assertEquals(location, pointr.positionManager.currentCalculatedLocation)
    }

    @Test
    fun aCancelledSimulatedBeaconFeedsNoMorePositions() {
        val pointr = runningPointr()
        // An AtomicInteger is used because increments come from the simulator's thread while the
        // test thread reads the count.
        val count = java.util.concurrent.atomic.AtomicInteger()
        pointr.positionManager.addListener(object : PositionManager.Listener {
            // The parameter is nullable here, and the safe call counts only non-null, valid
            // positions.
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation?) {
                if (calculatedLocation?.isValid == true) count.incrementAndGet()
            }

            override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}
            override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {}
            override fun onPositionManagerPositionIsFading() {}
            override fun onPositionManagerPositionIsLost() {}
        })
        pointr.locationStreamHub.simulateBeacon(pointr.venueFacilityManager.getMappedBeacons(1, 1, 1).first(), 5)
        waitFor { count.get() > 0 }

        // The first sleep lets any delivery already in flight finish before the snapshot, so a
        // late callback cannot make the test flaky. The count must then stay unchanged for 500 ms
        // more.
        pointr.locationStreamHub.cancelBeaconTask()
        Thread.sleep(200)
        val afterCancel = count.get()
        Thread.sleep(500)

        assertEquals(afterCancel, count.get())
    }
}
