/*
 * Introduces two-factor enrollment and sends the user on to onboarding, contact setup, code
 * verification or an opt-out confirmation. newInstance stores the user context and two-factor
 * information in the argument bundle, and every later use reads them back from there through the
 * two private getters instead of keeping fields. The activity captured in onAttach, when it
 * implements IComponentHost, sets the screen title and launches each next fragment; without it
 * those calls are skipped. onCreateView binds the views and then fills text, wires buttons and
 * applies brand colors, and onStart moves accessibility focus to the title.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * A component fragment that introduces the two-factor enrollment process.
 * The arguments bundle built in newInstance() contains:
 * - "userContext" which will contain the user context
 * - "twoFactorInformation" which will contain the two-factor information
 */
public class EnrollmentIntroFragment extends Fragment {
    /**
     * Null unless the attaching context implements IComponentHost; each use checks for null, so
     * without a host navigation and the component title quietly do nothing.
     */
    private IComponentHost componentHost;

    private TextView titleView;
    private TextView instructionsView;
    private Button onboardingButton;
    private BottomButton beginEnrollmentButton;
    private Button skipEnrollmentButton;

    public static EnrollmentIntroFragment newInstance(UserContext userContext,
                                                      TwoFactorInformation twoFactorInformation) {
        EnrollmentIntroFragment fragment = new EnrollmentIntroFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorInformation", twoFactorInformation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recolors only the onboarding link and the skip button; if the user context, organization or
     * theme is missing, the layout's own colors remain. It dereferences the button fields, so it
     * must run after onCreateView binds them.
     */
    private void applyTheme() {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }

            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            onboardingButton.setTextColor(linkColor);
            int skipColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
            skipEnrollmentButton.setTextColor(skipColor);
        }
    }

    /**
     * Posts on the fragment's root view, so it returns without effect if called before
     * onCreateView has produced a view; otherwise the focus event is sent 500 ms after the call.
     */
    private void focusOnViewDelayed(final View view) {
        if (getView() == null) {
            return;
        }

        // Send the accessibility focus event after a short delay.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    /**
     * Returns null when there are no arguments or the key is absent; each caller checks for null
     * before using the result.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }

        return null;
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    private void launchOnboardingFragment() {
        if (componentHost == null) {
            return;
        }

        // Unlike the other launchers this one needs only the user context, so it still works when
        // the two-factor information is missing.
        Fragment onboardingFragment = OnboardingFragment.newInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        componentHost.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    private void launchVerificationFragment() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        // The next fragment is built from the user's delivery methods and whether the device may
        // be trusted, and is tagged with the Enrollment workflow.
        Fragment twoFactorFragment = TwoFactorUtilities.createTwoFactorFragment(getUserContext(), getTwoFactorInformation().getUserDeliveryMethods(), getTwoFactorInformation().getCanTrustDevice(), TwoFactorWorkflow.Enrollment);
        componentHost.launchComponentFragment(twoFactorFragment, NavigationType.DRILLDOWN);
    }

    private void launchOptInConfirmation() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        Fragment optInConfirmationFragment = OptInConfirmationFragment.newInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        // The confirmation is launched with REPLACEMENT navigation, where the other launchers in
        // this fragment use DRILLDOWN.
        componentHost.launchComponentFragment(optInConfirmationFragment, NavigationType.REPLACEMENT);
    }

    private void launchSetupFragment() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        // Passes the whole two-factor information object on, not just its delivery methods.
        Fragment twoFactorVerifyInformationFragment = TwoFactorVerifyInformationFragment.newInstance(getUserContext(), getTwoFactorInformation(), TwoFactorWorkflow.Enrollment);
        componentHost.launchComponentFragment(twoFactorVerifyInformationFragment, NavigationType.DRILLDOWN);
    }

    private void bindText() {
        titleView.setText(R.string.wp_two_factor_enrollment_title);
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_enrollment_title));
        }
        // Missing information counts as required: with null info or allowOptIn() false the
        // required wording is shown, and only a present object that allows opt-in gets the
        // optional wording.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().allowOptIn()) {
            instructionsView.setText(R.string.wp_two_factor_enrollment_instructions_optional);
        } else {
            instructionsView.setText(R.string.wp_two_factor_enrollment_instructions_required);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        String beginEnrollmentButtonText = getString(R.string.wp_two_factor_enrollment_begin_button);
        beginEnrollmentButton.setText(beginEnrollmentButtonText);
        skipEnrollmentButton.setText(R.string.wp_two_factor_enrollment_skip_button);
    }

    private void setupClickListeners() {
        onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchOnboardingFragment();
            }
        });

        beginEnrollmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shouldRequireContactUpdate decides the path from the user context: true leads to
                // the contact setup screen, false goes straight to verification; both do nothing
                // without two-factor information.
                if (TwoFactorUtilities.shouldRequireContactUpdate(getUserContext())) {
                    launchSetupFragment();
                } else {
                    launchVerificationFragment();
                }
            }
        });

        skipEnrollmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.wp_two_factor_enrollment_warning_title);
                String message = getString(R.string.wp_two_factor_enrollment_warning_message);
                // The dialog's two buttons are filled below: the cancel text goes in the positive
                // slot with no listener, and the confirm text goes in the negative slot, whose
                // listener is the only path from this dialog to the opt-out confirmation.
                AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(getContext(), getUserContext(), title, message, true);

                String negativeButtonText = getString(R.string.wp_two_factor_enrollment_warning_cancel_button);
                dialog.addPositiveButton(negativeButtonText, null);

                String positiveButtonText = getString(R.string.wp_two_factor_enrollment_warning_confirm_button);
                dialog.addNegativeButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchOptInConfirmation();
                    }
                });

                // The dialog is shown through the host as an ALERT, so with no host a tap on skip
                // shows nothing.
                if (componentHost != null) {
                    componentHost.launchComponentFragment(dialog, NavigationType.ALERT);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned before bindText, setupClickListeners and applyTheme run,
        // since all three dereference them.
        View view = inflater.inflate(R.layout.wp_two_factor_enrollment_fragment, container, false);
        titleView = view.findViewById(R.id.wp_title_text_view);
        instructionsView = view.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = view.findViewById(R.id.wp_two_factor_onboarding_button);
        beginEnrollmentButton = view.findViewById(R.id.wp_begin_enrollment_button);
        skipEnrollmentButton = view.findViewById(R.id.wp_skip_enrollment_button);

        bindText();
        setupClickListeners();
        applyTheme();

        // Hide the skip enrollment button if opting in is not allowed.
        if (getTwoFactorInformation() != null && !getTwoFactorInformation().allowOptIn()) {
            // When the two-factor information is missing the condition is false and the skip
            // button stays visible.
            skipEnrollmentButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so getView() is set by now and the delayed focus event is
        // actually posted.
        focusOnViewDelayed(titleView);
    }
}
