/*
 * Vibrates briefly, then shows a navigation dialog whose OK button, through
 * ValetParkingDialogListener, runs the stored action. The dialog is kept in the fragment's
 * valetParkingDialog, the field that showValetParkingPopup checks before showing its own dialog.
 */
package org.zennorel.maps.ui.main

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.appcompat.app.AlertDialog

internal class ValetParkingRunnable(
    internal val fragment: UCHMapsFragment,
    internal val action: () -> Unit
) : Runnable {
    override fun run() {
        // The cast yields null if the fragment is detached and context is null, so vibration
        // is skipped then.
        val vibratorManager =
            fragment.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists only from Android O; older versions use the duration-only
            // vibrate, and both need the VIBRATE permission or throw SecurityException.
            vibratorManager?.vibrate(
                VibrationEffect.createOneShot(
                    500L,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibratorManager?.vibrate(500L);
        }

        // With no context there is no dialog, so the action never runs.
        fragment.context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle("Navigation")
            builder.setMessage("We'll get you driving directions to Northwind Medical Center using another navigation app on your phone. Once you're inside the building, remember to switch back to the Northwind Care app for walking guidance through the hospital.")
            builder.setPositiveButton("OK", ValetParkingDialogListener(this))
            // Stored before show, so the fragment sees a dialog as open until the OK handler
            // clears the field.
            fragment.valetParkingDialog = builder.create()
            fragment.valetParkingDialog?.show()
        }
    }
}
