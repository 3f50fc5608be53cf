/*
 * Shows a three-step explanation of what a two-factor workflow involves, each step being a
 * numbered badge with a line of text. The user context and workflow come from the argument bundle.
 * Post-login workflows get the branded background and a hidden in-page title, and OptIn or OptOut
 * move the initial accessibility focus from the title to the explanation. Badge tinting needs the
 * organization theme; without it the badges keep the layout's colors. The screen wires no buttons
 * or navigation.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * A fragment that tells the user what to expect when they complete the two-factor enrollment, enable, or disable workflow.
 * The arguments bundle built in newInstance() contains:
 * - "userContext" which will contain the user context
 * - "twoFactorWorkflow" which will contain the intended two-factor workflow
 */
public class OnboardingFragment extends Fragment {
    /**
     * Set in onAttach only for an IComponentHost activity; populateText skips the host title
     * without it.
     */
    private IComponentHost componentHost;

    private TextView titleView;
    private TextView explanationView;
    private TextView stepOneBadge;
    private TextView stepOneText;
    private TextView stepTwoBadge;
    private TextView stepTwoText;
    private TextView stepThreeBadge;
    private TextView stepThreeText;

    /**
     * The workflow is stored as a Serializable; getWorkflow casts it back and substitutes Unknown
     * if it is absent.
     */
    public static OnboardingFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Never returns null: no arguments, no key or a stored null all give
     * TwoFactorWorkflow.Unknown, which onStart treats like any workflow other than OptIn and
     * OptOut.
     */
    private TwoFactorWorkflow getWorkflow() {
        if ((getArguments() != null) && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (twoFactorWorkflow != null) {
                return twoFactorWorkflow;
            }
        }

        return TwoFactorWorkflow.Unknown;
    }

    /**
     * The tint is applied to all three badges before the post-login background check, so pre-login
     * workflows still get branded badges.
     */
    private void applyTheme(View view) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }

            // Badge background colors are the tint color.
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            // SRC_IN paints the tint color only where the badge background is opaque, so the badge
            // shape stays and its color changes. Each badge must have a background drawable, as
            // getBackground() is dereferenced directly.
            stepOneBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            stepTwoBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            stepThreeBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

            // Use the theme's background color for post-login workflows.
            if (getWorkflow().isPostLoginWorkflow()) {
                int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                view.setBackgroundColor(backgroundColor);
            }
        }
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * Posts the focus event on the root view with a 500 ms delay and does nothing if no view
     * exists yet.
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

    private void populateText() {
        titleView.setText(R.string.wp_two_factor_onboarding_title);

        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_onboarding_title));
        }

        explanationView.setText(R.string.wp_two_factor_onboarding_explanation);

        // Each badge gets a content description so screen readers announce the step label for it;
        // the step text goes in the separate text view.
        stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        stepOneText.setText(R.string.wp_two_factor_onboarding_step_one);

        stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        stepTwoText.setText(R.string.wp_two_factor_onboarding_step_two);

        stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        stepThreeText.setText(R.string.wp_two_factor_onboarding_step_three);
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
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);
        titleView = view.findViewById(R.id.wp_title_text_view);
        explanationView = view.findViewById(R.id.wp_explanation_text_view);
        stepOneBadge = view.findViewById(R.id.wp_step_one_badge);
        stepOneText  = view.findViewById(R.id.wp_step_one_text_view);
        stepTwoBadge = view.findViewById(R.id.wp_step_two_badge);
        stepTwoText = view.findViewById(R.id.wp_step_two_text_view);
        stepThreeBadge = view.findViewById(R.id.wp_step_three_badge);
        stepThreeText = view.findViewById(R.id.wp_step_three_text_view);

        // populateText and applyTheme both dereference the view fields, so they run only after all
        // eight are bound.
        populateText();
        applyTheme(view);

        if (getWorkflow().isPostLoginWorkflow()) {
            // Hiding the title in post-login workflows leaves the component title set in
            // populateText as the heading.
            titleView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skip the title if the workflow is OptIn or OptOut, so TTS reads the explanation text instead.
        View viewToFocus = (getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut) ? explanationView : titleView;
        // For example, Enrollment and Unknown focus titleView, while OptIn and OptOut focus
        // explanationView.
        focusOnViewDelayed(viewToFocus);
    }
}
