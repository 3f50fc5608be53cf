/*
 * Hosts a LegacyPersonalizeFragment under a fixed tag, reusing the instance the fragment manager
 * already holds after recreation and otherwise creating one, then attaches it once the toolbar is
 * ready. Logout and back navigation both defer to that fragment: logout is blocked while it has
 * unsaved changes, and back only proceeds when it allows it. Indexes reported through
 * onProxyAccessAffected accumulate across calls and are published as the activity result each
 * time.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This is the activity for the legacy personalize screen.
 *
 */

public class LegacyPersonalizeActivity extends TitledMyChartActivity implements LegacyPersonalizeFragment.IProxyAccessAffectedListener
{
    private LegacyPersonalizeFragment personalizeFragment;
    /**
     * Only ever grows, so each result carries every index reported so far, not just the latest
     * batch.
     */
    private HashSet<Integer> selectedIndexes;

    /**
     * Creates and returns an intent to launch this activity with.
     * @param context Context from which to build the Intent.
     * @return The intent created to launch this activity.
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    // region Lifecycle
    public LegacyPersonalizeActivity()
    {
        super();
        // The patient access count is only an initial capacity hint for the set; it does not cap
        // how many indexes can be stored.
        selectedIndexes = new HashSet<>(SessionStore.getPatientAccessCount());
    }

    @Override
    protected void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);

        // After recreation the fragment manager restores the fragment under this tag, so looking
        // it up first avoids adding a second copy.
        if(personalizeFragment == null)
        {
            personalizeFragment = (LegacyPersonalizeFragment)getSupportFragmentManager().findFragmentByTag(".springboard.WPPersonalizeActivity#_personalizeFragment");
        }

        if(personalizeFragment == null)
        {
            // A new instance is not attached here; onToolbarReady adds it once the toolbar exists.
            personalizeFragment = LegacyPersonalizeFragment.newInstance();
        }
    }

    @Override
    protected void initializeViews()
    {
        setTitle(getString(R.string.wp_personalize_title));
    }

    @Override
    protected boolean canLogout()
    {
        // Logout is allowed only when the fragment exists, is attached and reports no unsaved
        // changes.
        return personalizeFragment != null && personalizeFragment.isAdded() && !personalizeFragment.hasUnsavedChanges();
    }

    @Override
    protected void onMenuBlocked()
    {
        // The positive button logs out and discards the unsaved changes; the negative button and
        // dismissal leave the screen as it is.
        AlertDialogHelper.showConfirmDialog(this, 0, R.string.wp_personalize_unsaved_updates_message, R.string.wp_titledmychartactivity_logout, R.string.wp_generic_goback, new AlertDialogHelper.DialogButtonListener()
        {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                logout();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {}

            @Override
            public void onDismiss(DialogInterface dialog) {}
        });
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    protected void onToolbarReady()
    {
        super.onToolbarReady();
        // Relies on restoreState having set the field; the isAdded check keeps a restored fragment
        // from being added twice.
        if(!personalizeFragment.isAdded())
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_personalize_root, personalizeFragment, ".springboard.WPPersonalizeActivity#_personalizeFragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        if(personalizeFragment != null && personalizeFragment.isAdded())
        {
            // When canGoBack is false the press is swallowed and the screen stays open.
            if(personalizeFragment.canGoBack())
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
    //endregion

    @Override
    protected boolean shouldShowPatientTitle() { return false; }

    @Override
    protected boolean restoreRetainedData(Object savedResponseObject) { return false; }

    @Override
    protected boolean isSinglePatient() { return true; }

    @Override
    protected void saveData(Bundle savedInstanceState) {
        //No op for this activity
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean shouldRefreshData() { return false; }

    @Override
    protected Object getRetainedData() { return null; }

    @Override
    protected void loadData(){
        //No op for this activity
    }

    @Override
    protected void refreshData() {
        //No op for this activity
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        //No op for this activity
    }

    //region LegacyPersonalizeFragment.IProxyAccessAffectedListener
    @Override
    public void onProxyAccessAffected(HashSet<Integer> ndxs)
    {
        // Example: reports of {1, 2} and then {2, 3} leave the set holding 1, 2 and 3, so the
        // second result lists all three.
        selectedIndexes.addAll(ndxs);

        Intent i = new Intent();
        // Copying the set into an ArrayList gives an order that follows HashSet iteration, not the
        // order of the reports.
        i.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(selectedIndexes));
        setResult(RESULT_OK, i);
    }
    //endregion
}
