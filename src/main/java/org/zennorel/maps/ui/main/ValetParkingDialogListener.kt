/*
 * OK handler for the dialog built by ValetParkingRunnable. It dismisses the dialog, clears the
 * fragment's valetParkingDialog so a later one can open, then runs the stored action.
 */
package org.zennorel.maps.ui.main

import android.content.DialogInterface

internal class ValetParkingDialogListener(
    private val runnable: ValetParkingRunnable
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        this.runnable.fragment.valetParkingDialog = null
        this.runnable.action()
    }
}
