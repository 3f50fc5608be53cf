package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/**
 * Base for the arrival workflows. Component host features that the workflow does not support are
 * stubbed to do nothing or return false.
 */
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {

    abstract public void processIntent(Intent intent);

    //////////////////////////////////////////////////////////
    // Abstract Methods                                     //
    //////////////////////////////////////////////////////////

    /**
     * Returns the user context.
     * @return The user context for the current feature.
     */
    abstract public UserContext getUserContext();

    /**
     * Returns whether pop up interruptions are allowed. Not currently used in Appointment Arrival (always returns false).
     * @return Whether pop up interruptions are allowed. Always false.
     */
    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }

    /**
     * (Not allowed in Appointment Arrival) Sets whether pop up interruptions are allowed.
     */
    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUps) {}

    /**
     * (Not allowed in Appointment Arrival) Closes a component fragment.
     * @param componentResultCode Whether the result was successful or failed/canceled.
     */
    @Override
    public void closeComponentFragment(int componentResultCode) {}

    /**
     * (Not allowed in Appointment Arrival) Handles a web service task failure.
     */
    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        return false;
    }

    /**
     * (Not allowed in Appointment Arrival) Handles a web service task failure, and then closes the component fragment.
     */
    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return false;
    }

    protected void onBeforeLoad() {
    }

    protected void onAfterLoad() {
    }

    protected boolean shouldSkipLoad() {
        return false;
    }

    @Override
    protected boolean shouldShowPatientTitle() {
        return false;
    }

    @Override
    protected void onToolbarReady() {
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    protected Object getExtraData() {
        return null;
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    protected void applyCustomTheme(IPETheme theme) {
    }

    protected boolean shouldAllowAction(Object action) {
        return false;
    }

    /**
     * Overrides onCreate to process the intent and inflate the layout.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent, no layout is set and no fragment is shown, so the activity stays
        // empty.
        if (intent == null) return;

        // Runs before the theme and the initial fragment, because getUserContext and
        // createInitialFragment read the fields it fills in.
        processIntent(intent);

        setContentView(R.layout.wp_apt_arrival_setup_activity);

        // If there is a theme, apply it.
        if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
            applyTheme(getUserContext().getOrganization().getTheme());
        }

        // After recreation the fragment manager restores the existing fragments, so adding the
        // initial fragment again would duplicate it.
        if (savedInstanceState != null) return;
        // The first fragment is not put on the back stack, so pressing back from it reaches the
        // zero-entry case in onBackPressed.
        showFragment(createInitialFragment(), false);
    }

    /**
     * Overrides onBackPressed to dismiss the current fragment in the stack. If this is the last fragment,
     * it will terminate the arrival workflow by calling onWorkflowCancelled.
     */
    @Override
    public void onBackPressed() {
        // With an empty back stack, super will finish the activity, so the workflow is reported as
        // cancelled first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onWorkflowCancelled();
        }
        super.onBackPressed();
    }

    /**
     * Called when the user backs out of the last fragment of the workflow (either Setup or Check-in).
     */
    abstract public void onWorkflowCancelled();

    /**
     * Sets the toolbar/action bar/nav title text in the app bar.
     */
    @Override
    public void setComponentTitle(final String componentTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);

        setTitle(componentTitle);
    }

    /**
     * Sets toolbar visibility.
     */
    @Override
    public void setToolBarVisibility(final boolean visible) {
        // If the app bar has not been set up, the call is ignored.
        if (appBarLayout == null) return;

        if (visible) {
            appBarLayout.setVisibility(View.VISIBLE);
        } else {
            appBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the fragment using the provided nav stack type.
     * @param fragment              The fragment to launch.
     * @param stackType             Whether the fragment is a drilldown, replacement or alert.
     */
    @Override
    public void launchComponentFragment(final Fragment fragment, final NavigationType stackType) {
        switch (stackType) {
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            case REPLACEMENT:
                // Clears the whole back stack so the replacement becomes the root, and back from
                // it cancels the workflow.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(fragment, false);
                break;
            case ALERT:
                // Only dialog fragments can be shown as alerts; any other fragment type is
                // silently ignored.
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Alt version of launchComponentFragment that ignores shared UI elements.
     */
    @Override
    public void launchComponentFragment(final Fragment fragment, final NavigationType stackType,
                                        final Pair<View, String>[] sharedElements) {
        // The shared elements are discarded, so no shared element transition is performed.
        launchComponentFragment(fragment, stackType);
    }

    /**
     * Shows the given fragment in the Fragment Manager.
     */
    private void showFragment(final Fragment fragment, final boolean addToBackStack) {
        if (fragment == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // A fragment that is already added produces an empty transaction, which is skipped rather
        // than committed.
        if (!fragment.isAdded()) {
            ft.replace(R.id.wp_fragment_frame, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
        }

        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    /**
     * Launches the initial fragment. Created by the subclass Activity.
     * @return The fragment to launch when the activity loads.
     */
    abstract public Fragment createInitialFragment();

    /**
     * (Not allowed in Appointment Arrival) Handles the creation of the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Applies view customizations to elements of the app bar using the given theme.
     * @param theme The organization theme of the user context.
     */
    private void applyTheme(final IPETheme theme) {
        // set up a little theme tint
        int foregroundColor = getResources().getColor(R.color.wp_Black);

        // Handle the background header color for the app bar
        int primaryHeaderColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // Mixes 20% of the foreground color into the header color, which slightly darkens the app
        // bar and status bar compared with the plain brand color.
        int modifiedColor = ColorUtils.blendARGB(primaryHeaderColor, foregroundColor, 0.2f);

        // Set the status bar color and the action bar color
        getWindow().setStatusBarColor(modifiedColor);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(modifiedColor));
        }
    }
}
