/*
 * Shows a dialog saying that location, Bluetooth or notification access is missing. Its title,
 * text and settings button are filled in from the PermissionType. The learn-more button closes it
 * and schedules a check 30 seconds later on a single background thread; if access is still
 * missing, the dialog is shown again through the activity's main looper. For Location, the
 * settings button either opens the app's system details page or requests the permissions directly,
 * with results going to the activity under UCHMapsActivity.LOCATION_REQUEST_CODE. The lateinit
 * views exist only after onCreate has run on the first show().
 */
package org.zennorel.maps.ui.components

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.zennorel.maps.R
import org.zennorel.maps.UCHMapsActivity
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Lint's missing-permission check is turned off for the whole class, which includes the
 * BluetoothAdapter calls in the delayed check.
 */
@SuppressLint("MissingPermission")
class PermissionPopup(val activity: Activity, val permissionType: PermissionType) :
    Dialog(activity) {

    lateinit var backButton: RelativeLayout
    lateinit var learnMoreButton: Button
    lateinit var goToSettingsButton: Button
    /**
     * Replaced rather than reused on each learn-more click, because a shut-down executor rejects
     * new tasks.
     */
    private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

     enum class PermissionType {
         Location,
         Bluetooth,
         Notification,
    }

    lateinit var popupDescription: TextView
    lateinit var popupTitle: TextView
    /**
     * Views must be bound before adaptToPermissionType writes their text and listeners. The same
     * dialog is shown again later, and onCreate runs only once per instance, so that state carries
     * over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_permission_popup)
        popupTitle = findViewById(R.id.permission_popup_title)
        popupDescription = findViewById(R.id.permission_popup_explanation)
        backButton = findViewById(R.id.close_button)
        goToSettingsButton = findViewById(R.id.go_to_settings_btn)
        learnMoreButton = findViewById(R.id.learn_more_btn)

        backButton.setOnClickListener {
            dismiss()
        }

        adaptToPermissionType()

        learnMoreButton.setOnClickListener {
            dismiss()
            executor.shutdown()
            executor = Executors.newSingleThreadScheduledExecutor()
            // After 30 seconds check if permission was granted, if not, show the pop up again
            executor.schedule(Runnable {
                // Each branch yields true when the access is in place. This runs off the main
                // thread, so it only reads state and passes any UI work to a Handler.
                var permission = when (permissionType) {
                    // Coarse and fine location are always required. Background location is
                    // required only above Android 10 (API 29); on API 29, coarse and fine alone
                    // pass.
                    PermissionType.Location -> ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    PermissionType.Bluetooth -> {
                        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                        // A device with no Bluetooth adapter counts as missing access, so the
                        // dialog comes back.
                        bluetoothAdapter != null && bluetoothAdapter.isEnabled
                    }
                    PermissionType.Notification -> NotificationManagerCompat.from(activity).areNotificationsEnabled()
                }

                if (!permission) {
                    // Show the pop up on the UI thread
                    Handler(activity.mainLooper).post(Runnable {
                        // The activity may have closed during the 30 seconds. Showing a dialog on
                        // a finishing or destroyed activity fails, so the show is skipped.
                        if (!activity.isFinishing && !activity.isDestroyed) show()
                    })
                }
            }, 30, TimeUnit.SECONDS)
        }
    }

    /**
     * Location is the only type whose texts and settings action are set here.
     */
    private fun adaptToPermissionType() {
        when (permissionType) {
            PermissionType.Location -> {
                popupTitle.text = activity.getString(R.string.location_permission_popup_title)
                popupDescription.text = activity.getString(R.string.location_permission_popup_explanation)
                goToSettingsButton.text = activity.getString(R.string.allow_location_permission)
                goToSettingsButton.setOnClickListener {
                // Open the app settings unless the permission can still be requested directly
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ) {
                    // Reached on Android 11 (API 30) and above in every case. Below that, it is
                    // reached when no rationale is due for any of the permissions, which holds
                    // both before the first request and after the user chose not to be asked
                    // again; the app details page lets the user grant access there.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivity(intent)
                } else {
                    // From Android 10 on, background location is requested together with coarse
                    // and fine, since earlier versions have no such permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), UCHMapsActivity.LOCATION_REQUEST_CODE)
                    } else {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION), UCHMapsActivity.LOCATION_REQUEST_CODE)
                    }
                }
                // The dialog closes after either action. The outcome of a request arrives in the
                // activity's permission result callback, not here.
                dismiss()
            }
            }
            PermissionType.Bluetooth -> {}
            PermissionType.Notification -> {}
        }
    }
}
