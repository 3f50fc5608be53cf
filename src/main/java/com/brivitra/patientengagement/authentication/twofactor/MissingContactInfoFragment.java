/*
 * Tells a user whose account lacks contact information what to do, with wording and look chosen by
 * the workflow passed in. The user context and workflow travel in the argument bundle; getWorkflow
 * never returns null, so the post-login check can be made anywhere without guarding. For
 * post-login workflows the branded background is applied, the second paragraph uses its post-login
 * variant and the in-page title is hidden, leaving the host's title; other workflows keep the
 * in-page title and the pre-login paragraph. The screen only displays text and wires no actions.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
 * A fragment that is shown to users that don't have contact information on their account.
 * The arguments bundle built in newInstance() contains:
 * - "userContext" which will contain the user context
 * - "twoFactorWorkflow" which will contain the intended two-factor workflow
 */
public class MissingContactInfoFragment extends Fragment {
    /**
     * Assigned in onAttach only when the activity implements IComponentHost; populateText skips
     * the host title when it is null.
     */
    private IComponentHost componentHost;

    private TextView titleView;
    private TextView instructionsView;

    public static MissingContactInfoFragment newInstance(UserContext userContext,
                                                         TwoFactorWorkflow twoFactorWorkflow) {
        MissingContactInfoFragment fragment = new MissingContactInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments, a missing key or a stored null all fall back to
     * TwoFactorWorkflow.Unknown.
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
     * Only the background changes, and only for post-login workflows; pre-login screens, or a
     * missing context, organization or theme, keep the layout's background.
     */
    private void applyTheme(View view) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }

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
        titleView.setText(R.string.wp_two_factor_missing_contact_info_title);

        if (componentHost != null) {
            // The host gets the general two-factor title while the in-page view shows the
            // missing-contact title; in post-login workflows the in-page one is hidden.
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        String instructionsParagraphOne = getString(R.string.wp_two_factor_missing_contact_info_instructions_p1);
        // The first paragraph is fixed; only the second depends on the workflow.
        String instructionsParagraphTwo = getWorkflow().isPostLoginWorkflow()
                ? getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_postlogin)
                : getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_prelogin);
        // Joining with two newlines puts a blank line between the paragraphs, e.g. a post-login
        // workflow yields paragraph one, an empty line, then the post-login second paragraph.
        String instructionsText = TextUtils.join("\n\n", new String[]{instructionsParagraphOne, instructionsParagraphTwo});
        instructionsView.setText(instructionsText);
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
        View view = inflater.inflate(R.layout.wp_two_factor_missing_contact_info_fragment, container, false);
        titleView = view.findViewById(R.id.wp_title_text_view);
        instructionsView = view.findViewById(R.id.wp_instructions_text_view);

        populateText();
        applyTheme(view);

        if (getWorkflow().isPostLoginWorkflow()) {
            // Hidden after populateText has already set its text, so only its visibility changes
            // here.
            titleView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        focusOnViewDelayed(titleView);
    }
}
