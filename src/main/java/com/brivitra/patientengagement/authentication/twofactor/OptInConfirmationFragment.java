/*
 * Confirms that the user opted in or out of two-factor authentication and sends the new opt-in
 * status to the server. onCreate marks the activity result as OK for post-login workflows and,
 * only on a fresh creation, runs the opt-in status update for the user context from the arguments.
 * onCreateView picks title, subtitle, reminder, button text and image by workflow; the Enrollment
 * workflow, reached when a user skips enrollment, gets its own title, wording, enlarged image and
 * continue button. The finish button either reports completion through the activity's
 * LoginCallback (Enrollment) or finishes the activity, and onStart focuses the subtitle and plays
 * a short pop animation on the image.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthWebServices;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.callbacks.LoginCallback;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A fragment that is shown when a user opts in or out of 2FA.
 * The arguments bundle built in newInstance() contains:
 * - "userContext" which will contain the user context
 * - "twoFactorWorkflow" which will contain the intended two-factor workflow
 */
public class OptInConfirmationFragment extends Fragment {
    private IComponentHost componentHost;
    /**
     * Set only when the activity implements LoginCallback; read only by the finish button in the
     * Enrollment workflow.
     */
    private LoginCallback optInListener;

    private TextView titleView;
    private ImageView imageView;
    private TextView subtitleView;
    private TextView reminderView;
    private BottomButton finishButton;

    public static OptInConfirmationFragment newInstance(UserContext userContext,
                                                        TwoFactorWorkflow twoFactorWorkflow) {
        OptInConfirmationFragment fragment = new OptInConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to TwoFactorWorkflow.Unknown when the arguments, the key or the stored value are
     * missing; Unknown matches neither text branch in populateText, so the subtitle and reminder
     * keep their layout text.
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
        // Enrollment fills only the in-page title and leaves the host title untouched; every other
        // workflow sets only the host title, and only when a host exists.
        if (getWorkflow() == TwoFactorWorkflow.Enrollment) {
            titleView.setText(R.string.wp_two_factor_enrollment_title);
        } else if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
        }

        if (getWorkflow() == TwoFactorWorkflow.OptIn) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getWorkflow() == TwoFactorWorkflow.OptOut || getWorkflow() == TwoFactorWorkflow.Enrollment) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        // Example: Enrollment shows the continue label, while OptIn, OptOut and Unknown show the
        // finish label.
        int finishButtonText = (getWorkflow() == TwoFactorWorkflow.Enrollment)
                ? R.string.wp_two_factor_enrollment_continue_button
                : R.string.wp_two_factor_opt_in_finish_button;
        finishButton.setText(getString(finishButtonText));
    }

    private void setupFinishButton() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enrollment with a LoginCallback reports success with onComplete(true); any other
                // case, including Enrollment without a callback, finishes the hosting activity if
                // the fragment is still attached.
                if (getWorkflow() == TwoFactorWorkflow.Enrollment && optInListener != null) {
                    optInListener.onComplete(true);
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Does nothing without a user context; otherwise it builds the opt-in status update for that
     * context and runs it, and its outcome is not observed in this fragment.
     */
    private void runWorkflowAction() {
        if (getUserContext() == null) {
            return;
        }

        UserContext context = getUserContext();
        AuthWebServices.getInstance().updateOptInStatus(context).run();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }

        if (context instanceof LoginCallback) {
            optInListener = (LoginCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The OK result is set on every creation, restored or not, and before the status update is
        // run, so it does not depend on that update's outcome.
        if (getActivity() != null && getWorkflow().isPostLoginWorkflow()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        if (savedInstanceState != null) {
            // Don't re-run the workflow action on fragment restoration.
            return;
        }

        runWorkflowAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);
        titleView = view.findViewById(R.id.wp_title_text_view);
        imageView = view.findViewById(R.id.wp_image_view);
        subtitleView = view.findViewById(R.id.wp_subtitle_text_view);
        reminderView = view.findViewById(R.id.wp_reminder_text_view);
        finishButton = view.findViewById(R.id.wp_finish_button);

        populateText();
        setupFinishButton();
        applyTheme(view);

        if (getWorkflow().isPostLoginWorkflow()) {
            titleView.setVisibility(View.GONE);
        }

        if (getWorkflow() == TwoFactorWorkflow.Enrollment) {
            // Enrollment uses the skipped-enrollment icon at a fixed height of 160 dp, converted
            // to pixels for the screen; the layout params are changed before the view is returned
            // and attached, so no separate relayout call is made.
            imageView.getLayoutParams().height = (int) UiUtil.convertDPtoPX(getContext(), 160);
            imageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus goes to the subtitle rather than the title, which post-login workflows hide.
        focusOnViewDelayed(subtitleView);

        // A simple pop animation on the image view.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Timeline: 300 ms after onStart the image grows to 1.33 times its size over 333
                // ms, and the end action then shrinks it back to 1.0 over another 333 ms, so it
                // settles about 966 ms after onStart. A ViewPropertyAnimator starts on its own
                // once configured, which is why no start() call is needed. The animation replays
                // each time onStart runs.
                ViewPropertyAnimator imageViewAnimator = imageView.animate();
                imageViewAnimator.scaleX(1.33f);
                imageViewAnimator.scaleY(1.33f);
                imageViewAnimator.setDuration(333);
                imageViewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                imageViewAnimator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewPropertyAnimator secondAnimator = imageView.animate();
                        secondAnimator.scaleX(1.0f);
                        secondAnimator.scaleY(1.0f);
                        secondAnimator.setDuration(333);
                        secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                });
            }
        }, 300);
    }
}
