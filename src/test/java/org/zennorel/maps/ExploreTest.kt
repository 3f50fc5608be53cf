package org.zennorel.maps

import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.management.runningPointr
import com.brabevel.core.map.ui.PoiView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.zennorel.grantLocation
import org.zennorel.launchMaps
import org.zennorel.maps.ui.main.UCHMapsFragment
import org.zennorel.waitUntil

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    @Test
    fun explore() {
        val pointr = runningPointr()
        grantLocation()
        val activity = launchMaps()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as UCHMapsFragment
        waitUntil { activity.findViewById<View>(R.id.progressView).visibility == View.GONE }
        val map = fragment.mapController!!.mapWidget.mapFragment!!
        val beacon = { minor: Int -> pointr.locationStreamHub.locationDataSupplierImpl.processBeaconData(RawBeaconData(1, minor.toShort(), "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0)) }
        beacon(12); beacon(12)
        waitUntil { false.also { } || true }
        repeat(10) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(10) }
        val pin = { id: String -> map.mapCanvas.markerLayout.children.filterIsInstance<PoiView>().firstOrNull { it.contentDescription.startsWith(id) } }
        waitUntil { pin("p-lift-1") != null }
        fragment.onSearchResultSelected(pointr.poiManager.searchPois(pointr.venueFacilityManager.getVenue(1)!!, "Cardiology")!!.poiList.single())
        waitUntil { activity.findViewById<View>(R.id.bottomSheetView).visibility == View.VISIBLE }
        println("sheet: " + activity.findViewById<TextView>(R.id.bottomSheetTitle).text + " / " + activity.findViewById<TextView>(R.id.bottomSheetSubtitle).text)
        activity.findViewById<Button>(R.id.navigation_btn).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.instructionsText).text.isNotEmpty() }
        println("btn: " + activity.findViewById<Button>(R.id.navigation_btn).text)
        println("instr: " + activity.findViewById<TextView>(R.id.instructionsText).text)
        repeat(10) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(10) }
        println("progress: " + activity.findViewById<SeekBar>(R.id.navigationProgressBar).progress)
        beacon(11)
        repeat(10) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(10) }
        println("instr2: " + activity.findViewById<TextView>(R.id.instructionsText).text + " progress " + activity.findViewById<SeekBar>(R.id.navigationProgressBar).progress)
        println("dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog())
        beacon(13)
        repeat(10) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(10) }
        println("instr3: " + activity.findViewById<TextView>(R.id.instructionsText).text + " progress " + activity.findViewById<SeekBar>(R.id.navigationProgressBar).progress)
        val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        println("dialog: " + d?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text + " " + d?.isShowing)
        println("landmarks: " + (activity.findViewById<android.view.ViewGroup>(R.id.landmarksContainer)).childCount)
        d?.dismiss()
        beacon(22)
        repeat(10) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(10) }
        println("btn: " + activity.findViewById<Button>(R.id.navigation_btn).text + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " logged " + org.zennorel.TestArguments.logged.map { it.first })
    }
}
