/*
 * OK handler for the off-path dialog; it dismisses the dialog and clears the fragment's
 * veeredDialog, which onUserVeeredOff checks before showing another.
 */
package org.zennorel.maps.ui.main

import android.content.DialogInterface

internal class VeeredOffDialogListener(private val runnable: VeeredOffRunnable) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        this.runnable.fragment.veeredDialog = null
    }
}
