/*
 * Hosts the map screen. On first creation it goes straight to the maps fragment if fine location
 * is granted; otherwise it shows a permissions fragment. That fragment's onCompleted callback then
 * swaps in the maps fragment. The maps fragment is built from intent extras.
 */
package org.zennorel.maps

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import org.zennorel.data.IWayfindingArguments
import org.zennorel.maps.ui.main.UCHMapPermissionsFragment
import org.zennorel.maps.ui.main.UCHMapsFragment

open class UCHMapsActivity : AppCompatActivity(), UCHMapPermissionsFragment.Listener {
    companion object {
        const val LOCATION_REQUEST_CODE = 99
        const val BLUETOOTH_REQUEST_CODE = 98
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An override of setMapContentView must still supply R.id.container for the fragment
        // transactions.
        setMapContentView()
        // On recreation the fragment manager restores the earlier fragment, so none is added
        // again.
        if (savedInstanceState == null) {
            val locationPermissionGranted = (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            //If location permissions are available, then start the maps fragment
            if (locationPermissionGranted) {
                showMapsFragment()
            } else {
                //Check if we are in the situation where the user has deny the permissions, this
                //could be because we showed this before or because the user set that from the
                //settings.
                var showRationale = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                // In this branch permission is missing, so the permissions fragment is shown
                // whether or not a rationale is due.
                if (showRationale || !locationPermissionGranted) {
                    showPermissionsFragment()
                }
            }
        }
    }

    open fun setMapContentView(){
        setContentView(R.layout.uch_maps_activity)
    }

    private fun showMapsFragment() {
        // The "args" extra is required, and the cast throws if it is absent or of another type.
        // Both flags default to false.
        val args = intent.extras?.get("args") as IWayfindingArguments
        val useMockGPS = (intent.extras?.get("joystick") ?: false) as Boolean
        val logPositionInformation = (intent.extras?.get("logPositionInformation") ?: false) as Boolean
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, UCHMapsFragment.newInstance(args, useMockGPS, logPositionInformation))
                .commitNow()
    }

    private fun showPermissionsFragment() {
        val permissionsFragment = UCHMapPermissionsFragment.newInstance()
        permissionsFragment.listener = this
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, permissionsFragment)
                .commitNow()
    }

    override fun onCompleted() {
        showMapsFragment()
    }
}
