package org.zennorel

import android.Manifest
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zennorel.data.IWayfindingArguments
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.UCHMapsActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The arguments the app hands the module; what the module logs through them is kept in [logged]. */
class TestArguments(
    override val poi: String = "",
    override val appointments: Array<WayfindingAppointment> = arrayOf()
) : IWayfindingArguments {
    override fun sendToLog(eventName: String, props: HashMap<String, String>) {
        logged.add(eventName to props)
    }

    companion object {
        val logged = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    }
}

fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** The module's activity, started as the app starts it, with the arguments in its "args" extra. */
fun launchMaps(args: IWayfindingArguments = TestArguments(), logPositionInformation: Boolean = false): UCHMapsActivity {
    TestArguments.logged.clear()
    val intent = Intent(RuntimeEnvironment.getApplication(), UCHMapsActivity::class.java)
        .putExtra("args", args).putExtra("logPositionInformation", logPositionInformation)
    return Robolectric.buildActivity(UCHMapsActivity::class.java, intent).setup().get()
}

/** Runs the main looper, its clock moving on, and lets the background executors work until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
