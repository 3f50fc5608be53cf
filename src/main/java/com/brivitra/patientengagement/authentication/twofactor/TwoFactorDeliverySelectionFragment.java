/*
 * Lets the user choose email or SMS as the way to receive a one-time code, then opens the code
 * entry screen with that choice. newInstance stores the user context, trust-device flag and
 * workflow in the arguments Bundle, and the getters read them back with defaults. Those three
 * values pass unchanged to TwoFactorCodeEntryFragment.newInstance, together with the chosen
 * method. On start, TalkBack focus goes to the title, or to the instructions when the title is
 * hidden.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;

/**
 * Fragment representing the Two Factor Authentication Delivery Method Selection screen that allows the user to
 * select a delivery method to receive the one time code and continue the workflow.
 */
public class TwoFactorDeliverySelectionFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back by the argument getters; both sides must
     * change together.
     */
    private static final String FRAG_ARG_USER_CONTEXT = "userContext";
    private static final String FRAG_ARG_CAN_TRUST_DEVICE = "canTrustDevice";
    private static final String FRAG_ARG_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Assigned only when the attaching Context implements IComponentHost. While it is null, the
     * title is not set and the navigation methods return without doing anything.
     */
    private IComponentHost m_host;

    private TextView m_titleText;
    private TextView m_instructionsText;
    private Button m_onboardingButton;
    private TextView m_promptText;
    private BottomButton m_emailButton;
    private BottomButton m_smsButton;

    /**
     * No delivery method is stored here; the button the user taps supplies it to
     * launchVerification.
     */
    public static TwoFactorDeliverySelectionFragment newInstance(UserContext userContext, boolean canTrustDevice, TwoFactorWorkflow workflow) {
        TwoFactorDeliverySelectionFragment fragment = new TwoFactorDeliverySelectionFragment();
        Bundle frag_args = new Bundle();
        frag_args.putParcelable(FRAG_ARG_USER_CONTEXT, userContext);
        frag_args.putBoolean(FRAG_ARG_CAN_TRUST_DEVICE, canTrustDevice);
        frag_args.putSerializable(FRAG_ARG_TWO_FACTOR_WORKFLOW, workflow);
        fragment.setArguments(frag_args);

        return fragment;
    }

    //region Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            m_host = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment, parent, false);

        m_titleText = rootView.findViewById(R.id.wp_title_text_view);
        m_instructionsText = rootView.findViewById(R.id.wp_instructions_text_view);
        m_onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        m_promptText = rootView.findViewById(R.id.wp_prompt_text_view);
        m_emailButton = rootView.findViewById(R.id.wp_send_code_email_button);
        m_smsButton = rootView.findViewById(R.id.wp_send_code_sms_button);

        // applyStrings runs after onAttach, so m_host is already available to set the component
        // title.
        applyStrings();
        bindListeners();
        applyBranding(rootView);

        // Both views are hidden after branding, so for post-login workflows the onboarding
        // button's tint has no visible effect.
        if (getWorkflow().isPostLoginWorkflow()) {
            // Post-login workflows hide the title and the onboarding button
            m_titleText.setVisibility(View.GONE);
            m_onboardingButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is the default focus target. For post-login workflows, where the title is
        // hidden, the instructions get focus instead.
        View focusDestination = m_titleText;
        if (getWorkflow().isPostLoginWorkflow()) {
            // The title is hidden for post-login workflows, so the instructions text is focused instead
            focusDestination = m_instructionsText;
        }
        announceFocus(focusDestination);
    }

    //endregion

    //region Strings

    private void applyStrings() {
        m_titleText.setText(R.string.wp_two_factor_delivery_selection_title);

        if (m_host != null) {
            m_host.setComponentTitle(getString(R.string.wp_two_factor_delivery_selection_title));
        }

        // OptIn and OptOut get the opt-in instructions. Every other workflow, including Unknown,
        // gets the login instructions.
        if (getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut) {
            m_instructionsText.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            m_instructionsText.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }

        m_onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        m_promptText.setText(R.string.wp_two_factor_delivery_selection_prompt);

        String emailButtonTitle = getString(R.string.wp_two_factor_send_code_email_button);
        m_emailButton.setText(emailButtonTitle);

        String smsButtonTitle = getString(R.string.wp_two_factor_send_code_sms_button);
        m_smsButton.setText(smsButtonTitle);
    }

    //endregion

    //region Click Handling

    private void bindListeners() {
        m_onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchOnboarding();
            }
        });

        m_emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own fixed delivery method, so the next screen knows
                // whether to use email or SMS.
                launchVerification(TwoFactorDeliveryMethod.Email);
            }
        });

        m_smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchVerification(TwoFactorDeliveryMethod.SMS);
            }
        });
    }

    //endregion

    //region Navigation

    private void launchOnboarding() {
        if (m_host == null) {
            return;
        }

        OnboardingFragment frag = OnboardingFragment.newInstance(getUserContext(), getWorkflow());
        m_host.launchComponentFragment(frag, NavigationType.DRILLDOWN);
    }

    /**
     * The trust-device flag and workflow are passed on unchanged. Unless the workflow is
     * LoginWithoutDeliverySelection, the new screen sends the code itself on its first start.
     */
    private void launchVerification(TwoFactorDeliveryMethod deliveryMethod) {
        if (m_host == null) {
            return;
        }

        TwoFactorCodeEntryFragment frag = TwoFactorCodeEntryFragment.newInstance(getUserContext(), deliveryMethod, isTrustDeviceAllowed(), getWorkflow());
        // DRILLDOWN keeps this screen underneath, so the user can return to it and pick the other
        // method.
        m_host.launchComponentFragment(frag, NavigationType.DRILLDOWN);
    }

    //endregion

    //region Arguments

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(FRAG_ARG_USER_CONTEXT)) {
            return getArguments().getParcelable(FRAG_ARG_USER_CONTEXT);
        }
        return null;
    }

    /**
     * Returns false when the arguments or the key are absent.
     */
    private boolean isTrustDeviceAllowed() {
        if (getArguments() != null && getArguments().containsKey(FRAG_ARG_CAN_TRUST_DEVICE)) {
            return getArguments().getBoolean(FRAG_ARG_CAN_TRUST_DEVICE, false);
        }
        return false;
    }

    /**
     * Returns Unknown when the key is missing or null, which the instructions and post-login
     * checks treat as a login workflow.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey(FRAG_ARG_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(FRAG_ARG_TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.Unknown;
    }

    //endregion

    //region Accessibility

    /**
     * Directs accessibility focus to the provided View so that its contents can be announced by
     * TalkBack.
     *
     * @param view View to provide focus to
     */
    private void announceFocus(final View view) {
        // Without a view there is nothing to post to, so no announcement is made.
        if (getView() == null) {
            return;
        }

        // The focus event is sent 500 ms later, so it reaches the view after onStart has finished.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    //endregion

    //region Branding

    private void applyBranding(View rootView) {
        // Branding is skipped when the user context, organization or theme is missing, and the
        // layout's default colors stay.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        m_onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Only post-login workflows also get the branded background color.
        if (getWorkflow().isPostLoginWorkflow()) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    //endregion
}
