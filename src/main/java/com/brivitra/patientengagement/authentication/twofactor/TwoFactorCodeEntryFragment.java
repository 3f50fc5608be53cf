/*
 * Collects the one-time code the user received, sends it to the server for checking, and moves the
 * workflow on or back depending on the answer. newInstance stores the user context, delivery
 * method, trust-device flag and workflow in the arguments Bundle, and the private getters read
 * them back with fallback defaults. On a fresh creation, every workflow except
 * LoginWithoutDeliverySelection sends the first code automatically in onStart. Submitting shows a
 * touch-blocking overlay until validateCode answers. Success plays an animation and then either
 * opens the opt-in confirmation screen or reports success to the LoginCallback. Any other outcome
 * clears the field, shows an error and plays the failure animation.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthWebServices;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.callbacks.LoginCallback;
import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Fragment representing the Two Factor Authentication Code Entry screen that allows the user to
 * submit the one-time code that was sent to them.
 */
public class TwoFactorCodeEntryFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back by the argument getters; if a string
     * changes on one side only, the getter falls back to its default.
     */
    private static final String FRAG_ARG_USER_CONTEXT = "userContext";
    private static final String FRAG_ARG_DELIVERY_METHOD = "deliveryMethod";
    private static final String FRAG_ARG_CAN_TRUST_DEVICE = "canTrustDevice";
    private static final String FRAG_ARG_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Set only on a fresh creation, never after a state restore, and cleared by onStart right
     * after the first send, so the automatic send happens at most once per instance.
     */
    private boolean m_shouldSendCodeOnStart;
    /**
     * Set when launchEnrollment cannot commit a fragment transaction yet; onStart sees it and
     * retries the launch.
     */
    private boolean m_launchPending;

    /**
     * Assigned only when the attaching Context implements the interface and left null otherwise;
     * every use of this field and m_listener checks for null first.
     */
    private IComponentHost m_host;
    private LoginCallback m_listener;

    private TextView m_titleText;
    private GifView m_animationView;
    private TextView m_instructionsText;
    private Button m_onboardingButton;
    private TextView m_promptText;
    private EditText m_codeEditText;
    private ViewGroup m_trustDeviceContainer;
    private SwitchCompat m_trustDeviceSwitch;
    private TextView m_trustDeviceLabel;
    private BottomButton m_authenticateButton;
    private TextView m_resendLabel;
    private Button m_resendButton;
    private View m_loadingView;

    /**
     * Inputs go into the arguments Bundle rather than fields, so the framework restores them with
     * the fragment and the getters can read them at any later point.
     */
    public static TwoFactorCodeEntryFragment newInstance(UserContext userContext, TwoFactorDeliveryMethod deliveryMethod, boolean canTrustDevice, TwoFactorWorkflow workflow) {
        TwoFactorCodeEntryFragment fragment = new TwoFactorCodeEntryFragment();
        Bundle frag_args = new Bundle();
        frag_args.putParcelable(FRAG_ARG_USER_CONTEXT, userContext);
        frag_args.putSerializable(FRAG_ARG_DELIVERY_METHOD, deliveryMethod);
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
        if (context instanceof LoginCallback) {
            m_listener = (LoginCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance returns here without setting m_shouldSendCodeOnStart, so a
        // recreation does not send the user another code.
        if (savedInstanceState != null) {
            return;
        }
        // In the LoginWithoutDeliverySelection workflow nothing is sent on start, and a code is
        // sent only when the user taps resend.
        if (getWorkflow() != TwoFactorWorkflow.LoginWithoutDeliverySelection) {
            // Send the first code automatically once the screen starts
            m_shouldSendCodeOnStart = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_two_factor_authentication_fragment, parent, false);

        m_titleText = rootView.findViewById(R.id.wp_title_text_view);
        m_animationView = rootView.findViewById(R.id.wp_gif_view);
        m_instructionsText = rootView.findViewById(R.id.wp_instructions_text_view);
        m_onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        m_promptText = rootView.findViewById(R.id.wp_prompt_text_view);
        m_codeEditText = rootView.findViewById(R.id.wp_code_edit_text);
        m_trustDeviceContainer = rootView.findViewById(R.id.wp_trust_device_switch_container);
        m_trustDeviceSwitch = rootView.findViewById(R.id.wp_trust_device_switch);
        m_trustDeviceLabel = rootView.findViewById(R.id.wp_trust_device_text_view);
        m_authenticateButton = rootView.findViewById(R.id.wp_authenticate_code_button);
        m_resendLabel = rootView.findViewById(R.id.wp_resend_code_text_view);
        m_resendButton = rootView.findViewById(R.id.wp_resend_code_button);
        m_loadingView = rootView.findViewById(R.id.wp_loading_view);

        // applyStrings needs m_host, which onAttach has already set by now. The watcher is
        // attached before resetCodeEntry, so clearing the text there also passes through
        // onTextChanged.
        applyStrings();
        bindListeners();
        addCodeTextWatcher();
        applyBranding(rootView);

        resetCodeEntry();

        // When trust is allowed the switch starts checked. When it is not, the whole row is hidden
        // and submitCode ignores the switch.
        if (!isTrustDeviceAllowed()) {
            m_trustDeviceContainer.setVisibility(View.GONE);
        } else {
            m_trustDeviceSwitch.setChecked(true);
        }

        if (getWorkflow().isPostLoginWorkflow()) {
            // Post-login workflows hide the title and the onboarding button
            m_titleText.setVisibility(View.GONE);
            m_onboardingButton.setVisibility(View.GONE);
        }

        // Preload animation GIFs used in this Fragment
        int animationResources[] = {
                R.raw.wp_two_factor_icon_initial_state,
                R.raw.wp_two_factor_icon_animated_failure,
                R.raw.wp_two_factor_icon_animated_success
        };
        // Preloads all three animations so the later success and failure plays do not have to
        // decode them first.
        m_animationView.preloadGifResources(animationResources);
        m_animationView.playGifResource(R.raw.wp_two_factor_icon_initial_state, 0);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Retries an enrollment launch that was deferred because the host could not commit
        // fragment transactions at that time.
        if(m_launchPending) {
            launchEnrollment();
        }
        // When a code is being sent now, TalkBack announces the instructions text, which names the
        // email or SMS destination type. Otherwise it announces the title.
        TextView textToAnnounce;
        if (m_shouldSendCodeOnStart) {
            sendCode(false);
            // Cleared after the send, so a later onStart, such as after returning from the
            // background, does not send another code.
            m_shouldSendCodeOnStart = false;
            textToAnnounce = m_instructionsText;
        } else {
            textToAnnounce = m_titleText;
        }

        scheduleFocus(textToAnnounce);

    }

    //endregion

    //region Code Entry

    private void bindListeners() {
        m_onboardingButton.setOnClickListener((view) -> onOnboardingClicked(view));
        m_authenticateButton.setOnClickListener((view) -> onAuthenticateClicked(view));
        m_resendButton.setOnClickListener((view) -> onResendClicked(view));
        // Touches on the loading overlay go to consumeTouch, which swallows them while a
        // validation request is running.
        m_loadingView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
    }

    private void addCodeTextWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int startIndex, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int startIndex, int before, int after) {
                // Whitespace-only text counts as empty. For example, "   " keeps the button
                // disabled at 24dip, while "123 " enables it and switches the text to 30dip.
                boolean isCodeEmpty = StringUtils.isNullOrWhiteSpace(s);
                m_authenticateButton.setEnabled(!isCodeEmpty);
                // The EditText uses a larger size while it contains a code
                m_codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, !isCodeEmpty ? 30f : 24f);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        m_codeEditText.addTextChangedListener(watcher);
    }

    private void resetCodeEntry() {
        // Clearing the text fires the watcher's onTextChanged, which sets the same empty state
        // applied explicitly below.
        m_codeEditText.setText("");
        // The EditText uses a smaller size when it is the default, empty state
        m_codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
        m_authenticateButton.setEnabled(false);
    }

    private void applyStrings() {
        m_titleText.setText(R.string.wp_two_factor_authentication_title);
        if(m_host != null) {
            m_host.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        // Stays empty for any method other than Email or SMS, including the None fallback from
        // getDeliveryMethod.
        String instructions = "";
        switch (getDeliveryMethod()) {
            case Email:
                instructions = getString(R.string.wp_two_factor_authentication_instructions_email);
                break;
            case SMS:
                instructions = getString(R.string.wp_two_factor_authentication_instructions_sms);
                break;
        }
        m_instructionsText.setText(instructions);

        m_onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        m_promptText.setText(R.string.wp_two_factor_authentication_prompt);
        m_codeEditText.setHint(R.string.wp_two_factor_code_entry_hint);

        m_trustDeviceLabel.setText(R.string.wp_two_factor_trust_device_switch_label);

        String codeButtonText = getString(R.string.wp_two_factor_authenticate_code_button);
        m_authenticateButton.setText(codeButtonText);

        m_resendLabel.setText(R.string.wp_two_factor_resend_code_label);
        m_resendButton.setText(getString(R.string.wp_two_factor_resend_code_button));
    }

    //endregion

    //region Authentication

    private void submitCode() {
        // Without a field value, or without a user context and user to build DeviceInfo from,
        // nothing is sent and the overlay stays hidden.
        if(m_codeEditText.getText() == null) {
            return;
        }

        if (getUserContext() == null || getUserContext().getUser() == null) {
            return;
        }

        // The code is trimmed, so spaces typed or pasted around it are not sent; the watcher's
        // whitespace rule keeps an all-space code from reaching here via the button.
        String code = m_codeEditText.getText().toString().trim();

        // The switch only counts when trust is allowed, so the state of a hidden switch never
        // reaches the server.
        boolean trustDevice = isTrustDeviceAllowed() && m_trustDeviceSwitch.isChecked();
        DeviceInfo deviceInfo = new DeviceInfo(getUserContext().getUser());

        IWebService webService;
        // OptIn, OptOut and Enrollment use the overload with an extra flag, which is true for
        // OptIn and OptOut and false for Enrollment. All other workflows, including Unknown, use
        // the shorter overload.
        if (getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut || getWorkflow() == TwoFactorWorkflow.Enrollment) {
            boolean isOptInOrOptOut = getWorkflow() != TwoFactorWorkflow.Enrollment;
            webService = AuthWebServices.getInstance().validateCode(getUserContext(), code, trustDevice, deviceInfo, isOptInOrOptOut);
        } else {
            webService = AuthWebServices.getInstance().validateCode(getUserContext(), code, trustDevice, deviceInfo);
        }

        webService.setCompleteListener((o) -> onCodeVerified(o));
        webService.setErrorListener((e) -> onVerifyFailed(e));

        // The overlay is shown before run so taps are blocked while the request is in flight. It
        // is hidden again in showResult or onVerifySuccess.
        m_loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    private void onCodeVerified(Object response) {
        // The response can arrive after the fragment is detached; in that case it is dropped and
        // the UI is left as it is.
        if (getContext() == null) {
            return;
        }

        // A null response is handled the same way as an Unknown status.
        ValidateCodeResponse validateCodeResponse = (ValidateCodeResponse) response;
        if (validateCodeResponse == null) {
            showResult(TwoFactorAuthenticationStatus.Unknown);
        } else {
            TwoFactorAuthenticationStatus validateCodeStatus = validateCodeResponse.getValidateCodeStatus();
            if (validateCodeStatus == TwoFactorAuthenticationStatus.Success) {
                onVerifySuccess(validateCodeStatus);
            } else {
                showResult(validateCodeStatus);
            }
        }
    }

    /**
     * Handles every outcome except Success. It clears the code, hides the overlay and shows the
     * error. It then vibrates with the long-press pattern even if the user turned off haptics, and
     * plays the failure animation with no follow-up.
     */
    private void showResult(TwoFactorAuthenticationStatus status) {
        resetCodeEntry();
        m_loadingView.setVisibility(View.GONE);
        showError(status);

        if (getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        playResultAnimation(status, null);
    }

    private void onVerifySuccess(TwoFactorAuthenticationStatus status) {
        // The code field is not cleared here, so the entered code stays visible during the success
        // animation.
        m_loadingView.setVisibility(View.GONE);

        if(getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_two_factor_authentication_success_accessibility_announcement);
        }

        if (getView() != null) {
            // A full-screen clickable view is laid over the root, so taps are swallowed during the
            // 1330 ms before completeAuthentication runs.
            View clickProtectionView = new View(getContext());
            clickProtectionView.setClickable(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getView()).addView(clickProtectionView, params);
        }

        // Unlike a failure, success passes completeAuthentication as the callback, so the next
        // step starts only after the animation delay.
        playResultAnimation(status, () -> completeAuthentication());
    }

    private void onVerifyFailed(WebServiceFailedException error) {
        if (getContext() == null) {
            return;
        }
        // A transport or server failure is shown as the Unknown status, the same as a null
        // response.
        showResult(TwoFactorAuthenticationStatus.Unknown);
    }

    /**
     * Both texts come from the status, and the message also depends on the workflow.
     */
    private void showError(TwoFactorAuthenticationStatus status) {
        String title = status.getTitleForErrorMessage(getContext());
        String errorMessage = status.getErrorMessage(getContext(), getWorkflow());

        // AccountDisabled and MustLogout need an alert whose OK button closes the flow. If the
        // host cannot commit transactions, the flow closes right away without the alert. All other
        // statuses only show a long error toast, and the user can try again.
        if (status == TwoFactorAuthenticationStatus.AccountDisabled || status == TwoFactorAuthenticationStatus.MustLogout) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getContext(), getUserContext(),
                    title, errorMessage, false);
            alert.addOKButton(getContext(), (dialogInterface, i) -> onAlertOkClicked(dialogInterface, i));
            if (m_host != null && m_host.canCommitFragmentTransactions()) {
                m_host.launchComponentFragment(alert, NavigationType.ALERT);
            } else {
                closeFlow();
            }
        } else {
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void onAlertOkClicked(DialogInterface dialog, int which) {
        closeFlow();
    }

    /**
     * Any status other than Success plays the failure animation. When a callback is given, it is
     * posted on the main looper to run 1330 ms later.
     */
    private void playResultAnimation(TwoFactorAuthenticationStatus status, final Runnable callback) {
        int animationResource = status == TwoFactorAuthenticationStatus.Success ? R.raw.wp_two_factor_icon_animated_success : R.raw.wp_two_factor_icon_animated_failure;
        m_animationView.playGifResource(animationResource, 0);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(callback, 1330);
        }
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
     * Returns None when the key is missing or holds null; applyStrings and showCodeResentMessage
     * then fall back to empty text.
     */
    private TwoFactorDeliveryMethod getDeliveryMethod() {
        if(getArguments() != null && getArguments().containsKey(FRAG_ARG_DELIVERY_METHOD)) {
            TwoFactorDeliveryMethod method = (TwoFactorDeliveryMethod) getArguments().getSerializable(FRAG_ARG_DELIVERY_METHOD);
            if(method != null) {
                return method;
            }
        }
        return TwoFactorDeliveryMethod.None;
    }

    /**
     * Returns null without the key; submitCode and sendCode then return without calling the
     * server.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(FRAG_ARG_USER_CONTEXT)) {
            return getArguments().getParcelable(FRAG_ARG_USER_CONTEXT);
        }
        return null;
    }

    /**
     * Returns Unknown when the key is missing or null. Unknown is not OptIn, OptOut or Enrollment,
     * so it takes the device-id branches in sendCode and submitCode.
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

    /**
     * OptIn and OptOut continue to the opt-in confirmation screen. Other workflows report success
     * to the listener, and without a listener nothing happens.
     */
    private void completeAuthentication() {
        if(getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut) {
            launchEnrollment();
        } else {
            if (m_listener != null) {
                m_listener.onComplete(true);
            }
        }
    }

    /**
     * OptIn and OptOut finish the hosting activity with result code 10001. Other workflows report
     * failure through the listener.
     */
    private void closeFlow() {
        if (getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut) {
            if(getActivity() != null) {
                getActivity().setResult(10001);
                getActivity().finish();
            }
        } else if (m_listener != null) {
            m_listener.onComplete(false);
        }
    }

    //endregion

    //region Send Code

    private void sendCode(final boolean isResend) {
        if (getUserContext() == null || getUserContext().getUser() == null) {
            return;
        }

        UserContext userContext = getUserContext();
        IPEUser user = userContext.getUser();

        // The delivery method goes to the server as its getValue string.
        String deliveryMethod = getDeliveryMethod().getValue();
        String userId = user.getAppID();

        IWebService webService;
        // OptIn, OptOut and Enrollment send the code without a device id. Other workflows add
        // DeviceUtil.getID(user).
        if (getWorkflow() == TwoFactorWorkflow.OptIn || getWorkflow() == TwoFactorWorkflow.OptOut || getWorkflow() == TwoFactorWorkflow.Enrollment) {
            webService = AuthWebServices.getInstance().sendCode(userContext, deliveryMethod, userId, isResend);
        } else {
            String deviceId = DeviceUtil.getID(user);
            webService = AuthWebServices.getInstance().sendCodeWithDeviceId(userContext, deliveryMethod, userId, deviceId, isResend);
        }

        // isResend is captured here, so onCodeSent shows the resent confirmation only for
        // user-requested sends.
        webService.setCompleteListener((o) -> onCodeSent(isResend, o));
        webService.setErrorListener((e) -> onSendFailed(e));
        webService.run();
    }

    private void onCodeSent(boolean isResend, Object response) {
        if (getContext() == null) {
            return;
        }

        SendCodeResponse responseObj = (SendCodeResponse) response;
        if (responseObj == null) {
            showSendFailure();
            return;
        }

        TwoFactorDeliveryStatus sendStatus = responseObj.getSendCodeStatus();
        // A successful first send shows nothing and leaves the resend button as it was, because
        // only onResendClicked disables it.
        if (sendStatus == TwoFactorDeliveryStatus.CodeDelivered) {
            if (isResend) {
                showCodeResentMessage();
            }
        } else {
            showSendFailure();
        }
    }

    private void onSendFailed(WebServiceFailedException error) {
        if (getContext() == null) {
            return;
        }
        showSendFailure();
    }

    private void showCodeResentMessage() {
        // Stays empty for delivery methods other than Email or SMS, and the toast is still shown.
        String msg = "";
        switch (getDeliveryMethod()) {
            case Email:
                msg = getString(R.string.wp_two_factor_resend_code_confirmation_email);
                break;
            case SMS:
                msg = getString(R.string.wp_two_factor_resend_code_confirmation_sms);
                break;
        }
        ToastUtil.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        m_resendButton.setEnabled(true);
    }

    private void showSendFailure() {
        // After 500 ms, accessibility focus moves to the resend button so TalkBack users land on
        // the retry control.
        View focusDestination = m_resendButton;
        scheduleFocus(focusDestination);

        // The error toast appears only when the organization has a non-blank brand name. The
        // resend button is re-enabled either way.
        if (getUserContext() != null && getUserContext().getOrganization() != null &&
                !StringUtils.isNullOrWhiteSpace(getUserContext().getOrganization().getMyChartBrandName())) {
            String msg = getString(R.string.wp_two_factor_error_send_code_failure);
            ToastUtil.makeErrorText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
        m_resendButton.setEnabled(true);
    }

    //endregion

    //region Enrollment

    private void launchEnrollment() {
        if (m_host == null) {
            return;
        }

        // The flag is set before the commit check, so onStart retries the launch if the host
        // cannot commit now, and it is cleared once the launch succeeds. When m_host is null, the
        // method returns before setting it.
        m_launchPending = true;
        OptInConfirmationFragment frag = OptInConfirmationFragment.newInstance(getUserContext(), getWorkflow());
        if (m_host.canCommitFragmentTransactions()) {
            // REPLACEMENT swaps this screen for the confirmation screen.
            m_host.launchComponentFragment(frag, NavigationType.REPLACEMENT);
            m_launchPending = false;
        }
    }

    //endregion

    //region Click Handlers

    private void onOnboardingClicked(View view) {
        launchOnboarding();
    }

    private void launchOnboarding() {
        if (m_host == null) {
            return;
        }

        OnboardingFragment frag = OnboardingFragment.newInstance(getUserContext(), getWorkflow());
        // DRILLDOWN opens onboarding on top of this screen.
        m_host.launchComponentFragment(frag, NavigationType.DRILLDOWN);
    }

    private void onAuthenticateClicked(View view) {
        // Hide the keyboard
        if (getActivity() != null) {
            // The keyboard is closed before submitting, so it does not cover the overlay or the
            // result animation.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        submitCode();
    }

    private void onResendClicked(View view) {
        // The button is disabled before sending to stop duplicate requests. showCodeResentMessage
        // or showSendFailure enables it again once the server answers.
        m_resendButton.setEnabled(false);
        sendCode(true);
    }

    //endregion

    //region Accessibility

    private void scheduleFocus(final View view) {
        // With no view yet or any longer, the announcement is skipped.
        if (getView() == null) {
            return;
        }

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after scheduling, giving the view time to be laid out before
                // TalkBack is told it has focus.
                announceFocus(view);
            }
        }, 500);
    }

    private static void announceFocus(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Returning true marks every touch as handled, so none reach the views under the overlay while
     * it is visible.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        // Prevent touches beneath the loading indicator
        return true;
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
        UiUtil.applyColorToSwitch(m_trustDeviceSwitch, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        m_resendButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Post-login workflows also get the branded background, and the code field's parent gets
        // the white background drawable.
        if (getWorkflow().isPostLoginWorkflow()) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            ((View) m_codeEditText.getParent())
                    .setBackgroundResource(R.drawable.wp_two_factor_code_entry_background_white);
        }
    }

    //endregion
}
