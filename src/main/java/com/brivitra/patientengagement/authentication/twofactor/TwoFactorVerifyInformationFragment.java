/*
 * Collects the account password and, when contact updates are required, an email and phone number,
 * sends them to the contact-verification web service, and on success reloads the two-factor
 * information before drilling down to the next two-factor screen. The user context, two-factor
 * information and workflow live only in the fragment arguments, and every getter reads them from
 * there on each call. onInformationReceived relies on this: it overwrites the stored information
 * before launchVerificationFragment reads it. The workflow and
 * TwoFactorUtilities.shouldRequireContactUpdate decide which fields show, which instructions
 * appear and what canSubmit demands. A shared text watcher keeps the continue button in step with
 * the fields, and a touch-swallowing loading view is shown while a request runs.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.AuthWebServices;
import com.brivitra.patientengagement.authentication.models.TwoFactorErrorResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Prompt for user's contact details (email/text) and account password before verifying device.
 */
public class TwoFactorVerifyInformationFragment extends Fragment {

    /**
     * Argument keys shared by newInstance, the three getters and onInformationReceived, which
     * rewrites the information entry after a reload.
     */
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String TWO_FACTOR_INFORMATION_KEY = "twoFactorInformation";
    private static final String TWO_FACTOR_WORKFLOW_KEY = "twoFactorWorkflow";

    private TextView titleTextView;
    private TextView instructionsTextView;
    private Button onboardingButton;
    private TextView promptTextView;

    private TextView emailTextView;
    private EditText emailEditText;
    private TextView phoneTextView;
    private EditText phoneEditText;

    private TextView passwordTextView;
    private EditText passwordEditText;

    private BottomButton continueButton;

    private View loadingView;

    private IComponentHost componentHost;

    /**
     * Build the fragment through this factory so the getters find their values; without these
     * arguments they return null or TwoFactorWorkflow.Unknown. The user context goes in as a
     * Parcelable and the other two as Serializable.
     */
    public static TwoFactorVerifyInformationFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorVerifyInformationFragment fragment = new TwoFactorVerifyInformationFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_CONTEXT_KEY, userContext);
        args.putSerializable(TWO_FACTOR_INFORMATION_KEY, twoFactorInformation);
        args.putSerializable(TWO_FACTOR_WORKFLOW_KEY, twoFactorWorkflow);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    private TwoFactorInformation getTwoFactorInformation() {
        // Yields null when there are no arguments or the key is absent, so each caller null-checks
        // before reading delivery methods, email or phone.
        if (getArguments() == null || !getArguments().containsKey(TWO_FACTOR_INFORMATION_KEY)) {
            return null;
        }
        return (TwoFactorInformation) getArguments().getSerializable(TWO_FACTOR_INFORMATION_KEY);
    }

    @Nullable
    private UserContext getUserContext() {
        if (getArguments() == null || !getArguments().containsKey(USER_CONTEXT_KEY)) {
            return null;
        }
        return getArguments().getParcelable(USER_CONTEXT_KEY);
    }

    @NonNull
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        // Never returns null: a missing key or a stored null both fall back to Unknown, so checks
        // such as == OptOut are simply false for it.
        if (getArguments() == null || !getArguments().containsKey(TWO_FACTOR_WORKFLOW_KEY)) {
            return TwoFactorWorkflow.Unknown;
        }
        TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(TWO_FACTOR_WORKFLOW_KEY);
        return twoFactorWorkflow != null ? twoFactorWorkflow : TwoFactorWorkflow.Unknown;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // componentHost is set only when the host activity implements IComponentHost; otherwise it
        // stays null and setting the component title, navigation and the logout alert are skipped.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_two_factor_verify_information_fragment, container, false);

        titleTextView = rootView.findViewById(R.id.wp_title_text_view);
        instructionsTextView = rootView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = rootView.findViewById(R.id.wp_prompt_text_view);
        emailTextView = rootView.findViewById(R.id.wp_email_text_view);
        emailEditText = rootView.findViewById(R.id.wp_email_edit_text);
        phoneTextView = rootView.findViewById(R.id.wp_phone_text_view);
        phoneEditText = rootView.findViewById(R.id.wp_phone_edit_text);
        passwordTextView = rootView.findViewById(R.id.wp_password_text_view);
        passwordEditText = rootView.findViewById(R.id.wp_password_edit_text);
        continueButton = rootView.findViewById(R.id.wp_continue_button);
        loadingView = rootView.findViewById(R.id.wp_loading_view);

        // bindViewText fills the email and phone fields from the arguments before the visibility
        // rules below run; those rules only hide views, so the prefilled text stays in hidden
        // fields and is still read by updateContinueButton and, when contact updates are required,
        // by submitVerification.
        bindViewText();
        setupClickListeners();
        addTextWatchers();
        applyTheme(rootView);

        // If the user's organization doesn't support one of the delivery methods, display only one of the contact information
        if (getTwoFactorInformation() != null) {
            // getTwoFactorInformation is read again on each call from the arguments. Without it,
            // bindViewText leaves the contact fields empty.
            boolean organizationSupportsEmail = getTwoFactorInformation().getSystemDeliveryMethods().contains(TwoFactorDeliveryMethod.Email);
            // With system delivery methods [Email], only the phone label and field are hidden;
            // with an empty list both pairs are hidden.
            boolean organizationSupportsSMS = getTwoFactorInformation().getSystemDeliveryMethods().contains(TwoFactorDeliveryMethod.SMS);

            if (!organizationSupportsEmail) {
                emailTextView.setVisibility(View.GONE);
                emailEditText.setVisibility(View.GONE);
            }
            if (!organizationSupportsSMS) {
                phoneTextView.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.GONE);
            }
        }

        // If we are in post-login workflows, hide the title and onboarding button since they are not used
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            // Only views are hidden here; applyTheme also checks isPostLoginWorkflow to change the
            // background.
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // Hide contact information fields in the OptOut workflow or when contact updates aren't required
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut || !TwoFactorUtilities.shouldRequireContactUpdate(getUserContext())) {
            // Each rule only sets GONE and nothing sets VISIBLE again, so a field hidden by the
            // delivery-method check stays hidden even when contact updates are required.
            emailTextView.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
            phoneTextView.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
        }

        // Hide password if in enrollment
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            // canSubmit skips the password check for the same workflow, so in Enrollment the
            // continue button can enable with an empty password.
            passwordTextView.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground, such as coming back from the next screen, wipes the
        // password, then the button state is recomputed for the current field contents.
        clearPasswordField();
        updateContinueButton();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a screen reader announces the instructions whenever the screen
        // becomes visible again.
        sendAccessibilityEventDelayed(instructionsTextView);
    }

    private void bindViewText() {
        titleTextView.setText(R.string.wp_two_factor_verify_info_title);

        // Called from onCreateView, which runs after onAttach, so componentHost is already set
        // here when the host supports it.
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_verify_info_title));
        }

        // If two factor delivery information cannot be unrestricted, the instructions will prompt them to provide only their password
        if (getTwoFactorWorkflow() != TwoFactorWorkflow.OptOut && TwoFactorUtilities.shouldRequireContactUpdate(getUserContext())) {
            // Uses the same condition as the contact-field rule in onCreateView, so the full
            // instructions appear only when the email and phone fields can be visible.
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        }

        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        // Email
        emailTextView.setText(R.string.wp_two_factor_email_label);
        // A stored email becomes both the text and the hint; a null or whitespace value leaves the
        // field empty and falls back to the generic hint string. The phone field below follows the
        // same rule.
        String emailText = getTwoFactorInformation() != null ? getTwoFactorInformation().getEmail() : null;
        emailEditText.setText(emailText);
        if (StringUtils.isNullOrWhiteSpace(emailText)) {
            emailText = getString(R.string.wp_two_factor_email_hint);
        }
        emailEditText.setHint(emailText);

        // Phone
        phoneTextView.setText(R.string.wp_two_factor_phone_label);
        String phoneNumber = getTwoFactorInformation() != null ? getTwoFactorInformation().getPhone() : null;
        phoneEditText.setText(phoneNumber);
        if (StringUtils.isNullOrWhiteSpace(phoneNumber)) {
            phoneNumber = getString(R.string.wp_two_factor_phone_hint);
        }
        phoneEditText.setHint(phoneNumber);

        // Password
        passwordTextView.setText(R.string.wp_two_factor_password_label);
        passwordEditText.setHint(R.string.wp_two_factor_password_hint);

        // Continue button
        String continueButtonText = getString(R.string.wp_two_factor_verify_info_continue_button);
        continueButton.setText(continueButtonText);
    }

    private void setupClickListeners() {
        onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts the Enrollment onboarding flow; the button is hidden in post-login
                // workflows.
                launchEnrollment();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the keyboard immediately
                if (getActivity() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the tapped button's window token, so the keyboard closes for the window
                    // holding this screen.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Disabling before the request blocks repeat taps; handleVerifyResult and
                // showUnknownError recompute the button once a request fails.
                continueButton.setEnabled(false);
                submitVerification();
            }
        });

        // Consume touch events to prevent taps in disabled area
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so while the loading view is visible, taps
                // do not reach the fields and buttons beneath it.
                return true;
            }
        });
    }

    private void addTextWatchers() {
        // One watcher instance serves all three fields, and only onTextChanged acts, so any
        // keystroke in any field re-evaluates the button.
        TextWatcher contactInfoTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        emailEditText.addTextChangedListener(contactInfoTextWatcher);
        phoneEditText.addTextChangedListener(contactInfoTextWatcher);
        passwordEditText.addTextChangedListener(contactInfoTextWatcher);
    }

    private void updateContinueButton() {
        // Reads every field, hidden or not, so prefilled email or phone text counts even when
        // those views are GONE.
        String email = emailEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        boolean enabled = canSubmit(email, phone, password);

        continueButton.setEnabled(enabled);
    }

    private void applyTheme(@NonNull View rootView) {
        // Theming is skipped entirely when there is no user context, no organization or no theme;
        // the layout's own colors then stay in place.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        // Apply theme to views
        IPETheme theme = getUserContext().getOrganization().getTheme();

        if (theme == null) {
            return;
        }

        // The onboarding tint applies in every workflow, but the branded background only in
        // post-login workflows, where the edit texts are forced to white to stay readable on it.
        onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            // Override edit text background color to compensate for possible non-white background
            emailEditText.setBackgroundResource(R.color.wp_White);
            phoneEditText.setBackgroundResource(R.color.wp_White);
            passwordEditText.setBackgroundResource(R.color.wp_White);
        }
    }

    private void clearPasswordField() {
        passwordEditText.setText("");
    }

    /**
     * Checks run in order: password unless Enrollment, then OptOut and the contact-update flag as
     * early passes, then the delivery-method rules. Example: Enrollment, contact updates required,
     * system methods [SMS], empty phone field but a stored phone: the password check is skipped,
     * hasPhone is true, result true.
     */
    private boolean canSubmit(@NonNull String email, @NonNull String phone, @NonNull String password) {
        // The password is required unless we are in the enrollment workflow
        if (StringUtils.isNullOrWhiteSpace(password) && getTwoFactorWorkflow() != TwoFactorWorkflow.Enrollment) {
            return false;
        }

        // For OptOut, we only require the password. We can bypass the email and phone checks
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
            return true;
        }

        // If we don't want to show the unrestricted two factor fields, we only require the password. We can bypass the email and phone checks
        if (TwoFactorUtilities.shouldRequireContactUpdate(getUserContext()) == false) {
            return true;
        }

        // Past this point contact updates are required, so missing two-factor information blocks
        // submission instead of passing.
        if (getTwoFactorInformation() == null) {
            return false;
        }

        ArrayList<TwoFactorDeliveryMethod> userDeliveryMethods = getTwoFactorInformation().getSystemDeliveryMethods();
        boolean requiresEmail = userDeliveryMethods.contains(TwoFactorDeliveryMethod.Email);
        boolean requiresPhone = userDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS);

        // A stored value counts as present, so clearing a prefilled field still leaves that method
        // satisfied.
        boolean hasEmail = !StringUtils.isNullOrWhiteSpace(email) || !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getEmail());
        boolean hasPhone = !StringUtils.isNullOrWhiteSpace(phone) || !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getPhone());

        boolean canSubmit = false;
        // With both methods either one suffices. A list with neither method falls to the final
        // branch and needs a phone.
        if (requiresEmail && requiresPhone) {
            // Phone and email. At least one must be provided
            canSubmit = hasEmail || hasPhone;
        }
        else if (requiresEmail) {
            // Email only
            canSubmit = hasEmail;
        }
        else {
            // Phone only
            canSubmit = hasPhone;
        }

        return canSubmit;
    }

    private void submitVerification() {
        // Email and phone stay empty strings unless contact updates are required; they are trimmed
        // while the password is sent as typed.
        String email = "";
        String phone = "";
        String password = passwordEditText.getText().toString();

        /*
        If the flag is false, we only prompt for password before proceeding to Two Factor
        Only read the input and assign it to the submission fields if the unrestricted fields feature is supported
       */
        boolean shouldRequireContactUpdate = TwoFactorUtilities.shouldRequireContactUpdate(getUserContext());
        if (shouldRequireContactUpdate) {
            email = emailEditText.getText().toString().trim();
            phone = phoneEditText.getText().toString().trim();
        }

        boolean forceUpdate = false;
        // forceUpdate is true only in the Enrollment workflow.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            forceUpdate = true;
        }

        IWebService verificationService = AuthWebServices.getInstance().verifyContactInfo(getUserContext(), email, phone, password, forceUpdate);
        verificationService.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(@Nullable Object data) {
                // A null payload and a non-success response both end in handleVerifyResult;
                // success does not navigate directly but first reloads the two-factor information
                // so the next screen gets current delivery methods.
                TwoFactorErrorResponse errorResponse = (TwoFactorErrorResponse) data;

                if (errorResponse == null) {
                    handleVerifyResult(null);
                    return;
                }
                else if (errorResponse.isSuccess()) {
                    reloadTwoFactorInformation();
                }
                else {
                    handleVerifyResult(errorResponse);
                }
            }
        });
        verificationService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                // Any transport failure is reported as the generic unknown error, since
                // showVerifyError gets no response.
                handleVerifyResult(null);
            }
        });

        // Shown just before the request starts; handleVerifyResult, showUnknownError and
        // onInformationReceived are what hide it again.
        loadingView.setVisibility(View.VISIBLE);
        verificationService.run();
    }

    private void loadTwoFactorInformation() {
        IWebService mfaInformationService = AuthWebServices.getInstance().getTwoFactorInfo(getUserContext(), true);
        mfaInformationService.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(@Nullable Object data) {
                TwoFactorInformation twoFactorInformation = (TwoFactorInformation) data;

                if (twoFactorInformation == null) {
                    // A missing payload shows the unknown-error toast, while a service failure
                    // below goes through handleVerifyResult, which also gives haptic feedback.
                    showUnknownError();
                    return;
                }

                onInformationReceived(twoFactorInformation);
            }
        });
        mfaInformationService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                handleVerifyResult(null);
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        mfaInformationService.run();
    }

    /** Reloads our two factor delivery information. Call when verification is complete. */
    private void reloadTwoFactorInformation() {
        loadTwoFactorInformation();
    }

    private void handleVerifyResult(@Nullable TwoFactorErrorResponse errorResponse) {
        // A request that ends after the user left the screen has no one to tell.
        if (!isAdded()) {
            return;
        }
        // The password is wiped before the button is recomputed, so after a failed attempt the
        // button stays disabled until the password is typed again, except in Enrollment.
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);

        showVerifyError(errorResponse);

        if (getView() != null) {
            // The long-press haptic ignores the system haptic setting, so the failure is felt even
            // when haptics are turned off.
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void launchVerificationFragment() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return;
        }
        // The device is offered as trustable only when the information allows it and the workflow
        // is not post-login; for example, getCanTrustDevice true in a post-login workflow gives
        // false.
        boolean shouldTrustDeviceForUser = getTwoFactorInformation().getCanTrustDevice() && !getTwoFactorWorkflow().isPostLoginWorkflow();
        // The next screen gets the user's delivery methods, whereas the visibility and submit
        // rules here use the system delivery methods.
        Fragment fragment = TwoFactorUtilities.createTwoFactorFragment(getUserContext(), getTwoFactorInformation().getUserDeliveryMethods(), shouldTrustDeviceForUser, getTwoFactorWorkflow());
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    private void launchEnrollment() {
        if (componentHost == null) {
            return;
        }
        // Always passes the Enrollment workflow, whatever workflow this screen was opened with.
        Fragment toLaunch = OnboardingFragment.newInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        componentHost.launchComponentFragment(toLaunch, NavigationType.DRILLDOWN);
    }

    private void showUnknownError() {
        if (!isAdded()) {
            return;
        }
        // Same cleanup as handleVerifyResult, but with a fixed unknown-error toast and no haptic
        // feedback.
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);

        String errorMessage = getString(R.string.wp_two_factor_error_unknown);
        Toast toast = ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showVerifyError(@Nullable TwoFactorErrorResponse errorResponse) {
        // The title is empty without a response; it is only used in the alert branch, which
        // requires a non-null response.
        String title = errorResponse != null ? errorResponse.getMustLogoutTitle(getContext()) : "";

        String message;
        if (errorResponse != null) {
            message = errorResponse.getErrorMessage(getContext(), getTwoFactorWorkflow());
        }
        else {
            message = getString(R.string.wp_two_factor_error_unknown);
        }

        // If the error requires the user to logout, show alert and close.
        // Otherwise, just show a toast. The user can try incorrect information again.
        if (errorResponse != null && errorResponse.isMustLogout()) {
            // Pressing OK sets the activity result to 10001 and finishes the activity. The alert
            // is shown only through componentHost, so without a host nothing is displayed.
            AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(getContext(), getUserContext(), title, message, false);
            dialog.addOKButton(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().setResult(10001);
                        getActivity().finish();
                    }
                }
            });
            if (componentHost != null) {
                componentHost.launchComponentFragment(dialog, NavigationType.ALERT);
            }
        }
        else {
            // Covers a null response and any response that does not require logout.
            Toast toast = ToastUtil.makeErrorText(getContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void onInformationReceived(@NonNull TwoFactorInformation twoFactorInformation) {
        loadingView.setVisibility(View.GONE);
        if (getArguments() != null) {
            // Overwriting the arguments is what lets launchVerificationFragment, which reads
            // through getTwoFactorInformation, see the reloaded data; with no arguments the launch
            // returns early because the getter yields null.
            getArguments().putSerializable(TWO_FACTOR_INFORMATION_KEY, twoFactorInformation);
        }
        launchVerificationFragment();
    }

    /*
     Sends a focus accessibility event for the given view after a short delay.
    */
    private void sendAccessibilityEventDelayed(@NonNull final View viewRequestFocus) {
        // Without a root view there is nothing to post to, so no announcement is made.
        if (getView() == null) {
            return;
        }
        // The event is posted to the root view with a 500 millisecond delay and then sent from the
        // given view.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewRequestFocus.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }
}
