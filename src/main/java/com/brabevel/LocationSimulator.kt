/*
 * Feeds fixed fake beacon, location and sensor readings into the location and sensor suppliers on
 * a TaskExecutor for a limited time. Each simulation is a Runnable that reschedules itself with a
 * delay of 100 until its duration has passed, and then calls its cancel method. Cancelling only
 * adds a runnable to cancelledTasks; a run that finds itself there, or finds the simulator gone
 * from its weak reference, returns without rescheduling. simulateBeacon also lowers the runtime
 * beacon silence time and restarts the location and sensor tasks, so all three run together.
 */
package com.brabevel

import android.location.Location
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.models.MappedBeacon
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl
import com.brabevel.core.sensor.SensorDataSupplierImpl
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The class [LocationSimulator] is used internally to simulate certain
 * internal components.
 * */
class LocationSimulator constructor(private val configurationManager: ConfigurationManager,
                                    val locationDataSupplierImpl: LocationDataSupplierImpl,
                                    val sensorDataSupplierImpl: SensorDataSupplierImpl) {

    /**
     * Fixed position set in init, which startTasks feeds to simulateLocation for every beacon
     * simulation.
     */
    private val simulatedLocation = Location("acme-simulator")

    /**
     * Signal strength given to every simulated beacon reading.
     */
    val rssi = -40

    /**
     * Hold the latest task of each kind so that the cancel methods can flag it; the isInitialized
     * checks cover calls made before the first simulation.
     */
    private lateinit var gpsRunnable: Runnable
    private lateinit var beaconRunnable: Runnable
    private lateinit var sensorRunnable: Runnable
    private val scheduler : TaskExecutor = TaskExecutor("AcmeDebug", 19)
    private val beaconSilenceTime: Float
    /**
     * Tasks that were cancelled: they stop at their next run instead of rescheduling.
     */
    private val cancelledTasks: MutableSet<Runnable> = java.util.Collections.synchronizedSet(HashSet())

    init {
        simulatedLocation.latitude = 41.44785616779197
        simulatedLocation.longitude = -18.77212941644781
        simulatedLocation.altitude = 0.0
        simulatedLocation.accuracy = 5.0f
        beaconSilenceTime = configurationManager.globalConfiguration.positionManagerConfiguration.beaconSilenceTimeInSeconds
    }

    fun simulateBeacon(beacon: MappedBeacon, durationInSeconds: Long = 5L) {

        // Only beacons whose UUID is in the SDK configuration's list are simulated; otherwise
        // nothing is cancelled or started.
        if (!configurationManager.globalConfiguration.sdkConfiguration.uuidList.contains(beacon.uuid)) {
            Plog.e("SDK configuration does not have UUID: "+beacon.uuid+". Cannot simulate!!!")
            return
        }

        cancelBeaconTask()
        // Also restarts the location and sensor tasks with their default 5 second duration,
        // whatever durationInSeconds is passed here.
        startTasks()

        val startTime = Date()

        // The runnable holds only a weak reference, so a queued task does not keep the simulator
        // alive; once it is collected, the next run returns.
        val weakSelf = WeakReference(this)

        beaconRunnable = object : Runnable {
            override fun run() {
                // The comparison with false stops the task both when it is in cancelledTasks and
                // when weakSelf is empty, since null != false is true.
                if (weakSelf.get()?.cancelledTasks?.contains(this) != false) return

                val map = androidx.collection.ArrayMap<String, String>()
                val scannedBeaconData = RawBeaconData(
                        beacon.major.toShort(),
                        beacon.minor.toShort(),
                        beacon.uuid,
                        rssi,
                        map,
                        System.currentTimeMillis()
                )

                Plog.d("simulating beacon data: "+scannedBeaconData.uuid+", "+scannedBeaconData.major+", "+scannedBeaconData.minor)
                if (weakSelf.get()?.locationDataSupplierImpl == null){
                    Plog.e("Location Data Supplier is null")
                } else {
                    weakSelf.get()?.locationDataSupplierImpl?.processBeaconData(scannedBeaconData)
                }

                // Elapsed time is truncated to whole seconds, so 4.9 seconds converts to 4 and
                // still reschedules with the default 5, while 5.0 stops.
                if (TimeUnit.SECONDS.convert(Date().time - startTime.time, TimeUnit.MILLISECONDS) < durationInSeconds) {
                    weakSelf.get()?.scheduler?.executeDelayed( 100, this )
                } else {
                    // On expiry, cancelBeaconTask adds whatever runnable beaconRunnable currently
                    // holds to cancelledTasks.
                    weakSelf.get()?.cancelBeaconTask()
                }
            }
        }

        // The first run is executed right away; every later run is scheduled by the previous one.
        scheduler.execute( beaconRunnable )
    }

    private fun startTasks(){
        // Writes a runtime config with a beacon silence time of 2 seconds before the fake readings
        // begin.
        setBeaconSilenceTime(2f)
        simulateLocation(simulatedLocation)
        simulateSensors()
    }

    fun cancelBeaconTask() {
        // Cancelling does not remove the task from the scheduler, so an already queued run still
        // executes once and then returns at its cancelled check.
        if (::beaconRunnable.isInitialized) {
            cancelledTasks.add(beaconRunnable)
        }
    }



    fun simulateLocation(location: Location, durationInSeconds: Long = 5L) {

        // The old location task is flagged and stops at its next run, before the new one is
        // created and started.
        cancelGpsTask()

        val weakSelf = WeakReference(this)
        val startTime = Date()
        gpsRunnable = GpsTask(weakSelf, location, startTime, durationInSeconds)
        scheduler.execute( gpsRunnable )
    }

    /**
     * Same loop as the beacon runnable, but as a named class that holds its inputs and passes the
     * same Location to processLocation on each run.
     */
    class GpsTask constructor(private val reference: WeakReference<LocationSimulator>,
                              private val location: Location,
                              private val startTime: Date,
                              private val durationInSeconds: Long) : Runnable {
        override fun run() {
            if (reference.get()?.cancelledTasks?.contains(this) != false) return
            reference.get()?.locationDataSupplierImpl?.processLocation(location)
            if (TimeUnit.SECONDS.convert(Date().time - startTime.time, TimeUnit.MILLISECONDS) < durationInSeconds) {
                reference.get()?.scheduler?.executeDelayed( 100, this )
            } else {
                reference.get()?.cancelGpsTask()
            }
        }
    }

    fun cancelGpsTask() {
        if (::gpsRunnable.isInitialized) {
            cancelledTasks.add(gpsRunnable)
        }
    }

    private fun simulateSensors(durationInSeconds: Long = 5L){
        cancelSensorTask()

        val weakSelf = WeakReference(this)
        val startTime = Date()
        sensorRunnable = SensorTask(weakSelf, startTime, durationInSeconds)
        scheduler.execute( sensorRunnable )
    }

    class SensorTask constructor(private val reference: WeakReference<LocationSimulator>,
                              private val startTime: Date,
                              private val durationInSeconds: Long) : Runnable {
        override fun run() {
            if (reference.get()?.cancelledTasks?.contains(this) != false) return
            // The same four constant arrays are sent on every run.
            val acceleration = floatArrayOf(.00018333475f, -0.00016405364f, 0.0011869073f)
            val rotationRate = floatArrayOf(-0.00085102953f, 0.0024128866f, -0.9999967f)
            val magnetic = floatArrayOf(-0.0020973561f, 0.00015873322f, 0.00060465327f)
            val rotationVector = floatArrayOf(0.9999992f, -0.0012064584f, -0.00042547475f, -3.344047E-5f)

            reference.get()?.sensorDataSupplierImpl?.processSensorData(acceleration, rotationRate, magnetic, rotationVector)
            if (TimeUnit.SECONDS.convert(Date().time - startTime.time, TimeUnit.MILLISECONDS) < durationInSeconds) {
                reference.get()?.scheduler?.executeDelayed( 100, this )
            } else {
                reference.get()?.cancelSensorTask()
            }
        }
    }

    private fun cancelSensorTask(){
        if (::sensorRunnable.isInitialized) {
            cancelledTasks.add(sensorRunnable)
        }
    }

    /**
     * Builds a fresh MutableConfiguration with only the beacon silence time set and passes it to
     * updateRuntimeConfiguration.
     */
    private fun setBeaconSilenceTime(seconds: Float = 2f) {
        val config = MutableConfiguration()
        config.positionManagerConfiguration.beaconSilenceTimeInSeconds = seconds
        configurationManager.updateRuntimeConfiguration(config)
    }



}
