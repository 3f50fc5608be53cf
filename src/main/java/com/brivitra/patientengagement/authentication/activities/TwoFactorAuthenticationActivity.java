/*
 * Runs the login-time two factor step. onCreate reads the user context, delivery methods and trust
 * flag that createIntent packed as extras, tints the status bar from the organization's theme, and
 * puts the first fragment from TwoFactorUtilities in the frame. Later screens arrive through
 * launchComponentFragment: drilldowns are stacked on the back stack and alerts are shown as
 * dialogs. Backing out of the first step and a call to onComplete both end the same way, with a
 * local broadcast, an activity result and finish, so a caller can wait for either signal.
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
import com.brivitra.patientengagement.authentication.callbacks.LoginCallback;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Activity that handles two factor authentication logic
 */

@SuppressWarnings("WeakerAccess")
public class TwoFactorAuthenticationActivity extends AppCompatActivity implements IComponentHost, LoginCallback {

    /**
     * These keys are shared by createIntent and onCreate. Changing one without the other makes
     * onCreate read null and show nothing.
     */
    private static final String USER_CONTEXT = "userContext";
    private static final String TWO_FACTOR_DELIVERY_METHODS = "twoFactorDeliveryMethods";
    private static final String CAN_TRUST_DEVICE = "canTrustDevice";

    /**
     * Start the activity with this intent, because onCreate returns before setting any layout when
     * the user context or the method list is missing. The list goes in as a serializable extra,
     * which is why an ArrayList is required here.
     */
    public static Intent createIntent(Context context,
                                      UserContext userContext,
                                      ArrayList<TwoFactorDeliveryMethod> twoFactorDeliveryMethods,
                                      boolean canTrustDevice) {
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra(USER_CONTEXT, userContext);
        intent.putExtra(TWO_FACTOR_DELIVERY_METHODS, twoFactorDeliveryMethods);
        intent.putExtra(CAN_TRUST_DEVICE, canTrustDevice);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent or no required extras, the activity stops after super.onCreate with no
        // layout and no fragment. It is not finished here.
        if (intent == null) {
            return;
        }

        UserContext userContext = intent.getParcelableExtra(USER_CONTEXT);
        ArrayList<TwoFactorDeliveryMethod> deliveryMethods =
                (ArrayList<TwoFactorDeliveryMethod>) intent.getSerializableExtra(TWO_FACTOR_DELIVERY_METHODS);
        // A missing flag reads as false, so the device can only be trusted when the caller passes
        // true.
        boolean canTrustDevice = intent.getBooleanExtra(CAN_TRUST_DEVICE, false);

        if (userContext == null || deliveryMethods == null) {
            return;
        }

        // The organization and its theme may each be null, and in that case the default status bar
        // colour stays.
        if(userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            IPETheme theme = userContext.getOrganization().getTheme();
            getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }
        setContentView(R.layout.wp_two_factor_authentication_activity);

        // On recreation the fragment manager restores the shown fragments and the back stack
        // itself. Creating the first step again here would replace the restored screen with a
        // fresh one.
        if (savedInstanceState  != null) {
            return;
        }

        // Show the first fragment the user will see (asking for two factor information)
        Fragment fragment = TwoFactorUtilities.createTwoFactorFragment(userContext, deliveryMethods, canTrustDevice, TwoFactorWorkflow.Login);
        // Passing false keeps the first step off the back stack, so back on this step reaches the
        // zero-entry branch of onBackPressed.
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
        // A fragment that is already added gets no replace. The transaction then holds no
        // operation, and the isEmpty check skips the commit.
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
    public boolean canCommitFragmentTransactions() {
        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // hosted components can check this first.
        return !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void closeComponentFragment(int requestCode) {
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // Only ALERT and DRILLDOWN are acted on here, and every other navigation type is ignored.
        switch (navigationType) {
            case ALERT:
                // A fragment sent as an alert that is not a DialogFragment is dropped. Dialogs are
                // shown with an empty tag.
                if(fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "");
                }
                break;
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        // The shared elements are ignored, and the plain open transition from showFragment is
        // used.
        launchComponentFragment(fragment, navigationType);
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Both failure hooks return false without acting on the exception.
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
        // Only drilldown screens add back stack entries. A positive count means a later step is
        // showing, and the default back pops it.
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
        // The outcome goes out two ways: as a local broadcast with action twoFactorFinished, and
        // as the activity result. Both carry the twoFactorWorkflowComplete flag.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("twoFactorFinished");
        intent.putExtra("twoFactorWorkflowComplete", success);
        manager.sendBroadcast(intent);
        // Success gives result code 10000 and failure gives RESULT_CANCELED. A caller that
        // compares against RESULT_OK will never see success.
        setResult(success ? 10000 : RESULT_CANCELED, intent);
        finish();
    }
}
