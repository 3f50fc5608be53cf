/*
 * Shared helpers for the wayfinding tests. They start the SDK, grant location and launch the maps
 * activity with its arguments, then reach into the map fragment to read pins or feed beacon
 * readings. openMap chains runningPointr, grantLocation and launchMaps and waits for the map's
 * first pins, so a test that uses it begins on a loaded map. waitUntil advances the main looper's
 * clock in steps while real time passes for background threads, and settle builds on it.
 * TestArguments collects logged events in one shared list, which launchMaps empties before each
 * launch.
 */
package org.zennorel

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.children
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.runningPointr
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zennorel.data.IWayfindingArguments
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.R
import org.zennorel.maps.UCHMapsActivity
import org.zennorel.maps.ui.main.UCHMapsFragment
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The arguments the app hands the module; what the module logs through them is kept in [logged]. */
class TestArguments(
    override val poi: String = "",
    override val appointments: Array<WayfindingAppointment> = arrayOf()
) : IWayfindingArguments {
    /**
     * Each call appends one pair, so tests read the events in the order the module sent them.
     */
    override fun sendToLog(eventName: String, props: HashMap<String, String>) {
        logged.add(eventName to props)
    }

    companion object {
        /**
         * In the companion, so one list is shared by every instance and outlives a test unless
         * launchMaps clears it; a CopyOnWriteArrayList can be read while it is being appended to.
         */
        val logged = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    }
}

/**
 * Grants both fine and coarse location to the application through its shadow, as if the user had
 * allowed them.
 */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Pauses the activities a test leaves open, so that their map's keyboard listener sees no layout after the test's app is gone. */
fun pauseOpenActivities() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).toList()
    .forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }

/** The module's activity, started as the app starts it, with the arguments in its "args" extra. */
fun launchMaps(args: IWayfindingArguments = TestArguments(), logPositionInformation: Boolean = false): UCHMapsActivity {
    // Cleared before each launch so a test sees only the events of its own activity.
    TestArguments.logged.clear()
    val intent = Intent(RuntimeEnvironment.getApplication(), UCHMapsActivity::class.java)
        .putExtra("args", args).putExtra("logPositionInformation", logPositionInformation)
    // Touch mode is set before the activity is built, so it is created in touch mode.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    return Robolectric.buildActivity(UCHMapsActivity::class.java, intent).setup().get()
}

/**
 * The container's fragment is cast without a check; while the permissions fragment fills the
 * container this throws.
 */
val UCHMapsActivity.mapsFragment get() = supportFragmentManager.findFragmentById(R.id.container) as UCHMapsFragment

/**
 * Both !! throw if the map controller or its map fragment does not exist yet, so this is only
 * usable once the map is open.
 */
val UCHMapsActivity.map: PTRMapFragment get() = mapsFragment.mapController!!.mapWidget.mapFragment!!

/** The SDK behind its licence check, location granted, and the map open once it shows its first level. */
fun openMap(args: IWayfindingArguments = TestArguments(), logPositionInformation: Boolean = false): UCHMapsActivity {
    // The SDK is started before launch so the map can load its venue.
    runningPointr()
    grantLocation()
    return launchMaps(args, logPositionInformation).also { activity ->
        waitUntil { activity.findViewById<View>(R.id.progressView).visibility == View.GONE && activity.pins().isNotEmpty() }
    }
}

/** The points on the map, as "id__name". */
fun UCHMapsActivity.pins() = map.mapCanvas.markerLayout.children.filterIsInstance<PoiView>().map { it.contentDescription.toString() }.toList()

/** A reading of the venue's beacon 1/minor, which puts the user at that beacon. */
fun beacon(minor: Int) = Pointr.getPointr()!!.locationStreamHub.locationDataSupplierImpl
    .processBeaconData(RawBeaconData(1, minor.toShort(), "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))

/** Runs the main looper, its clock moving on, and lets the background executors work until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    // The limit is ten seconds of wall-clock time, not looper time; a condition already true
    // returns at once without idling.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round moves the looper clock on 100 ms and runs the tasks due by then, and the 10
        // ms sleep gives other threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** Lets the module work on for a while of real and looper time. */
fun settle() {
    // One second of real time; every waitUntil round also advances the looper 100 ms, so posted
    // and delayed work runs meanwhile.
    val end = System.currentTimeMillis() + 1_000
    waitUntil { System.currentTimeMillis() > end }
}
