/*
 * Guides the user through granting location permission and then, if needed, turning Bluetooth on,
 * and reports the end of the flow through Listener.onCompleted. The continue button starts
 * askForLocationPermission. That method shows either the system prompt or a PermissionPopup,
 * depending on the API level and a stored preference flag. A grant comes back through
 * onRequestPermissionsResult, or through onResume's re-check on Android 10 and above, and both
 * lead to nextScreen. nextScreen either completes or turns the same screen into a Bluetooth prompt
 * whose result arrives in onActivityResult.
 */
package org.zennorel.maps.ui.main

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import org.zennorel.maps.UCHMapsActivity
import org.zennorel.maps.ui.components.PermissionPopup

class UCHMapPermissionsFragment : Fragment() {
    /**
     * The host sets this to receive onCompleted; while it is null, every path that would finish
     * the flow ends silently.
     */
    var listener: Listener?= null
    private var asked = false
    var locationPermissionPopup: Dialog? = null

    /**
     * Preference key for a boolean that saveRequestedBefore sets to true; nothing in this class
     * clears it again.
     */
    private val REQUESTED_BEFORE = "was_requested_before"
    /**
     * Evaluated on first use, once the fragment is attached to its activity.
     */
    private val sharedPref: SharedPreferences by lazy { requireActivity().getSharedPreferences(
        getString(org.zennorel.maps.R.string.preference_file_key), Context.MODE_PRIVATE) }

    companion object {
        fun newInstance() :UCHMapPermissionsFragment{
            return UCHMapPermissionsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(org.zennorel.maps.R.layout.uch_maps_permissions_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This first handler drives the location step; nextScreen later replaces it with
        // enableBluetooth when Bluetooth is off.
        requireView().findViewById<Button>(org.zennorel.maps.R.id.permissionsContinue).setOnClickListener {
            askForLocationPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        // On Android 10 and higher, check again whether permission
        // has been granted and move on if so
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Posting queues the check to run after the resume pass; if the view is gone, nothing
            // runs. Every resume while permission is held calls nextScreen again, so it may run
            // more than once.
            this.view?.post {
                activity?.let {
                    if (hasPermissions(it)) {
                        it.runOnUiThread {
                            nextScreen()
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant or denial, the flag is stored, so the next tap of continue goes to the popup
        // branch instead of the system prompt.
        saveRequestedBefore()
        when (requestCode) {
            UCHMapsActivity.LOCATION_REQUEST_CODE -> { // location
                // Only the first result is checked, which is coarse location in both request
                // arrays; a denial leaves the user on this screen.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    nextScreen()
                }
                return
            }
        }
    }

    /**
     * Skips Bluetooth on the matched emulator. With no adapter (null), it completes at once; with
     * a disabled adapter, it reuses the icon, subtitle and button as a Bluetooth prompt instead of
     * completing.
     */
    internal fun nextScreen() {
        if (isEmulator()) {
            listener?.onCompleted()
            return
        }
        val bAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bAdapter != null && !bAdapter.isEnabled) {
            requireView().findViewById<ImageView>(org.zennorel.maps.R.id.icon).setImageResource(org.zennorel.maps.R.drawable.bluetooth_icon)
            requireView().findViewById<ImageView>(org.zennorel.maps.R.id.icon).setColorFilter(
                ResourcesCompat.getColor(resources, org.zennorel.maps.R.color.wayfind_primary, null),
                android.graphics.PorterDuff.Mode.SRC_ATOP
            );
            requireView().findViewById<TextView>(org.zennorel.maps.R.id.subtitle).text = getString(org.zennorel.maps.R.string.bluetooth_permission_subtitle)
            requireView().findViewById<Button>(org.zennorel.maps.R.id.permissionsContinue).setOnClickListener {
                enableBluetooth()
            }
            return
        }
        listener?.onCompleted()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for the Bluetooth request completes, accepted or declined, so onCompleted
        // does not imply Bluetooth is on.
        if (requestCode == UCHMapsActivity.BLUETOOTH_REQUEST_CODE) {
            listener?.onCompleted()
        }
    }

    internal fun saveRequestedBefore() {
        sharedPref?.edit()?.let {
            it.putBoolean(REQUESTED_BEFORE, true)
            // apply commits in memory at once and writes to disk in the background.
            it.apply()
        }

    }

    // True when no earlier request has been recorded
    private fun hasRequestedBefore(): Boolean {
        if (sharedPref == null) {
            return true
        }
        return !sharedPref.getBoolean(REQUESTED_BEFORE, false)
    }

    internal fun hasPermissions(context: Context): Boolean {
        // Any one location permission is enough; background location only counts from Android 10,
        // where it was added.
        return ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)))
    }


    private fun enableBluetooth() {
        val bAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        // The adapter is checked again because its state can change after the screen switched; if
        // it is already on, a tap does nothing.
        if (bAdapter != null && !bAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, UCHMapsActivity.BLUETOOTH_REQUEST_CODE)
        }
    }

    private fun askForLocationPermission() {
        val context = activity
        context?.let {
            // If permission is already held, any popup from an earlier tap is dismissed before
            // moving on.
            if (hasPermissions(it)) {
                // Quick exit if we already have the permissions
                locationPermissionPopup?.let { popup ->
                    it.runOnUiThread {
                        popup.dismiss()
                        nextScreen()
                    }
                } ?: run {
                    nextScreen()
                }
                return
            }
            // For example, a first tap on API 28 shows the system prompt, while on API 30 and
            // above the popup is always shown, even on the first tap.
            if (hasRequestedBefore() && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Below Android 11 with no earlier request recorded,
                // show the Android native prompt directly.
                // Otherwise show the popup first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Background location is requested alongside foreground only on Android 10 (Q)
                    // itself; API 30 and above never reach this branch.
                    requestPermissions(arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        UCHMapsActivity.LOCATION_REQUEST_CODE)
                } else {
                    requestPermissions( arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION),
                        UCHMapsActivity.LOCATION_REQUEST_CODE)
                }

            } else {
                it.runOnUiThread {
                    var popup = PermissionPopup(it, PermissionPopup.PermissionType.Location)
                    // The popup is kept in the field so that a later tap, once permission is held,
                    // can dismiss it.
                    locationPermissionPopup = popup
                    locationPermissionPopup?.show()
                    // Showing the popup counts as a request, so the system prompt branch is not
                    // taken again below Android 11.
                    saveRequestedBefore()
                }
            }
        }

    }

    private fun isEmulator(): Boolean {
        // All three build values must match this one emulator image; other emulators still go
        // through the Bluetooth check.
        return Build.FINGERPRINT.contains("sdk_gphone_x86_arm/generic")
                && Build.MODEL.contains("sdk_gphone_x86_arm")
                && "sdk_gphone_x86_arm" == Build.PRODUCT
    }

    /**
     * Implemented by the host to learn that both steps are finished or were passed over.
     */
    interface Listener {
        fun onCompleted()
    }

}
