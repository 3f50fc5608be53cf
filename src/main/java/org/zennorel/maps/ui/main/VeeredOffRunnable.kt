/*
 * Vibrates briefly, then shows the off-path warning dialog and records it in the fragment's
 * veeredDialog. The field stays set until VeeredOffDialogListener clears it on OK, and
 * onUserVeeredOff shows no dialog while it is set.
 */
package org.zennorel.maps.ui.main

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.appcompat.app.AlertDialog

internal class VeeredOffRunnable(internal val fragment: UCHMapsFragment): Runnable {
    override fun run() {
        // The cast yields null if the fragment is detached and context is null, and vibration
        // is then skipped.
        val vibratorManager =
                fragment.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists only from Android O; older versions use the duration-only
            // vibrate, and both need the VIBRATE permission.
            vibratorManager?.vibrate(
                    VibrationEffect.createOneShot(
                            500L,
                            VibrationEffect.DEFAULT_AMPLITUDE
                    )
            )
        } else {
            vibratorManager?.vibrate(500L);
        }

        // Without a context no dialog is shown and veeredDialog stays unchanged.
        fragment.context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle("Follow the path")
            builder.setMessage("You have veered off the path. Please follow the path.")
            builder.setPositiveButton("OK", VeeredOffDialogListener(this))
            fragment.veeredDialog = builder.create()
            fragment.veeredDialog?.show()
        }
    }
}
