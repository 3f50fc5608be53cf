/*
 * Confirmation dialog that puts a caller-supplied description into the login-features message. OK
 * sends the user to the settings screen through NavigationService, and Cancel only closes the
 * dialog.
 */
package com.zennorel.mobile.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.services.NavigationService

class LoginFeaturesSettingsDialog() : DialogFragment(), DialogInterface.OnClickListener {

    // The description is kept in the arguments, so the dialog can be re-created after a rotation.
    constructor(description: String) : this() {
        arguments = Bundle().apply { putString("description", description) }
    }

    /**
     * Falls back to an empty string when the fragment was built with the no-argument constructor
     * and has no arguments.
     */
    private val _description: String get() = arguments?.getString("description") ?: ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // AlertDialog needs a host; when the fragment is not attached to an activity, the code
        // falls through to the exception below.
        activity?.let { activity ->
            val builder = AlertDialog.Builder(context)
            builder.setMessage(getString(R.string.login_features_settings_dialog, _description))
            builder.setPositiveButton(R.string.ok, this)
            builder.setNegativeButton(R.string.cancel, this)
            builder.create()?.let{
                return it
            }
        }
        throw IllegalStateException("Activity cannot be null")
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Both buttons dismiss first, but only the positive button navigates; activity!! assumes
        // the fragment is still attached when the button is clicked.
        dismiss()
        when (which) {
            Dialog.BUTTON_POSITIVE -> {
                // OK
                NavigationService.navigate(activity!!, EpicActions.Settings)
            }
        }
    }
}
