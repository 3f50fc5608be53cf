/*
 * Keeps a device's geofences in step with a server-provided list, registers them with Google Play
 * location services, and turns geofence transitions into local notifications with a per-content
 * cooldown. loadGeofenceList downloads the list at most once per thirty-second window, keeps it in
 * memory for registration, and saves it as JSON in KeystoreService for content lookups.
 * registerGeofences asks once for location permission, then replaces any existing registration for
 * the shared broadcast PendingIntent. processGeofence reads the stored JSON, checks a
 * notification-history map of content id to last-sent Instant, sends the notification, and records
 * the send time. All history methods read the whole map, change it, and write it back.
 */
package com.zennorel.mobile.services

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.zennorel.mobile.R
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.NotificationHelper
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.GeofenceContent
import com.zennorel.mobile.models.GeofenceCustom
import com.zennorel.mobile.models.GeofenceCustomList
import com.zennorel.mobile.receivers.PatientGeofenceReceiver
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.time.Instant
import java.util.ArrayList
import java.util.HashMap
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import retrofit2.Call
import retrofit2.Response

object GeofenceService {

    /**
     * Action on the broadcast Intent, so the PendingIntent used to add geofences and the one used
     * to remove them match.
     */
    val ACTION_GEOFENCE_EVENT:String = "ZennoRel.Patient.App.Action.ACTION_GEOFENCE_EVENT"

    /**
     * Guards the read and update of nextUpdate so concurrent loads check the throttle one at a
     * time.
     */
    private val lock = Any()
    /**
     * Epoch milliseconds before which loads are skipped; it starts at 0, so the first call always
     * proceeds.
     */
    private var nextUpdate: Long = 0

    /**
     * Replaced on each successful download and read by buildGeofences. Content lookups use the
     * stored JSON copy instead.
     */
    private var _geofenceList:GeofenceCustomList = GeofenceCustomList()

    public fun getGeofenceList(): List<GeofenceCustom>
    {
        // Returns the live list when it has entries, otherwise a new empty list.
        return if (_geofenceList.geofences.size > 0) {
            _geofenceList.geofences
        } else {
            ArrayList()
        }
    }

    public fun loadGeofenceList(callback: (Boolean) -> Unit) {

        // When configuration turns geofences off, the caller gets false at once and no request is
        // made.
        if (!ConfigurationInfo.displayGeofences()) {
            callback(false)
            return
        }

        synchronized(lock) {

            // Example: a call at t=1000 ms sets nextUpdate to 1000 plus the thirty-second
            // constant, and a second call inside that window returns here.
            if (System.currentTimeMillis() < nextUpdate) {
                return
            }

            // Set before the request starts, so a failing load still blocks further loads until
            // the window ends.
            nextUpdate = System.currentTimeMillis() + Constants.extras.thirtySecondsInMilliseconds

            doLoad(callback)
        }
    }

    private fun doLoad(callback: (Boolean) -> Unit){
        try {
            val geofenceApiUrl = ConfigurationInfo.geofenceApiUrl()
            // The call is null when getInstance returns null, and then nothing is enqueued.
            val call = APIService.getInstance()?.getGeofenceLocations(geofenceApiUrl)
            call?.enqueue(object : retrofit2.Callback<List<GeofenceCustom>> {
                override fun onResponse(
                    call: Call<List<GeofenceCustom>>,
                    response: Response<List<GeofenceCustom>>
                ) {
                    val res = response.body()
                    // Only a successful response with a non-empty body replaces data. An empty
                    // list from the server leaves the previous geofences in place.
                    if (response.isSuccessful && res != null && res.isNotEmpty()) {
                        // Clears the stored JSON, then replaces the in-memory list and stores it
                        // again, so both copies hold the same download.
                        clearGeofenceCustomData()
                        _geofenceList.geofences = ArrayList(res)
                        GeofenceService.putGeofenceCustomData(_geofenceList)

                        try {
                            // Drops expired send records. If that fails, for example on a
                            // timestamp Instant.parse rejects, the whole history is wiped so later
                            // reads start from an empty map.
                            GeofenceService.clearStaleNotificationHistory()
                        } catch (e: Exception) {
                            LogHelper.error(e)
                            GeofenceService.clearAllNotificationSentData()
                        }
                        callback(true)
                    }
                }

                override fun onFailure(call: Call<List<GeofenceCustom>>, t: Throwable) {
                    LogHelper.error(t)
                    callback(false)
                }
            })

        } catch (e: Exception) {
            // Catches errors raised while setting up the request, such as from reading the URL or
            // getting the API instance.
            LogHelper.error(e)
            callback(false)
        }
    }

    /**
     * Needs an Activity rather than a Context because it may show a dialog. The geofence client
     * itself uses the application context.
     */
    fun registerGeofences(activity: Activity) {

        if (!ConfigurationInfo.displayGeofences()) {
            return
        }

        try {
            val context = activity.applicationContext

            if (_geofenceList.geofences.isNullOrEmpty()) {
                getGeofenceList()
            }

            val geofencingClient = LocationServices.getGeofencingClient(context)

            // From Android Q onward the check is for background location, and before that for fine
            // location.
            if (ActivityCompat.checkSelfPermission(context, if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                } else {
                    Manifest.permission.ACCESS_FINE_LOCATION
                }
                ) != PackageManager.PERMISSION_GRANTED) {

                    // The permission dialog is shown at most once. After that, while permission is
                    // still missing, this returns without registering anything.
                    if (hasRequestedLocationPermissionBefore()) {
                        return
                    }
                // The positive button opens this app's system settings page, and the negative
                // button only logs an event.
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.uch_location_permission_message)
                    .setTitle(R.string.uch_location_permission_title)
                        .setPositiveButton(R.string.settings,
                            DialogInterface.OnClickListener { dialog, id ->
                                val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.packageName, null)
                                )
                                activity.startActivity(intent)
                            })
                        .setNegativeButton(R.string.cancel,
                            DialogInterface.OnClickListener { dialog, id ->
                                LogHelper.event("Geofence.LocationPermission.Denied")
                            })

                        val dialog = builder.create()
                        dialog.show()

                // The flag is saved as soon as the dialog is shown, whichever button the user
                // later picks.
                updateLocationPermissionRequest(true)
            }

            // Removes any registration tied to the same PendingIntent, so the new request reflects
            // only the current list.
            geofencingClient.removeGeofences(getGeofencePendingIntent(context))

            // The listeners only log the result, so a failed add is not retried here.
            geofencingClient.addGeofences(buildGeofenceRequest(), getGeofencePendingIntent(context))
                .addOnFailureListener {
                    LogHelper.error(it)
                }
                .addOnSuccessListener {
                    LogHelper.debug("Geofence Added!")
                }

        } catch (e: Exception) {
            LogHelper.error(e)
        }
    }

    fun unregisterGeofences(context: Context) {

        val geofencingClient = LocationServices.getGeofencingClient(context)

        geofencingClient.removeGeofences(getGeofencePendingIntent(context))
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a device already inside a region receive an enter event as soon
     * as the geofence is registered.
     */
    private fun buildGeofenceRequest(): GeofencingRequest {

        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(buildGeofences())
            .build()
    }

    private fun buildGeofences(): List<Geofence> {
        // Each entry becomes a circular region that reports both enter and exit and expires after
        // the configured duration. The request id is id.toString(), the same form
        // getGeofenceCustomContent matches on.
        return _geofenceList.geofences.map{

            Geofence.Builder()
                .setRequestId(it.id.toString())
                .setExpirationDuration(Constants.extras.geofenceExpirationInMilliseconds)
                .setCircularRegion(
                    it.lat,
                    it.lng,
                    it.radius
                )
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .build()
        }
    }

    private fun getGeofencePendingIntent(context: Context): PendingIntent {

        val intent = Intent(context, PatientGeofenceReceiver::class.java)
        intent.action = ACTION_GEOFENCE_EVENT

        // Request code 0 with FLAG_UPDATE_CURRENT means add and remove always refer to the same
        // PendingIntent. From Android 12 it must be mutable so location services can add the
        // geofence event extras.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    /**
     * One transition can fire several content entries for the geofence. Each entry is checked
     * against the event type and its own cooldown, keyed by content id.
     */
    fun processGeofence(geofenceId: String, eventType: Int) {
        try {
            val contentList = getGeofenceCustomContent(geofenceId)
            if (contentList.isNullOrEmpty()) {
                return
            }

            for (content in contentList) {
                if (content.eventType == eventType && canLocalNotify(content.id)) {
                    val context = ZennoRelApplication.instance.applicationContext
                    // The notification id comes from the content id, and a non-numeric id falls
                    // back to 1.
                    NotificationHelper.sendLocalNotification(
                        context,
                        content.title,
                        content.message,
                        content.id.toIntOrNull() ?: 1
                    )

                    // Recorded after sending, so canLocalNotify returns false for this content
                    // until the interval has passed.
                    saveNotificationTimeSent(content.id)

                    val properties: HashMap<String, String> = HashMap()
                    properties["Geofence Id"] = geofenceId
                    properties["Geofence Content Id"] = content.id
                    properties["Title"] = content.title
                    properties["Message"] = content.message
                    properties["Event Type"] = content.eventType.toString()
                    LogHelper.eventWithProperties(
                        "Geofence.Triggered",
                        "GeofenceService.processGeofence",
                        properties
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, including storage, crypto or a missing geofence id, is logged with the
            // geofence id and not rethrown.
            val properties: HashMap<String, String> = HashMap()
            properties["Id"] = geofenceId
            LogHelper.errorWithProperties(e, properties)
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * Gson returns null for null or empty JSON, so after clearGeofenceCustomData this returns an
     * empty list. If no stored geofence has the id, first() throws NoSuchElementException, and if
     * several match, the first one wins.
     */
    fun getGeofenceCustomContent(Id: String): List<GeofenceContent> {
        val json: String? = KeystoreService.get("", Constants.ids.geofenceCustomKey)
        val geofenceCustomList = Gson().fromJson(json, GeofenceCustomList::class.java)
        if (geofenceCustomList != null) {
            val contentList =
                geofenceCustomList.geofences.filter {
                    it.id.toString() == Id
                }
            return contentList.first().geofenceContent
        }
        return ArrayList()
    }

    fun putGeofenceCustomData(list: GeofenceCustomList) {
        // Serialises the whole list, overwriting whatever was stored under the key.
        val json: String = Gson().toJson(list)
        KeystoreService.put("", Constants.ids.geofenceCustomKey, json)
    }

    /**
     * Clears any geofence JSON data from secure storage
     *
     */
    fun clearGeofenceCustomData() {
        // After this, getGeofenceCustomContent returns an empty list until the next successful
        // load.
        KeystoreService.put("", Constants.ids.geofenceCustomKey, "")
    }

    /**
     * Clears all notification that have been sent
     */
    fun clearAllNotificationSentData() {
        // The empty string is read back as an empty map by parseKeystoreStringToHashMap, so every
        // content can notify again.
        KeystoreService.put("", Constants.ids.notificationHistoryKey, "")
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * Reads, changes and writes back the whole history. Removing an id that is not present leaves
     * the map as it was but still writes it.
     */
    fun clearNotificationSentData(NotificationId: String) {
        val validatedHashMap: HashMap<String, String> = parseKeystoreStringToHashMap(
            KeystoreService.get(
                "",
                Constants.ids.notificationHistoryKey
            )
        )
        validatedHashMap.remove(NotificationId)
        KeystoreService.put("", Constants.ids.notificationHistoryKey, validatedHashMap)
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * Each id goes through its own read and write cycle, so n ids cost n reads and n writes.
     */
    fun clearNotificationSentData(notificationIdList: List<String>) {
        for (id in notificationIdList) {
            clearNotificationSentData(id)
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * History values are Instant strings of the last send. An entry becomes stale once the current
     * time passes that instant plus the expiration constant.
     */
    fun clearStaleNotificationHistory() {
        val validatedHashMap: HashMap<String, String> = parseKeystoreStringToHashMap(
            KeystoreService.get(
                "",
                Constants.ids.notificationHistoryKey
            )
        )

        if (validatedHashMap.isEmpty()) {
            return
        }

        // Stale keys are collected first and removed afterwards, so the map is not changed while
        // it is being iterated.
        val staleList: MutableMap<String, String> = mutableMapOf()
        for (v in validatedHashMap) {
            val thresholdTime: Instant = Instant.now();
            // Example: with a send time S and expiration E, the entry is removed only when now is
            // strictly after S+E.
            val staleTime: Instant = Instant.parse(v.value).plusMillis(Constants.extras.geofenceNotificationExpirationInMilliseconds)
            if (thresholdTime.isAfter(staleTime)) {
                staleList[v.key] = v.value;
            }
        }

        clearNotificationSentData(staleList.keys.toList())
    }

    /**
     * Checks to see if enough time has passed since the period specified by notificationInterval
     * for this notification. By default the interval is
     * Constants.extras.geofenceNotificationIntervalInMilliseconds.
     */
    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun canLocalNotify(
        NotificationId: String,
        notificationInterval: Long = Constants.extras.geofenceNotificationIntervalInMilliseconds
    ): Boolean {
        val validatedHashMap = parseKeystoreStringToHashMap(
            KeystoreService.get(
                "",
                Constants.ids.notificationHistoryKey
            )
        )

        // A content id with no record, or an empty one, may notify right away.
        if (validatedHashMap[NotificationId].isNullOrEmpty()) {
            return true
        }

        val lastTimeSent: Instant = Instant.parse(
            validatedHashMap[NotificationId])
        val currentTime: Instant = Instant.now();
        val thresholdTime: Instant = lastTimeSent.plusMillis(notificationInterval)
        // The check uses a strict isAfter. With an interval of 60000 ms, a send exactly 60000 ms
        // ago still returns false, and one millisecond later returns true.
        return currentTime.isAfter(thresholdTime)
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun saveNotificationTimeSent(NotificationId: String)
    {
        val nowTime: Instant = Instant.now();
        val validatedHashMap = parseKeystoreStringToHashMap(
            KeystoreService.get(
                "",
                Constants.ids.notificationHistoryKey
            )
        )

        // Overwrites any earlier time for this id. Instant.toString gives the ISO-8601 UTC form
        // that Instant.parse reads back in the other methods.
        validatedHashMap[NotificationId] = nowTime.toString()
        KeystoreService.put("", Constants.ids.notificationHistoryKey, validatedHashMap)
    }

    /**
     * Expects the "{key=value, key=value}" shape. For example, "{12=A, 15=B}" has its braces
     * stripped, is split on commas, and each part is split on '=' and trimmed, giving 12→A and
     * 15→B. Keys and values must not contain commas, braces or '='.
     */
    fun parseKeystoreStringToHashMap(value: String): HashMap<String, String> {
        if (value.isEmpty() ||
            value == "{}") {
            return HashMap()
        }
        return (value
            .replace("{","")
            .replace("}","")
            .split(",")
            .map{
                // Destructuring needs at least two parts, so an entry without '=' throws
                // IndexOutOfBoundsException. Any parts after the second are ignored.
                val (key, entryValue) = it.split("=")
                key.trim() to entryValue.trim()
            })
            .toMap()
            .toMap(HashMap())
    }

    class GeofenceErrorMessages {
        companion object {
            /**
             * Turns three GeofenceStatusCodes into fixed identifier strings. Any other code gives
             * the unknown-error string.
             */
            fun getErrorString(errorCode: Int): String {

                when (errorCode) {
                    GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> return "geofence_not_available"
                    GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> return "geofence_too_many_geofences"
                    GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> return "geofence_too_many_pending_intents"
                    else -> return "unknown_geofence_error"

                }
            }
        }
    }

    /**
     * Reads a boolean from a private preferences file. The default false means the permission
     * dialog has not been shown yet.
     */
    private fun hasRequestedLocationPermissionBefore(): Boolean {
        val context: Context = ZennoRelApplication.instance.applicationContext;

        val sharedPreferences = context.getSharedPreferences(
            Constants.ids.locationPermissionKey,
            MODE_PRIVATE
        )

        return sharedPreferences.getBoolean(Constants.ids.locationPermissionDataKey, false)
    }

    private fun updateLocationPermissionRequest(shown: Boolean) {
        val context: Context = ZennoRelApplication.instance.applicationContext;

        val sharedPreferences = context.getSharedPreferences(
            Constants.ids.locationPermissionKey,
            MODE_PRIVATE
        )

        // apply() saves the flag asynchronously and does not report write failures.
        sharedPreferences.edit().putBoolean(Constants.ids.locationPermissionDataKey, shown).apply()
    }
}
