/*
 * A confirm dialog. OK clears the flag that records the switch-organization onboarding as shown,
 * so that onboarding can appear again; Cancel only dismisses.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.SwitchOrganizationOnboardingView;

/**
 * Offers to show the app's one-time tips again.
 */
public class ToolTipsDialogFragment extends DialogFragment {
    /**
     * No arguments are needed, so the fragment can be recreated from its empty constructor after a
     * configuration change.
     */
    public static ToolTipsDialogFragment newInstance() {
        return new ToolTipsDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog so the DialogFragment owns it and recreates it
        // after rotation.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.wp_tool_tips_reset_message)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> SwitchOrganizationOnboardingView.setDidShowSwitchOrganizationsOnboarding(false))
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .create();
    }
}
