/*
 * Checks path sessions against the campus content. The user is placed by the main entrance on
 * level 1 with one beacon reading, Cardiology is found by search, and a session is started to it.
 * The first test checks the calculated path's turn sequence, the lift step and the distances. The
 * second feeds a reading near the clinic and expects the session to end as Arrived. Every
 * assertion follows its calls with no waiting.
 */
package com.brabevel.core.pathfinding

import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.management.runningPointr
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirectionType
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionListener
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.poi.models.PoiContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathTest {
    @Test
    fun pathToAnotherFloorTakesTheLiftWithItsTurnsAndDistances() {
        val pointr = runningPointr()
        val supplier = pointr.locationStreamHub.locationDataSupplierImpl
        // by the main entrance, on level 1
        supplier.processBeaconData(RawBeaconData(1, 13, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))
        // single() fails unless the search finds exactly one POI.
        val cardiology = pointr.poiManager.searchPois(pointr.venueFacilityManager.getVenue(1)!!, "Cardiology")!!.poiList.single()
        val paths = mutableListOf<Path>()

        val session = pointr.pathManager.startPathSession(PoiContainer(cardiology))!!
        // The listener is added after startPathSession returns and the directions are read at
        // once, so the test expects the calculated path to reach a listener added at this point.
        session.addListener(object : PathSessionListener {
            override fun onPathSessionCalculatedPath(pathSession: PathSession, calculatedPath: Path) {
                paths.add(calculatedPath)
            }
        })

        assertEquals(PathSessionState.Active, session.state)
        val directions = paths.single().directions
        assertEquals(
            listOf(PathDirectionType.GoStraight, PathDirectionType.TurnRight, PathDirectionType.TurnLeft,
                PathDirectionType.UpwardPortal, PathDirectionType.TurnLeft, PathDirectionType.TurnRight, PathDirectionType.Destination),
            directions.map { it.directionType })
        // Index 3 is the UpwardPortal step in the expected sequence, the only level change.
        val lift = directions[3]
        assertEquals(NodeType.Lift, lift.nodeType)
        assertEquals("Take the lift up to Level 2", lift.message)
        assertEquals(2, directions.last().location.level!!.index)
        // The per-direction distances must add up to the path's walking distance within 0.01 m.
        assertEquals(paths.single().walkingDistance, directions.map { it.distanceInMeters }.sum(), 0.01f)
        // Every step but the final Destination must cover some distance.
        assertTrue(directions.dropLast(1).all { it.distanceInMeters > 0 })
    }

    @Test
    fun theSessionEndsAsArrivedOnceTheUserIsAtTheDestination() {
        val pointr = runningPointr()
        val supplier = pointr.locationStreamHub.locationDataSupplierImpl
        supplier.processBeaconData(RawBeaconData(1, 13, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))
        val cardiology = pointr.poiManager.searchPois(pointr.venueFacilityManager.getVenue(1)!!, "Cardiology")!!.poiList.single()
        val states = mutableListOf<PathSessionState>()
        val session = pointr.pathManager.startPathSession(PoiContainer(cardiology))!!
        session.addListener(object : PathSessionListener {
            override fun onPathSessionUpdatedState(pathSession: PathSession, sessionState: PathSessionState) {
                states.add(sessionState)
            }
        })

        // two metres from the clinic, on level 2
        supplier.processBeaconData(RawBeaconData(1, 22, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))

        // Exactly two state updates are expected, Active then Arrived, with no others between
        // them.
        assertEquals(listOf(PathSessionState.Active, PathSessionState.Arrived), states)
        assertEquals(PathSessionState.Arrived, session.state)
    }
}
