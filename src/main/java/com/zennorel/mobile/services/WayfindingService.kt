/*
 * Opens the wayfinding screen, but only when the Wayfinding action is enabled in configuration.
 * startWayfinding picks a QA or PROD environment from the configured base URL and starts
 * PointrManager with one shared listener. It then looks up the signed-in user's appointments and
 * launches FindYourWayActivity with a WayfindingArguments that carries the POI and those
 * appointments. The private listener waits until Pointr reports the RUNNING state, then registers
 * itself with the geofence manager.
 */
package com.zennorel.mobile.services

import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.Facility
import com.zennorel.mobile.activities.FindYourWayActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.extensions.getResponse
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.SingleRun
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.WayfindingArguments
import org.zennorel.data.WayfindingAppointment
import org.zennorel.pointr.PointrManager

object WayfindingService {

    fun startWayfinding(activity: FragmentActivity, poi: String?, wayfindingLock: SingleRun? = null) {
        if (ConfigurationInfo.isActionEnabled(AppActions.Wayfinding)) {
            // The comparison uses the lowercased base URL, so the substring match ignores case.
            // Any URL without the substring selects PROD.
            val environment = if (Constants.URLs().configApiBaseUrl.toLowerCase().contains("mychartpoc")) {
                PointrManager.Environment.QA
            } else {
                PointrManager.Environment.PROD
            }

            PointrManager.initializeAndStart(activity, environment, listener)

            // The activity launch waits for the appointment lookup to call back. A user who is not
            // logged in gets an empty array right away, so the screen still opens.
            getAppointments {

                try {
                    val intent = Intent(activity, FindYourWayActivity::class.java)
                    val args = WayfindingArguments(poi ?: "", it ?: arrayOf())
                    intent.putExtra("args", args)
                    ContextCompat.startActivity(activity, intent, null)
                } finally {
                    // The finally block clears the caller's SingleRun lock even when building or
                    // starting the intent throws, so a later tap can try again.
                    wayfindingLock?.locked = false
                }
            }
        }
    }

    private fun getAppointments(callback: (Array<WayfindingAppointment>?) -> Unit) {
        if (ConfigurationInfo.isActionEnabled(AppActions.Wayfinding)) {

            val userId = if (EpicService.isLoggedIn()) {
                EpicService.epicUser.accountId
            } else {
                ""
            }
            // Both a logged-out user and a null or empty account id lead here. They receive an
            // empty array without any network request.
            if (userId.isNullOrEmpty()) {
                callback(arrayOf())
            } else {
                val api = APIService.getInstance()
                api?.getWayfindingLocations(ConfigurationInfo.wayfindingAppointmentUrl() + userId)
                    ?.getResponse("wayfinding appointments", callback)
            }
        }
    }

    private val listener = GeofenceListener()

    private class GeofenceListener : PointrListener, GeofenceManager.Listener {
        private val TAG = this::class.simpleName

        override fun onStateUpdated(state: Pointr.State?) {
            checkPointrStateAndSubscribe()
        }

        private fun checkPointrStateAndSubscribe() {
            if (Pointr.getPointr()?.state == Pointr.State.RUNNING) {
                subscribePointrListeners()
            }
        }

        // Pointr Listeners
        private fun subscribePointrListeners() {
            // Removing the listener before adding it keeps a single registration when RUNNING is
            // reported more than once.
            unsubscribePointrListeners()
            Pointr.getPointr()?.geofenceManager?.addListener(this)
            Log.d(TAG, "Registered Geofence Listener")
        }

        private fun unsubscribePointrListeners() {
            Pointr.getPointr()?.geofenceManager?.removeListener(this)
        }

        override fun onGeofenceManagerGeofenceTriggered(geofenceEvent: GeofenceEvent?) {

        }

        override fun onGeofenceManagerEnterFacility(facility: Facility) {

        }

        override fun onGeofenceManagerExitFacility(facility: Facility) {

        }

        override fun onGeofenceManagerEnterTriggerPoi(poi: Poi?) {

        }

        override fun onGeofenceManagerExitTriggerPoi(poi: Poi?) {

        }
    }
}
