/*
 * Handles the result of loading Google Fit info for the flowsheet list. It stores the info on the
 * fragment, matches this device's server link against the local Google Fit connection, and then
 * decides what the fragment shows next. When no allowed Google Fit rows exist, it either opens the
 * first active flowsheet (openLinks) or shows the list. Otherwise it hands off to finishLoading,
 * unless a previously linked user is now disconnected; in that case a relink dialog is shown
 * first, and RelinkDialogListener resumes loading when the dialog closes. It reads and writes the
 * fragment's package-visible fields directly.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitService;
import epic.mychart.android.library.googlefit.LinkedDevice;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;

class FlowsheetGoogleFitCallback implements GoogleFitService.GoogleFitInfoListener
{
    /**
     * Fragment whose fields this callback reads and updates; RelinkDialogListener also reaches it
     * through this field.
     */
    final FlowsheetListFragment fragment;
    /**
     * True when the list has exactly one active flowsheet, no completed ones and a navigator, so
     * every exit path opens that flowsheet instead of showing the list.
     */
    final boolean openLinks;

    FlowsheetGoogleFitCallback(FlowsheetListFragment fragment, boolean openLinks)
    {
        this.fragment = fragment;
        this.openLinks = openLinks;
    }

    @Override
    public void onGoogleFitInfoLoaded(GoogleFitInfo googleFitInfo)
    {
        fragment.googleFitInfo = googleFitInfo;
        // Ask to relink if this user was linked before but the device is no longer connected. The
        // linked user is read before the loop below can remove it.
        String upgradeTestFailedUser = PreferenceStore.getString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", "");
        boolean isDeviceLinked = false;
        // Only the first matching entry is handled; the break right after remove keeps the index
        // loop from running on over the shortened list.
        for (int i = 0; i < fragment.googleFitInfo.getLinkedDevices().size(); i++)
        {
            if (DeviceSettings.getOrCreateDeviceId().equals(fragment.googleFitInfo.getLinkedDevices().get(i).getDeviceId()))
            {
                isDeviceLinked = true;
                // Take this device out of the linked device list
                fragment.googleFitInfo.getLinkedDevices().remove(i);

                if (!fragment.googleFitManager.isConnected())
                {
                    // Not connected locally, so turn the device link off
                    GoogleFitService.disconnectDevice(DeviceSettings.getOrCreateDeviceId(), null);
                    PreferenceStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                }

                break;
            }
        }

        if (!isDeviceLinked && fragment.googleFitManager.isConnected())
        {
            // This device is not linked on the server, so reflect that locally
            fragment.googleFitManager.disconnect();
        }

        // Because of short-circuit evaluation, collectGoogleFitRows runs only when linking is
        // allowed; it also fills the fragment's name and row id maps and sets the info's row ids.
        boolean hasGoogleFitValues = fragment.googleFitInfo.isExternalAccountLinkingAllowed() && fragment.collectGoogleFitRows();
        if (!hasGoogleFitValues)
        {
            if (openLinks)
            {
                fragment.navigator.openFlowsheet(fragment.activeFlowsheets.get(0), null, null, null, null, fragment.relinkRequested);
                return;
            }

            fragment.loadingView.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            return;
        }

        // Example: the stored user equals the storage prefix plus the current account id, and the
        // manager reports not connected, so the relink dialog is shown; a different stored value,
        // or a connected manager, skips it.
        boolean tmhUpgradeTestFailed = !fragment.googleFitManager.isConnected() && upgradeTestFailedUser.equals(CustomStrings.getStoragePrefix() + SessionStore.getCurrentAccountId());
        if (!tmhUpgradeTestFailed)
        {
            fragment.finishLoading(openLinks);
            return;
        }

        // Cleared before the dialog is shown, so the prompt is not repeated for this stored link
        // whichever choice the user makes.
        PreferenceStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
        // The listener sets relinkRequested on the positive button, and its onDismiss calls
        // finishLoading, so loading continues after the dialog closes.
        AlertDialogHelper.showFromResources(fragment.getContext(), 0, R.string.wp_google_fit_upgrade_app_relink, R.string.wp_google_fit_upgrade_app_relink_positive, R.string.wp_google_fit_upgrade_app_relink_negative, new RelinkDialogListener(this));
    }


    @Override
    public void onGoogleFitInfoFailed(LoadError le)
    {
        // No Google Fit data is passed on after a failure; this is the same fallback used when no
        // Google Fit rows exist.
        if (openLinks)
        {
            fragment.navigator.openFlowsheet(fragment.activeFlowsheets.get(0), null, null, null, null, fragment.relinkRequested);
            return;
        }

        fragment.loadingView.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
    }
}
