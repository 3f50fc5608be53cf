/*
 * Supplies a movable fake GPS position to the system LocationManager for debugging. Construction
 * registers a "gps" test provider and starts a repeating timer, and the four step methods shift
 * the stored latitude or longitude by a fixed amount. The timer thread and the step callers share
 * these coordinates, so both take the same one-permit semaphore first. If the app is not the
 * selected mock location app, registration fails, a toast asks the user to pick it, and the
 * recorded flag stops removal from being tried.
 */
package org.zennorel.debug

import android.content.Context
import android.location.Criteria
import android.location.LocationManager
import android.widget.Toast
import androidx.lifecycle.LifecycleObserver
import java.util.Timer
import java.util.concurrent.Semaphore
import kotlin.concurrent.fixedRateTimer

class MockLocationProvider(var context: Context) : LifecycleObserver {
    private var locationManager: LocationManager? = null
    private var gpsWasSetup = false
    private var permissionNotGranted = false
    /**
     * The starting values are float literals widened to double, so they carry float rounding
     * rather than the exact decimal.
     */
    private var currentLat: Double = 39.74184f.toDouble()
    private var currentLong: Double = (-104.84049f).toDouble()
    private var currentAccuracy = 5f
    private var currentAltitude = 0.0
    private var timer: Timer? = null
    /**
     * A single permit makes this a mutex between the timer thread and the step methods.
     */
    private var lock = Semaphore(1)

    init {
        // Construction alone sets up the provider and starts the timer.
        start()
    }

    fun start() {
        setupGPS()
        // An initialDelay of 0 runs the first tick at once and then every TIMER_DELAY ms; a
        // non-daemon thread keeps running until stop cancels it.
        timer = fixedRateTimer(
            name = "mockLocationTimer",
            initialDelay = 0,
            period = TIMER_DELAY,
            daemon = false,
            action = {
                lock.acquire()
                updateMockGPSLocation()
                lock.release()
            }
        )
    }

    fun stop() {
        timer?.cancel()
    }
    fun down() {
        lock.acquire()
        // Example: a latitude of 10.0 becomes about 9.99995 after one press, and it is not exact
        // because the Float step is widened to double.
        currentLat -= GPS_STEP
        lock.release()
    }

    fun up() {
        lock.acquire()
        currentLat += GPS_STEP
        lock.release()
    }
    fun right() {
        lock.acquire()
        currentLong += GPS_STEP
        lock.release()
    }

    fun left() {
        lock.acquire()
        currentLong -= GPS_STEP
        lock.release()
    }

    private fun setupGPS() {
        context.let {
            locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            addTestProvider()
            // This is set even when addTestProvider caught the SecurityException.
            gpsWasSetup = true
        }
    }

    private fun updateMockGPSLocation() {
    }

    // Throws SecurityException unless this app is selected as mock location app
    private fun addTestProvider() {
        try {
            locationManager?.addTestProvider(
                    "gps",
                    "requiresNetwork" == "",
                    "requiresSatellite" == "",
                    "requiresCell" == "",
                    "hasMonetaryCost" == "",
                    "supportsAltitude" == "",
                    "supportsSpeed" == "",
                    "supportsBearing" == "",
                    Criteria.POWER_LOW,
                    Criteria.ACCURACY_FINE)
        } catch (e: SecurityException) {
            permissionNotGranted = true
            Toast.makeText(context, "Select the Acme Care app as mock location app under Developer Settings", Toast.LENGTH_LONG).show()
        }
    }

    private fun removeTestProvider() {
        // The provider was never added when registration failed, so nothing is removed.
        if (permissionNotGranted) {
            return
        }
        locationManager?.removeTestProvider("gps")
    }

}

// Offset in degrees applied per joystick step
private const val GPS_STEP = 0.00005f
private const val TIMER_DELAY = 2000L
