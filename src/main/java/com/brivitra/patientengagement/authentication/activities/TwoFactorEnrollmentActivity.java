/*
 * Runs the two factor enrollment workflow. onCreate reads the user context and
 * TwoFactorInformation passed by createIntent, applies the organization's status bar tint and
 * shows the first fragment from TwoFactorEnrollmentUtilities. Components then navigate through
 * launchComponentFragment, which can stack a drilldown, show a dialog alert, or clear the whole
 * back stack and install a new root screen. Whether the user backs out of the root screen or a
 * step calls onComplete, the outcome is broadcast locally and set as the result, and then the
 * activity finishes.
 */
package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enrollment.TwoFactorEnrollmentUtilities;
import com.brivitra.patientengagement.authentication.callbacks.LoginCallback;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Activity that handles two factor enrollment logic
 */

@SuppressWarnings("WeakerAccess")
public class TwoFactorEnrollmentActivity extends AppCompatActivity implements IComponentHost, LoginCallback {

    /**
     * onCreate reads these keys back, so they must match the ones createIntent writes.
     */
    private static final String USER_CONTEXT = "userContext";
    private static final String TWO_FACTOR_INFORMATION = "twoFactorInformation";

    /**
     * TwoFactorInformation is stored as a serializable extra, and onCreate casts it back to that
     * type.
     */
    public static Intent createIntent(Context context,
                                      UserContext userContext,
                                      TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorEnrollmentActivity.class);
        intent.putExtra(USER_CONTEXT, userContext);
        intent.putExtra(TWO_FACTOR_INFORMATION, twoFactorInformation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        UserContext userContext = intent.getParcelableExtra(USER_CONTEXT);
        TwoFactorInformation twoFactorInformation =
                (TwoFactorInformation) intent.getSerializableExtra(TWO_FACTOR_INFORMATION);

        // When either extra is absent, the activity stays open with no layout or fragment, and
        // nothing is reported to the caller.
        if (userContext == null || twoFactorInformation == null) {
            return;
        }

        // The tint is applied only when both the organization and its theme exist.
        if(userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            IPETheme theme = userContext.getOrganization().getTheme();
            getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }
        setContentView(R.layout.wp_two_factor_enrollment_activity);

        // After recreation, the restored fragments and back stack are already in place, so a new
        // first fragment is not shown.
        if (savedInstanceState != null) {
            return;
        }

        // Show the first fragment of the enrollment workflow
        Fragment fragment = TwoFactorEnrollmentUtilities.createEnrollmentFragment(userContext, twoFactorInformation);
        // The first screen is the root and has no back stack entry, so back from it completes the
        // workflow as unfinished.
        showFragment(fragment, false);
    }

    /**
     * Show the passed in fragment, replacing the current fragment the in the frame.
     *
     * @param fragment The fragment to be shown.
     * @param addToBackStack Indicates whether or not this fragment should be added to the back stack.
     * If set to false, the user will not be able to navigate back to this fragment.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Re-showing an already added fragment does nothing, because the empty transaction is
        // never committed.
        if(!fragment.isAdded()) {
            fragmentTransaction.replace(R.id.wp_fragment_frame, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
        }
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void closeComponentFragment(int requestCode) {
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // Unlike the authentication host, this one also handles REPLACEMENT. Every other
        // navigation type that is not listed is ignored.
        switch (navigationType) {
            case REPLACEMENT:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The new fragment
                // then becomes the only root, and back from it calls onComplete(false). The pop
                // and the following commit are queued in order, so the pop runs first.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(fragment, false);
                break;
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            case ALERT:
                // Alerts must be DialogFragments, otherwise they are dropped. They are shown with
                // an empty tag.
                if(fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        // Shared element transitions are not supported, so the call falls back to the two-argument
        // version.
        launchComponentFragment(fragment, navigationType);
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Neither failure hook acts on the exception; both return false.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return false;
    }

    @Override
    public void setComponentTitle(String componentTitle) {
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
    }

    /** Back from the first step leaves the workflow unfinished, which the login waiting on it is told. */
    @Override
    public void onBackPressed() {
        // A positive count means a drilldown step is on top and back returns to the previous step.
        // At the root, back ends the workflow instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            onComplete(false);
        }
    }

    /**
     * Broadcasts that the two factor workflow has finished, sets the result and closes the activity.
     *
     * @param success A boolean value indicating whether the two factor workflow occurred successfully or not.
     */
    @Override
    public void onComplete(boolean success) {
        // Listeners registered for twoFactorFinished in this process receive the success flag, and
        // the same intent is also returned as the result data.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("twoFactorFinished");
        intent.putExtra("twoFactorWorkflowComplete", success);
        manager.sendBroadcast(intent);
        // A successful enrollment returns 10000, not RESULT_OK, so callers must test for that
        // exact code.
        setResult(success ? 10000 : RESULT_CANCELED, intent);
        finish();
    }
}
