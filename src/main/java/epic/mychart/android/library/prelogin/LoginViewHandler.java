package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartTheme;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.utilities.BitmapTaskCallback;
import epic.mychart.android.library.utilities.ColorUtil3;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.LayoutUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * A class that handles the logic for binding WebServer to a View.
 */
class LoginViewHandler {
    enum WebViewAnimationState {
        DONE, BECOMING_VISIBLE, BECOMING_INVISIBLE
    }

    /**
     * A class that holds all of the important views within the LoginView.
     * This will help speed up the process of setting values by reducing the findViewById calls
     * needed.
     */
    class LoginViewHolder {
        ScrollView backgroundScrollView;
        ScrollView scrollView;
        LinearLayout usernameRoot;
        TextView usernameText;
        TextView passwordText;
        TextView orgNameText;
        Button loginButton;
        ImageView bannerImage;
        ProgressBar bannerLoadingBar;

        View loadingContainer;
        CheckBox rememberUserCheckBox;
        String bannerServerKey;
        LoginWebViewClient webViewClient;
        // Laid out together with "covidWidgetHolder" according to the orientation.
        ViewGroup formContainer;
        ViewGroup rootContainer;
        ViewGroup loginControls;
        ProgressBar urlLoadingBar;
        Button passcodeButton;
        Button fingerprintButton;
        ImageButton fingerprintImageButton;
        LinearLayout passcodeContainer;
        LinearLayout passcodeRoot;
        LinearLayout signUpRoot;
        LinearLayout secondaryLoginButtons;
        View secondaryDivider;
        View accountDivider;
        RelativeLayout passcodeLayout;
        EditText passcodeText;
        ImageButton passcodeClearButton;
        TextView passcodePrompt;
        String passcodeSalt;
        LinearLayout loginControlsLayout;
        ViewGroup covidWidgetHolder;
        String savedPasscode;
        Button signUpButton;
        Button forgotUsernameButton;
        WebView webView;
        TextView signUpLabel;
        String orgId;

        LoginViewHandler getLoginViewHandler() {
            return LoginViewHandler.this;
        }
    }

    public enum LoginViewType {
        PASSWORD,
        PASSCODE
    }

    // Holds the LoginActivity in order to interact with it
    private final LoginActivity activity;

    // Whether the screen is extra large (used for passcode layout)
    private boolean isLargeScreen;

    /**
     * Constructor
     * Sets the passed in LoginActivity into the activity member variable
     *
     * @param activity
     */
    LoginViewHandler(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * This will hide the controls for branding images and their loading indicator.
     */
    private void hideBannerViews(LoginViewHolder holder) {
        // Remove the Server Banner Image
        holder.bannerImage.setVisibility(View.GONE);
        // Hide the loading bar for the server banner image
        holder.bannerLoadingBar.setVisibility(View.GONE);

        // Center the hospital name vertically
        RelativeLayout.LayoutParams hospitalNameParams = (RelativeLayout.LayoutParams) holder.orgNameText.getLayoutParams();
        hospitalNameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.orgNameText.setLayoutParams(hospitalNameParams);
    }

    /**
     * This will show the login controls for username and password.
     */
    private void showLoginControls(LoginViewHolder holder) {
        holder.loginControls.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the passed in WebServer to the view passed in.
     * NOTE: The LoginView MUST be set to a View before calling this function!
     *
     * @param webServer The webserver whose data to bind.
     */
    public void bindLoginView(View root, final WebServer webServer, int requestCode) {
        Context context = root.getContext();
        // Get the current layout size to determine whether or not the screen is considered large (for passcode layout)
        isLargeScreen = (root.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

        final LoginViewHolder holder = getLoginViewHolder(root, webServer);

        final ServerColors themeDecoder = new ServerColors(this.activity, webServer);

        IPETheme theme = MyChartTheme.getInstance();

        // Web login runs first because it decides whether the web view or the native scroll view
        // is visible. The biometric check at the end reads that visibility.
        loadWebLogin(webServer, holder, requestCode);

        setupClickListeners(webServer, holder);

        showLoginControls(holder);

        bindServerFields(webServer, holder);

        loadBanner(webServer, holder, root);

        assignViewIds(holder);
        addCovidStatusWidget(webServer, holder);

        // The outer scroll view is disabled, so scrolling is left to the inner login scroll view.
        holder.backgroundScrollView.setEnabled(false);

        // on load set the focus to the username, or to the password if a username is already filled in
        if (StringUtils.isNullOrWhiteSpace(holder.usernameText.getText().toString())) {
            holder.usernameText.requestFocus();
        }
        else {
            holder.passwordText.requestFocus();
        }
        int loginColor = theme.getBrandedColor(root.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR);
        int loginTextColor = theme.getBrandedColor(root.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR);

        UiUtil.colorifyDrawable(holder.loginButton.getBackground(), loginColor);
        holder.loginButton.setTextColor(loginTextColor);

        //To make check box state list based
        int[][] checkBoxColorStateStates = new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_checked },
                new int[] { }
        };
        int[] checkBoxColorStateColors = new int[] {
                root.getResources().getColor(R.color.wp_DisabledButtonColor),
                loginColor,
                root.getResources().getColor(R.color.wp_DisabledButtonColor)
        };

        ColorStateList checkBoxColorStateList = new ColorStateList(checkBoxColorStateStates, checkBoxColorStateColors);
        holder.rememberUserCheckBox.setBackgroundTintList(checkBoxColorStateList);
        UiUtil.applyColorToCheckbox(holder.rememberUserCheckBox, loginTextColor);
        holder.rememberUserCheckBox.setTextColor(loginTextColor);

        if (StringUtils.isNullOrWhiteSpace(webServer.getSignUpUrl())) {
            holder.signUpButton.setVisibility(View.GONE);
            holder.signUpLabel.setVisibility(View.GONE);
            holder.accountDivider.setVisibility(View.GONE);
        }
        else {
            UiUtil.colorifyDrawable(holder.signUpButton.getBackground(), theme.getBrandedColor(root.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR));
            holder.signUpButton.setTextColor(theme.getBrandedColor(root.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR));
            holder.signUpLabel.setTextColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));
        }
        //To set the drawable color of Forget password or username
        Drawable drawable = context.getDrawable(R.drawable.wp_password_forgot_icon);
        UiUtil.colorifyDrawable(drawable, ColorUtil3.parseColor(themeDecoder.getThemeColor()));

        int mintouchableSize = (int) context.getResources().getDimension(R.dimen.wp_card_button);
        drawable.setBounds(0, 0, mintouchableSize, mintouchableSize);
        holder.forgotUsernameButton.setCompoundDrawables(drawable, null, null, null);

        holder.forgotUsernameButton.setTextColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));
        holder.accountDivider.setBackgroundColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));
        holder.secondaryDivider.setBackgroundColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));

        // The button text branches here must match the click handler in setupClickListeners, which
        // chooses the flow from the same two URLs.
        if (!StringUtils.isNullOrWhiteSpace(webServer.getPasswordRecoveryUrl()) && !StringUtils.isNullOrWhiteSpace(webServer.getUsernameRecoveryUrl())) {    //  Both Username and Password Recovery enabled
            //  On click of Forgot Button, starts AlertDialog to ask users for an option to choose
            holder.forgotUsernameButton.setText(activity.getString(R.string.wp_login_recover_usernamepassword_button_title,webServer.getPasswordLabel(activity),webServer.getUsernameLabel(activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(webServer.getPasswordRecoveryUrl())) {    //  Only password Recovery enabled
            holder.forgotUsernameButton.setText(activity.getString(R.string.wp_prelogin_recover_username_or_password, webServer.getPasswordLabel(activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(webServer.getUsernameRecoveryUrl())) {    //  Only Username Recovery enabled
            holder.forgotUsernameButton.setText(activity.getString(R.string.wp_prelogin_recover_username_or_password, webServer.getUsernameLabel(activity)));
        } else {
            //  Both the links doesn't exist, don't show anything
            holder.forgotUsernameButton.setVisibility(View.GONE);
            holder.accountDivider.setVisibility(View.GONE);
            holder.secondaryDivider.setVisibility(View.GONE);
        }

        holder.rememberUserCheckBox.setChecked(webServer.getRememberUsernameSetting());
        holder.usernameText.addTextChangedListener(activity);

        //  Setting Drawables to Fingerprint/Passcode layout
        Drawable keypadDrawable = context.getDrawable(R.drawable.wp_icon_keypad);
        UiUtil.colorifyDrawable(keypadDrawable, ColorUtil3.parseColor(themeDecoder.getThemeColor()));

        int mintouchable = (int) context.getResources().getDimension(R.dimen.wp_general_mintouchable);
        keypadDrawable.setBounds(0, 0, mintouchable, mintouchable);
        holder.passcodeButton.setCompoundDrawables(null, keypadDrawable, null, null);
        holder.passcodeButton.setTextColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));

        Drawable fingerprintDrawable = context.getDrawable(R.drawable.wp_icon_biometric);
        UiUtil.colorifyDrawable(fingerprintDrawable, ColorUtil3.parseColor(themeDecoder.getThemeColor()));
        fingerprintDrawable.setBounds(0, 0, mintouchable, mintouchable);
        holder.fingerprintButton.setCompoundDrawables(null, fingerprintDrawable, null, null);
        holder.fingerprintButton.setTextColor(ColorUtil3.parseColor(themeDecoder.getThemeColor()));
        holder.fingerprintImageButton.setColorFilter(ColorUtil3.parseColor(themeDecoder.getThemeColor()));

        // Apply the layout for the current orientation of the screen
        updateOrientationLayout(root);

        configureLoginViews(holder, webServer);

        // Restore session logic: prompt for biometric login when restoring a session and the login form is shown
        if (this.activity.isRestoringSession()
                && AccountSettingsHelper.isBiometricPromptEnabled(context, webServer)
                && holder.scrollView.getVisibility() == View.VISIBLE) {
            this.activity.setRestoringSession(false);
            promptBiometricLogin(holder, webServer);
        }
    }

    /**
     * Helper function which sets all the Biometric/Passcode buttons
     *
     * @param webServer
     */
    void configureLoginViews(final LoginViewHolder holder, final WebServer webServer) {

        boolean secondaryLoginDisabled = webServer.isSecondaryLoginDisabled();
        //  Show the passcode controls if secondary login is allowed and a passcode is saved.
        boolean canShowPasscode = !secondaryLoginDisabled && DeviceSettings.hasPasscodeFor(webServer.getOrgId());
        boolean isBiometricAvailable = BiometricUtils.isBiometricAvailable(activity);
        boolean isFingerprintEnabled = DeviceSettings.isFingerprintEnabledFor(webServer.getOrgId());
        //  Show Fingerprint layout only when secondary login is allowed and biometrics are available and enabled
        boolean canShowBioMetric = !secondaryLoginDisabled && isBiometricAvailable && isFingerprintEnabled;

        // Enrolled biometrics may have been removed from the device since the fingerprint login
        // was set up. The stored fingerprint data for the organization is dropped so the option is
        // not offered again.
        if (isFingerprintEnabled && !isBiometricAvailable) {
            //  Biometrics are no longer available, clear all fingerprint related records
            DeviceSettings.clearFingerprint(activity, webServer.getOrgId());
        }

        if (canShowPasscode) {
            holder.passcodeSalt = DeviceSettings.getUsernameForOrg(webServer.getOrgId());
            holder.savedPasscode = DeviceSettings.getPasscodeFor(webServer.getOrgId());
            holder.passcodePrompt.setText(R.string.wp_login_passcode_label_text);
            holder.passcodeClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePasscodeDigit(holder);
                }
            });
            holder.passcodeButton.setVisibility(View.VISIBLE);

            holder.passcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLoginType(holder, LoginViewType.PASSCODE); //  Validate Passcode to log in
                }
            });

            colorPasscodeButtons(holder, holder.passcodeLayout, webServer);
            // Calling switchLoginType after the passcode buttons are colored and wired means the
            // chosen layout and orientation weights are applied with the passcode root's final
            // visibility.
            if (!this.activity.shouldShowPasswordLogin()) {
                switchLoginType(holder, LoginViewType.PASSCODE);
            } else {
                switchLoginType(holder, LoginViewType.PASSWORD);
            }
        } else {
            holder.passcodeButton.setVisibility(View.GONE);
            holder.passcodeRoot.setVisibility(View.GONE);

            // On unsecured servers with no saved passcode, the native username/password form is
            // never shown, and the web login is loaded instead.
            if (WebServer.isUnsecuredServer(webServer.getOrgId())) {
                // If we are an unsecure server, we should skip the following by simply bringing up the url login.
                holder.webView.loadUrl(webServer.getLoginUrl(activity));
                this.activity.showWebLogin();
            }

            // Otherwise show the username and password login controls
            else {
                holder.loginControlsLayout.setVisibility(View.VISIBLE);
            }
        }

        if (canShowBioMetric) {
            // Biometric login needs the saved username. It is loaded here when the passcode branch
            // did not already load it.
            if (holder.passcodeSalt == null) {
                holder.passcodeSalt = DeviceSettings.getUsernameForOrg(webServer.getOrgId());
            }
            //  Layout with button having fingerprint icon alone
            holder.fingerprintButton.setVisibility(View.VISIBLE);
            holder.fingerprintButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    promptBiometricLogin(holder, webServer);
                }
            });

            // If we can also show the fingerprint button in this layout, make this visible as well.
            if (canShowPasscode) {
                holder.fingerprintImageButton.setVisibility(View.VISIBLE);
                holder.fingerprintImageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        promptBiometricLogin(holder, webServer);
                    }
                });
            }

        } else {
            holder.fingerprintButton.setVisibility(View.GONE);
            holder.fingerprintImageButton.setVisibility(View.GONE);

            // If the user did not meet any requirements for showing fingerprint or passcode,
            // make sure to manage the secondary login buttons (pass/fing) to be hidden as well.

            if (!canShowPasscode) {
                holder.secondaryDivider.setVisibility(View.GONE);
                holder.secondaryLoginButtons.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Sets the value for the remember username check box
     */
    void setRememberUsername(View root, final WebServer webServer)
    {
        if (root != null)
        {
            LoginViewHolder holder = (LoginViewHolder)root.getTag();
            if (holder != null)
            {
                holder.rememberUserCheckBox.setChecked(webServer.getRememberUsernameSetting());
            }
        }
    }

    /**
     * Assigns generated view Ids to the credential fields and the login button
     * and links them for directional focus navigation.
     * @param holder LoginViewHolder with views to be assigned Ids
     */
    private void assignViewIds(LoginViewHolder holder) {
        int usernameId = View.generateViewId();
        int passwordId = View.generateViewId();
        int loginButtonId = View.generateViewId();
        holder.usernameText.setId(usernameId);
        holder.passwordText.setId(passwordId);
        holder.loginButton.setId(loginButtonId);
        holder.usernameText.setNextFocusDownId(passwordId);
        holder.usernameText.setNextFocusRightId(passwordId);
        holder.passwordText.setNextFocusUpId(usernameId);
        holder.passwordText.setNextFocusLeftId(usernameId);
        holder.passwordText.setNextFocusDownId(loginButtonId);
        holder.passwordText.setNextFocusRightId(loginButtonId);
        holder.loginButton.setNextFocusUpId(passwordId);
        holder.loginButton.setNextFocusLeftId(passwordId);
    }

    /**
     * Adds an imported View representing a Covid Status Widget
     * to the containing ViewGroup in the login form
     *
     * @param webServer
     * @param holder LoginViewHolder containing the widget holder
     */
    private void addCovidStatusWidget(final WebServer webServer, LoginViewHolder holder){
        IAuthenticationComponentAPI authComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);

        if (authComponentAPI != null && infectionControlComponentAPI != null) {
            IAuthenticationComponentAPI.RestrictedAccessTokenType covidStatusTokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
            boolean hasCovidQRCodeToken = authComponentAPI.hasRestrictedAccessToken(covidStatusTokenType, webServer.getOrgId());
            if (hasCovidQRCodeToken) {
                View covidStatusWidget = infectionControlComponentAPI.makePreloginCovidStatusWidget(activity, activity, webServer, MyChartTheme.getInstance());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                holder.covidWidgetHolder.addView(covidStatusWidget, layoutParams);
                holder.covidWidgetHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initialize the Forgot Username Flow
     * Present Web view with server forgot username recovery URL
     *
     * @param webServer that holds the URL
     */
    private void startUsernameRecovery(WebServer webServer) {
        Intent intentForLaunch = AccountManagementWebViewActivity.makeIntent(activity, webServer, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
        activity.startActivity(intentForLaunch);
    }

    /**
     * Check to see if the WebView is hidden. During some animations, visibility may be INVISIBLE or GONE
     * while it is not actually hidden. This is also true for the Login UI VISIBILITY
     */
    boolean isWebViewHidden(View loginView, WebServer webServer) {
        boolean isWebViewHidden = false;

        if (isViewReady(loginView, webServer)) {
            LoginViewHolder holder = (LoginViewHolder) loginView.getTag();
            // The web view's tag stores the animation state set by animateBackToLogin. An
            // in-flight animation overrides the raw visibility, which lags behind the transition.
            WebViewAnimationState state = (WebViewAnimationState) holder.webView.getTag();
            if (state != null) {
                switch (state) {
                    case BECOMING_INVISIBLE:
                        return true;
                    case BECOMING_VISIBLE:
                        return false;
                    case DONE:
                    default:
                        break;
                }
            }

            // Reached only when no animation is pending (tag null or DONE). In that case the
            // actual visibility is authoritative.
            isWebViewHidden = holder.webView.getVisibility() != View.VISIBLE;
        }

        return isWebViewHidden;
    }

    private void setupClickListeners(final WebServer webServer, final LoginViewHolder holder) {

        holder.rememberUserCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                webServer.setRememberUsernameSetting(checkBox.isChecked());
            }
        });

        //To attempt login to the server via IME pressed option "Done", "Next" or an unspecified action
        holder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A null key event is treated as a press, so soft-keyboard actions with no event
                // still log in. Hardware keys fire only on ACTION_DOWN, which avoids a second
                // login on key up.
                if ((keyEvent == null ||
                        (keyEvent != null &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN)) &&
                        (actionId == EditorInfo.IME_ACTION_NEXT ||
                                actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                                actionId == EditorInfo.IME_ACTION_DONE)) {
                    //  Capture the IME Action and attempt login
                    activity.attemptLogin(webServer, holder.usernameText, holder.passwordText);
                    return true;
                } else {
                    return false;
                }
            }

        });

        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.attemptLogin(webServer, holder.usernameText, holder.passwordText);
            }
        });

        holder.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentForLaunch = AccountManagementWebViewActivity.makeIntent(activity, webServer, AccountManagementWebViewActivity.AcctManagementType.SignUp);
                activity.startActivity(intentForLaunch);
            }
        });

        holder.forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isNullOrWhiteSpace(webServer.getPasswordRecoveryUrl()) && !StringUtils.isNullOrWhiteSpace(webServer.getUsernameRecoveryUrl())) {  //  Both Username and Password Recovery enabled
                    //  On click of Forgot Button, starts AlertDialog to ask users for an option to choose
                    showRecoveryChoiceDialog(webServer);
                } else if (!StringUtils.isNullOrWhiteSpace(webServer.getPasswordRecoveryUrl())) {  //  Only password Recovery enabled
                    startPasswordRecovery(webServer);
                } else if (!StringUtils.isNullOrWhiteSpace(webServer.getUsernameRecoveryUrl())) { //  Only Username Recovery enabled
                    startUsernameRecovery(webServer);
                }
            }
        });
    }

    /**
     * Initialize the Forgot Password Flow
     * Present Web view with server forgot password recovery URL
     *
     * @param webServer that holds the URL
     */
    private void startPasswordRecovery(WebServer webServer) {
        Intent intentForLaunch = AccountManagementWebViewActivity.makeIntent(activity, webServer, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
        activity.startActivity(intentForLaunch);
    }

    /**
     * Show a dialog showing account recovery options - Recover Password or Username
     *
     * @param webServer that holds the URL
     */
    private void showRecoveryChoiceDialog(final WebServer webServer) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] choicesRecovery = {activity.getString(R.string.wp_prelogin_recover_username_or_password, webServer.getPasswordLabel(activity)),
                activity.getString(R.string.wp_prelogin_recover_username_or_password, webServer.getUsernameLabel(activity))};

        builder.setTitle(activity.getString(R.string.wp_login_recover_usernamepassword_selector_title));
        builder.setItems(choicesRecovery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If neither option is selected, the dialog just dismisses
                switch (which) {
                    case 0:
                        startPasswordRecovery(webServer);
                        break;
                    case 1:
                        startUsernameRecovery(webServer);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Present user with a dialog to let them try passcode again or switch to user/pass
     *
     * @param holder login view holder which contains the organization id of the web server
     */
    private void showPasscodeAttemptsDialog(final LoginViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.wp_login_passcode_oneattemptremaining_alert_title)
                .setMessage(activity.getString(R.string.wp_login_alert_passcode_wrong_can_try))
                .setPositiveButton(R.string.wp_login_alert_tryagain, null)
                .setNegativeButton(R.string.wp_login_alert_switch_login_method, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This uses the holder's orgId, updated each time a server is bound.
                        if (WebServer.isUnsecuredServer(holder.orgId)) {
                            // If on an unsecured server, show the web login page.
                            activity.showWebLogin();
                        } else {
                            // Otherwise, just switch the login type to password.
                            switchLoginType(holder, LoginViewType.PASSWORD);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Tests some basic things about the views and this server and activity to determine if we are
     * ready to access the web view objects.
     *
     * @param root      The login view containing the objects we need to modify.
     * @param webServer The webServer object we are creating the view for.
     * @return true if we are ready to work with the views; false otherwise.
     */
    private boolean isViewReady(View root, WebServer webServer) {
        // The tag check guards the casts callers make on root.getTag(). hasWebLogin also keeps
        // web-view back handling from running for servers whose web view was never configured.
        return root != null && webServer.hasWebLogin(root.getContext()) && root.getTag() != null && root.getTag() instanceof LoginViewHolder && LayoutUtil.isActivityAvailable(activity);
    }

    /**
     * Removes the username watcher for the Passcode Activity after login has been validated
     */
    void removeUsernameWatcher(View rootView) {
        if (rootView != null) {
            LoginViewHolder holder = (LoginViewHolder) rootView.getTag();
            if (holder != null) {
                holder.usernameText.removeTextChangedListener(activity);
            }
        }
    }

    /**
     * Clears the password field of the login view
     */
    void clearPassword(View rootView) {
        if (rootView != null) {
            LoginViewHolder holder = (LoginViewHolder) rootView.getTag();
            if (holder != null) {
                holder.passwordText.setText("");
            }
        }
    }

    /**
     * Sets whether the remember username option of the login view is visible
     */
    void setRememberUsernameVisibility(View rootView, boolean visible) {
        if (rootView != null) {
            applyRememberUsernameVisibility((LoginViewHolder) rootView.getTag(), visible);
        }
    }

    /**
     * Gets the LoginViewHolder associated with the view passed in, creating one if nonexistent.
     *
     * @param root The LoginView containing the used views.
     * @return A view holder with all the relevant views for setting into.
     */
    private LoginViewHolder getLoginViewHolder(View root, WebServer webServer) {
        LoginViewHolder holder = (LoginViewHolder) root.getTag();
        // Views are looked up only on the first bind. Later binds reuse the holder stored in the
        // root's tag.
        if (holder == null) {
            holder = new LoginViewHolder();

            holder.backgroundScrollView = (ScrollView) root.findViewById(R.id.wp_Loginitem_Background_Scrollview);
            holder.usernameRoot = (LinearLayout) root.findViewById(R.id.wp_LoginItem_UsernameRoot);
            holder.usernameText = (TextView) root.findViewById(R.id.wp_LoginItem_txtUserName);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new CharacterSetInputFilter(activity); // This will cause all invalid characters to not be entered.
            holder.usernameText.setFilters(filters); // This will set all of the above filters to the textbox that is set here.
            holder.passwordText = (TextView) root.findViewById(R.id.wp_LoginItem_txtPassword);
            holder.orgNameText = (TextView) root.findViewById(R.id.wp_LoginItem_Name);
            holder.loginButton = (Button) root.findViewById(R.id.wp_LoginItem_btnLogin);
            holder.bannerImage = (ImageView) root.findViewById(R.id.wp_LoginItem_BannerImg);
            holder.loadingContainer = root.findViewById(R.id.wp_LoginItem_LoadingContainer);
            holder.bannerLoadingBar = (ProgressBar) root.findViewById(R.id.wp_LoginItem_ImageLoading);
            holder.rememberUserCheckBox = (CheckBox) root.findViewById(R.id.wp_loginitem_rememberuser);
            holder.scrollView = (ScrollView) root.findViewById(R.id.wp_LoginItem_ScrollView);
            holder.webView = (WebView) root.findViewById(R.id.wp_LoginItem_WebView);
            holder.formContainer = (ViewGroup) root.findViewById(R.id.wp_LoginItem_Container);
            holder.rootContainer = (ViewGroup) root.findViewById(R.id.wp_LoginItem_Root);
            holder.loginControls = (ViewGroup) root.findViewById(R.id.wp_loginitem_logincontrols);
            holder.urlLoadingBar = (ProgressBar) root.findViewById(R.id.wp_LoginItem_UrlLoading);
            holder.loginControlsLayout = (LinearLayout) holder.loginControls;
            holder.passcodeButton = (Button) root.findViewById(R.id.wp_LoginItem_btnPasscode);
            holder.fingerprintButton = (Button) root.findViewById(R.id.wp_LoginItem_btnFingerprint);
            holder.fingerprintImageButton = (ImageButton) root.findViewById(R.id.Passcode_Button_FingerPrint);
            holder.passcodeContainer = (LinearLayout) root.findViewById(R.id.wp_LoginItem_PasscodeContainer);
            holder.passcodeRoot = (LinearLayout) root.findViewById(R.id.wp_LoginItem_PasscodeRoot);
            holder.passcodeLayout = (RelativeLayout) root.findViewById(R.id.Passcode_Layout);
            holder.passcodeText = (EditText) root.findViewById(R.id.Passcode_Text);
            holder.passcodeClearButton = (ImageButton) root.findViewById(R.id.Passcode_Button_Clear);
            holder.passcodePrompt = (TextView) root.findViewById(R.id.Passcode_Prompt);
            holder.secondaryDivider = root.findViewById(R.id.wp_sec_login_divider);
            holder.secondaryLoginButtons = (LinearLayout) root.findViewById(R.id.wp_secondarylogin_btn_group);
            holder.orgId = webServer.getOrgId();
            webServer.getMyChartBrandName();

            // The tag is set before the remaining lookups. The holder is fully populated before
            // this method returns.
            root.setTag(holder);
            holder.covidWidgetHolder = (ViewGroup) root.findViewById(R.id.wp_LoginItem_prelogin_covid_widget_holder);
            holder.signUpButton = (Button) root.findViewById(R.id.wp_LoginItem_btnSignUp);
            holder.forgotUsernameButton = (Button) root.findViewById(R.id.wp_LoginItem_btnForgotUsernamePassword);
            holder.signUpLabel = (TextView) root.findViewById(R.id.wp_LoginItem_signUpLabel);
            holder.signUpRoot = (LinearLayout) root.findViewById(R.id.wp_LoginItem_SignUpRoot);
            holder.accountDivider = root.findViewById(R.id.acct_mgmgt_divider);
        }

        // A null server is allowed only when the holder already exists, as in showBannerBitmap.
        // Otherwise it is dereferenced above.
        if (webServer != null) {
            holder.orgId = webServer.getOrgId();
            // The banner URL is recorded at bind time so the async banner load can check that it
            // still belongs to the server now on screen.
            holder.bannerServerKey = webServer.getBannerUrl();
        }

        return holder;
    }

    /**
     * Sets whether this view should be important for accessibility
     *
     * @param root The LoginView containing the used views.
     * @param set Whether to add this view to an accessibility service (e.g. TalkBack).
     */
    public void setAccessibilityImportance(View root, boolean set) {
        if (root != null) {
            LoginViewHolder holder = (LoginViewHolder) root.getTag();
            if (holder != null) {
                if (set) {
                    holder.rootContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    holder.rootContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        }
    }

    void animateBackToLogin(View root) {
        if (root == null) {
            return;
        }
        final LoginViewHolder holder = (LoginViewHolder) root.getTag();
        if (holder == null) {
            return;
        }

        Animation backedToActivity = AnimationUtils.loadAnimation(activity, R.anim.wp_pseudo_backing_activity);
        backedToActivity.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                holder.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.scrollView.setVisibility(View.INVISIBLE);
            }
        });
        holder.scrollView.startAnimation(backedToActivity);

        Animation backToActivity = AnimationUtils.loadAnimation(activity, R.anim.wp_pseudo_backed_to_activity);
        backToActivity.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.webView.setTag(WebViewAnimationState.DONE);

            }
        });
        // Start the second animation halfway through the first one.
        backToActivity.setStartOffset(backedToActivity.getDuration() / 2);
        // The state is set before the animation is attached, so isWebViewHidden immediately
        // reports the view as showing even though the scroll view is still visible.
        holder.webView.setTag(WebViewAnimationState.BECOMING_VISIBLE);
        holder.webView.setAnimation(backToActivity);
        activity.updateWebViewState(holder.webView, false);
    }

    /**
     * Handles whether or not back was actually pressed or if we were exiting the WebView.
     *
     * @param loginView
     */
    public boolean handleBackPressed(View loginView, WebServer webServer) {
        boolean didHandleBack = false;
        if (isViewReady(loginView, webServer)) {
            WebView webView = ((LoginViewHolder) loginView.getTag()).webView;

            // If the webview is hidden, animate it back in.
            if (isWebViewHidden(loginView, webServer)) {
                animateBackToLogin(loginView);
                // Show the header for non-branded apps, or Epic-submitted apps using the phonebook
                if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
                    activity.headerView.setVisibility(View.VISIBLE);
                }
                didHandleBack = true;
            }
            // If the back pressed is not actually an exit, the WebView should handle it.
            else if (webView.canGoBack() && !LoginActivity.isExitPage(webView)) {
                // An index of 0 or 1 means this back step lands on the first history entry. That
                // entry is treated as the login page, so the header and web view state are
                // restored.
                boolean backing = webView.copyBackForwardList().getCurrentIndex() <= 1;
                webView.goBack();
                if (backing) {
                    activity.updateWebViewState(webView, false);
                    // Show the header for non-branded apps, or Epic-submitted apps using the phonebook
                    if (!MyChartManager.isBrandedApp() ||
                            (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
                        activity.headerView.setVisibility(View.VISIBLE);
                    }
                }
                didHandleBack = true;
            }
        }

        return didHandleBack;
    }

    /**
     * Checks to see if you can go back in the WebView. This may also return true if the WebView itself is Pseudobacked
     * since the login page is technically a backable WebView
     *
     * @param loginView
     * @return Whether we can go back in the WebView.
     */
    boolean canGoBackInWebView(View loginView, WebServer webServer) {
        boolean canGoBack = false;
        if (isViewReady(loginView, webServer)) {
            WebView webView = ((LoginViewHolder) loginView.getTag()).webView;
            // A hidden web view counts as backable, because pressing back animates the login web
            // page back in rather than leaving the screen.
            canGoBack = (webView.canGoBack() || isWebViewHidden(loginView, webServer)) && !LoginActivity.isExitPage(webView);
        }
        return canGoBack;
    }

    void goBackWebView(View loginView, WebServer webServer) {
        if (isViewReady(loginView, webServer)) {
            final WebView webView = ((LoginViewHolder) loginView.getTag()).webView;

            // Go back to the first page in the history.
            int redirectCount = -1 * webView.copyBackForwardList().getCurrentIndex();
            webView.goBackOrForward(redirectCount);

            activity.updateWebViewState(webView, false);
        }
    }

    /**
     * Updates the orientation layout for Passcode/Fingerprint correctly for respective views
     *
     * @param rootView
     */
    public void updateOrientationLayout(View rootView) {
        if (rootView == null) {
            return;
        }
        LoginViewHolder holder = (LoginViewHolder) rootView.getTag();
        if (holder == null) {
            return;
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        applyOrientationWeights(holder, orientation);
        setPasscodeOrientation(holder, orientation);
    }

    private void setPasscodeOrientation(LoginViewHolder holder, int orientation) {
        boolean canShowPasscode = holder.passcodeRoot.getVisibility() == View.VISIBLE;
        // Large screens keep the passcode container's layout orientation from the layout file.
        // Only smaller screens stack vertically in portrait and horizontally in landscape.
        if (canShowPasscode && !isLargeScreen) {
            holder.passcodeContainer.setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            holder.passcodeContainer.invalidate();
        }
    }

    private void applyOrientationWeights(LoginViewHolder holder, int orientation) {
        // A width of 0 combined with weights makes the LinearLayout divide the horizontal space by
        // weight. For example, 100 and 100 split the width in half.
        LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams covidLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            formLayoutParams.weight = 100.f;
            covidLayoutParams.weight = 100.f;
            holder.scrollView.setScrollbarFadingEnabled(true);
        }
        else {

            // If the passcode root view is showing and we are not a large screen
            boolean needsFullWidth = holder.passcodeRoot.getVisibility() == View.VISIBLE && !isLargeScreen;

            // Give the form the full width when the passcode is shown on a small screen
            formLayoutParams.weight = needsFullWidth? 100.f:3.0f;

            covidLayoutParams.weight = 3.0f;
            holder.scrollView.setScrollbarFadingEnabled(false);
        }

        holder.formContainer.setLayoutParams(formLayoutParams);
        holder.covidWidgetHolder.setLayoutParams(covidLayoutParams);
    }

    public void promptBiometricLogin(final LoginViewHolder holder, final WebServer webServer) {

        BiometricUtils.showBiometricPrompt(activity, activity.getString(R.string.app_name), new BiometricUtils.IOnBiometricLogin() {

            @Override
            public void onSuccess() {
                activity.attemptSecondaryLogin(webServer, holder.passcodeSalt, LoginActivity.SecondaryLoginMethod.BIOMETRIC, DeviceSettings.getTokenForOrg(webServer.getOrgId()), LoginViewHandler.this, holder);  //  Method to log in users using biometric fingerprint credentials
            }

            @Override
            public void onMaxAttempts() {
                // After too many biometric failures, the stored fingerprint data is cleared. The
                // views are then rebuilt so the biometric buttons disappear.
                DeviceSettings.clearFingerprint(activity, webServer.getOrgId()); //  Forward user to username/password login of current server and display alert
                configureLoginViews(holder, webServer);
                holder.webView.loadUrl(webServer.getLoginUrl(activity));
                AlertDialogHelper.showAlert(activity, R.string.wp_login_new_alert_biometric_changed_error);
            }

            @Override
            public void onFailure() {
                DeviceSettings.clearFingerprint(activity, webServer.getOrgId());         //  Forward user to username/password login of current server if biometrics are disabled and display alert
                configureLoginViews(holder, webServer);
                holder.webView.loadUrl(webServer.getLoginUrl(activity));
                AlertDialogHelper.showAlert(activity, R.string.wp_login_alert_disabled_error);
            }
        });
    }

    /**
     * Logs in with the saved token after the passcode has been validated.
     */
    private void promptPasscodeLogin(LoginViewHolder holder, WebServer webServer) {
        activity.attemptSecondaryLogin(webServer, holder.passcodeSalt, LoginActivity.SecondaryLoginMethod.PASSCODE, DeviceSettings.getTokenForOrg(webServer.getOrgId()), this, holder);
    }

    /**
     * Clears the saved passcode after too many wrong attempts and switches to the password login.
     */
    private void handleLockedPasscode(LoginViewHolder holder, WebServer webServer) {
        // The passcode is cleared before switching to password, so a later configureLoginViews
        // call will not offer it again.
        DeviceSettings.clearPasscode(activity, holder.orgId);
        holder.passcodeButton.setVisibility(View.GONE);
        if (WebServer.isUnsecuredServer(holder.orgId)) {
            LoginWebViewClient webViewClient = holder.webViewClient;
            if (webViewClient != null) {
                // The client is told the login is being reset before the login URL is reloaded. It
                // stays null when the server has no web login.
                webViewClient.setClearHistoryPending(true);
            }
            holder.webView.loadUrl(webServer.getLoginUrl(activity));
            activity.showWebLogin();
        }
        switchLoginType(holder, LoginViewType.PASSWORD);
    }

    /**
     * Switches the login type of the view whose holder is passed in.
     * @param holder The loginview's view holder to set.
     * @param loginType The login type
     */
    void switchLoginType(LoginViewHolder holder, LoginViewType loginType) {
        if (loginType == LoginViewType.PASSWORD) {
            holder.passcodeRoot.setVisibility(View.GONE);
            holder.loginControlsLayout.setVisibility(View.VISIBLE);
            holder.signUpRoot.setVisibility(View.VISIBLE);
            holder.secondaryLoginButtons.setVisibility(View.VISIBLE);
            holder.passwordText.setText("");
            activity.setPasswordLoginVisible(true);
        } else if (loginType == LoginViewType.PASSCODE) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when nothing is focused. The resulting
                // NullPointerException is swallowed by the catch below.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
            catch (Exception ex) {
                // ignored: there may be no focused view
            }

            holder.loginControlsLayout.setVisibility(View.GONE);
            holder.passcodeRoot.setVisibility(View.VISIBLE);
            holder.signUpRoot.setVisibility(View.GONE);
            holder.secondaryLoginButtons.setVisibility(View.GONE);
            holder.passcodeText.setText("");
            activity.setPasswordLoginVisible(false);
        }
        // The form's width depends on whether the passcode root is visible, so the weights are
        // recomputed after each visibility swap.
        applyOrientationWeights(holder, activity.getResources().getConfiguration().orientation);
        setPasscodeOrientation(holder, activity.getResources().getConfiguration().orientation);

    }

    /**
     * Sets the colors for the Passcode buttons
     *
     * @param root
     */
    private void colorPasscodeButtons(final LoginViewHolder holder, ViewGroup root, final WebServer webServer) {
        ServerColors serverColor = new ServerColors(activity, webServer);
        int color = ColorUtil3.parseColor(serverColor.getThemeColor());
        int childCount = root.getChildCount();

        for (int pos = 0; pos < childCount; pos++) {
            View v = root.getChildAt(pos);
            if (v instanceof Button) {
                Button btn = (Button) v;
                btn.setTextColor(color);
                // Only the ten digit buttons get the append handler. Other Button children are
                // recolored only.
                if ((btn.getId() == R.id.Passcode_Button0) || (btn.getId() == R.id.Passcode_Button1) || (btn.getId() == R.id.Passcode_Button2) || (btn.getId() == R.id.Passcode_Button3) || (btn.getId() == R.id.Passcode_Button4) || (btn.getId() == R.id.Passcode_Button5) || (btn.getId() == R.id.Passcode_Button6) || (btn.getId() == R.id.Passcode_Button7) || (btn.getId() == R.id.Passcode_Button8) || (btn.getId() == R.id.Passcode_Button9)) {
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            appendPasscodeDigit(holder, v, webServer);
                        }
                    });
                }
            } else if (v instanceof ImageButton) {
                ImageButton btn = (ImageButton) v;
                btn.setColorFilter(color);
                // The switch-to-keyboard button is shown only on secured servers. Unsecured
                // servers fall back to the web login, which has no native password form to switch
                // to.
                if ((btn.getId() == R.id.Passcode_Button_Keyboard) && !WebServer.isUnsecuredServer(webServer.getOrgId())) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switchLoginType(holder, LoginViewType.PASSWORD);
                        }
                    });
                }
            } else if (v instanceof EditText) {
                EditText text = (EditText) v;
                text.setTextColor(color);
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(color);
            } else if (v.getId() == R.id.passcode_divider) {
                v.setBackgroundColor(color);
            }
        }
        holder.passcodeText.setTextColor(color);
        // 0x00000081 is InputType.TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so
        // the entered passcode digits are masked. This replaces any numeric input type the layout
        // declared.
        holder.passcodeText.setInputType(0x00000081);
        holder.passcodeClearButton.setColorFilter(color);
    }

    private void appendPasscodeDigit(LoginViewHolder holder, View v, WebServer webServer) {

        // Digits are ignored once four are entered. This keeps the pending clear from racing with
        // new input and stops the length check below from skipping past exactly 4.
        if (holder.passcodeText.getText().toString().length() >= 4) {
            return;
        }

        String append = "";
        int id = v.getId();
        if (id == R.id.Passcode_Button0) {
            append = "0";
        } else if (id == R.id.Passcode_Button1) {
            append = "1";
        } else if (id == R.id.Passcode_Button2) {
            append = "2";
        } else if (id == R.id.Passcode_Button3) {
            append = "3";
        } else if (id == R.id.Passcode_Button4) {
            append = "4";
        } else if (id == R.id.Passcode_Button5) {
            append = "5";
        } else if (id == R.id.Passcode_Button6) {
            append = "6";
        } else if (id == R.id.Passcode_Button7) {
            append = "7";
        } else if (id == R.id.Passcode_Button8) {
            append = "8";
        } else if (id == R.id.Passcode_Button9) {
            append = "9";
        }

        holder.passcodeText.append(append);

        String currPasscode = holder.passcodeText.getText().toString();
        // The comparison is against the passcode loaded in configureLoginViews. If none was
        // loaded, savedPasscode is null and every entry counts as a failed attempt.
        if (currPasscode.length() == 4) {
            if (currPasscode.equals(holder.savedPasscode)) {
                DeviceSettings.setPasscodeAttempts(0, webServer.getOrgId());

                //  Log in with the saved token
                promptPasscodeLogin(holder, webServer);

            } else {
                int attempts = DeviceSettings.getPasscodeAttempts(webServer.getOrgId());
                DeviceSettings.setPasscodeAttempts(++attempts, webServer.getOrgId());

                // The counter is persisted per organization, so failed attempts add up across
                // screen rebuilds and app restarts. The fifth consecutive mismatch locks the
                // passcode, and only a correct entry resets the count to zero.
                if (attempts == 5) {
                    activity.showAlert(R.string.wp_login_alert_passcode_wrong_no_try);
                    handleLockedPasscode(holder, webServer);
                } else {
                    // For example, after 3 wrong entries the prompt reports 5 - 3 = 2 attempts
                    // left. At 1 remaining, the dialog also offers a switch to password login.
                    int remainingAttempts = 5 - attempts;
                    String passcodePromptText = String.format(activity.getString(R.string.wp_login_wrongpasscode_attempts_remaining), String.valueOf(remainingAttempts));
                    holder.passcodePrompt.setText(passcodePromptText);
                    holder.passcodePrompt.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    holder.passcodePrompt.announceForAccessibility(passcodePromptText);

                    if (remainingAttempts == 1) {
                        showPasscodeAttemptsDialog(holder);
                    }
                }
            }
            // The clear is delayed so the fourth masked digit shows briefly before the field
            // empties. It runs on every fourth digit, whether the entry matched or not.
            clearPasscodeTextDelayed(holder);
        }
    }

    /**
     * Clears the entered passcode after a short delay.
     */
    private void clearPasscodeTextDelayed(final LoginViewHolder holder) {
        // The Handler binds to the current thread's Looper, so this must be called from the UI
        // thread. The callback still runs if the view has been torn down within the 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.passcodeText.setText("");
            }
        }, 300L);
    }

    private void deletePasscodeDigit(LoginViewHolder holder) {
        String currentPasscode = holder.passcodeText.getText().toString();

        // An empty field is left as is, so the clear button does nothing with nothing to delete.
        if (currentPasscode.length() != 0) {
            currentPasscode = currentPasscode.substring(0, currentPasscode.length() - 1);
            holder.passcodeText.setText(currentPasscode);
        }
    }

    /**
     * Binds the webview to a {@link LoginWebViewClient} and loads a web login.
     *
     * @param webServer   The web server - the location you are attempting sign into.
     * @param holder - the holder containing the relevant view components.
     */
    private void loadWebLogin(WebServer webServer, LoginViewHolder holder, final int requestCode) {
        WebView webView = holder.webView;

        // This will turn off the hardware rendering of the webview
        if (isProblematicDevice()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Only use the web view if the server has a web login.
        if (webServer.hasWebLogin(activity)) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // Enable login setting.

            // Don't use cache for web view.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Disable scaling.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            // Allow use of the built-in zoom controls. This includes the pinch to zoom gesture.
            webSettings.setBuiltInZoomControls(true);

            // Disable the buttons for zooming in and out.
            webSettings.setDisplayZoomControls(false);

            // Compatibility mode lets the login page load some insecure subresources inside an
            // HTTPS page, following WebView's platform rules.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            WebChromeClient webChromeClient = new WebChromeClient() {

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // The page's location request is answered only after the Android runtime
                    // permission result arrives.
                    requestLocationPermission(activity, origin, callback);
                }
            };

            webView.setWebChromeClient(webChromeClient);
            holder.webViewClient = new LoginWebViewClient(activity, holder, webServer, requestCode);
            webView.setWebViewClient(holder.webViewClient);

            webView.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.INVISIBLE);

            String redirectUrl = webServer.getLoginUrl(activity);
            String checkUrlForSamlIdp = SamlSessionManager.getIdpNameForSAMLSession();
            // When a SAML session exists, its identity provider name is passed to the login page
            // in a "samlloggedin" query parameter.
            if (!StringUtils.isNullOrWhiteSpace(checkUrlForSamlIdp)) {
                redirectUrl = WebUtil.addQueryParamToUrl(redirectUrl, "samlloggedin", checkUrlForSamlIdp);
            }
            webView.loadUrl(redirectUrl);

        } else {
            // Without a web login, hide the web view and show our own login screen.
            webView.setVisibility(View.INVISIBLE);
            holder.scrollView.setVisibility(View.VISIBLE);
        }
    }

    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback) {
        PermissionUtil.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionCallback() {
            @Override
            public void onDenied() {
                callback.invoke(origin, false, false);

            }

            @Override
            public void onPermanentlyDenied() {
                callback.invoke(origin, false, false);

            }

            // A dismissed prompt never invokes the callback, so the page's geolocation request
            // stays unanswered.
            @Override
            public void onDismissed() {

            }

            @Override
            public void onGranted() {
                // The final false means the grant is not retained, so the origin is asked again on
                // its next request.
                callback.invoke(origin, true, false);

            }
        });
}

    private boolean isProblematicDevice() {
        return (("flo".equals(Build.DEVICE)) &&
                ("razor".equals(Build.PRODUCT)) &&
                ("Nexus 7".equals(Build.MODEL)) &&
                (Build.VERSION.SDK_INT == 21));
    }

    /**
     * Set whether or not the credential fields are enabled.
     *
     * @param root
     * @param state
     */
    void setCredentialsEnabled(View root, boolean state) {
        if (root != null) {
            LoginViewHolder holder = (LoginViewHolder) root.getTag();
            if (holder != null) {
                holder.usernameText.setEnabled(state);
                holder.passwordText.setEnabled(state);
            }
        }
    }

    /**
     * This creates the visibility (GONE or VISIBLE) of the remember user option.
     *
     * @param holder - the holder containing the relevant view components.
     * @param visible - whether the remember user option should be visible.
     */
    private void applyRememberUsernameVisibility(LoginViewHolder holder, boolean visible) {
        if (holder != null) {
            holder.rememberUserCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Bind common server fields to a view: username text, password text, hospital name. The calling view function should
     * be sure to call this before any manipulation of the common fields.
     *
     * @param webServer
     * @param holder
     */
    private void bindServerFields(WebServer webServer, LoginViewHolder holder) {
        holder.usernameText.setHint(webServer.getUsernameLabel(activity));
        holder.passwordText.setHint(webServer.getPasswordLabel(activity));
        holder.usernameText.setText(activity.getSavedUsername(webServer));

        // Lay out the credential fields according to the text direction of the locale
        if (LocaleUtil.isRightToLeft(activity)) {
            holder.usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.usernameText.setTextDirection(View.TEXT_DIRECTION_RTL);
            holder.passwordText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            holder.passwordText.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            holder.usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.usernameText.setTextDirection(View.TEXT_DIRECTION_LTR);
            holder.passwordText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.passwordText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // The remember-username box appears only when a saved username has been filled in.
        if (!StringUtils.isNullOrWhiteSpace(holder.usernameText.getText())) {
            applyRememberUsernameVisibility(holder, true);
        } else {
            applyRememberUsernameVisibility(holder, false);
        }
        holder.orgNameText.setText(webServer.getOrganizationName());
    }

    /**
     * Attempts to load the login banner in the passed in login view and showing a progress bar while doing so.
     *
     * @param webServer
     * @param holder
     */
    private void loadBanner(WebServer webServer, LoginViewHolder holder, View loginView) {
        // If the branding banner exists, just display it.
        if (webServer.getBrandingBanner() != null) {
            setBannerBitmap(holder.bannerImage, holder.loadingContainer, webServer.getBrandingBanner());
        }
        // Otherwise, if a bitmap for this server already exists for the same banner URL, set it in instead
        // of re-attempting the ASYNC HTTP Request.
        else if (webServer.getCachedBanner() != null && (StringUtils.isNullOrWhiteSpace(webServer.getBannerUrl()) || webServer.getBannerUrl().equalsIgnoreCase(webServer.getBannerSourceUrl()))) {
            setBannerBitmap(holder.bannerImage, holder.loadingContainer, webServer.getCachedBanner());
        }
        // Without a banner source URL, use the branded banner resource.
        else if (StringUtils.isNullOrWhiteSpace(webServer.getBannerSourceUrl())) {
            showBannerResource(holder.bannerImage, holder.loadingContainer, R.drawable.branding_login_banner);
        }
        // If we have a regular server with no loaded image, load the image via AsyncTask.
        else {
            loadBannerImage(loginView, webServer, holder.bannerImage, holder.loadingContainer);
        }
        holder.bannerImage.setContentDescription(activity.getString(R.string.wp_login_orglogo_accessibility_text, webServer.getMyChartBrandName(), webServer.getOrganizationName()));
    }

    /**
     * Assigns a banner image resource directly
     *
     * @param bannerImage
     * @param loadingContainer
     * @param resource
     */
    private void showBannerResource(ImageView bannerImage, View loadingContainer, int resource) {
        bannerImage.setImageResource(resource);
        loadingContainer.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
    }

    /*
     * Sets the bitmap as the banner of the given view
     */
    private void showBannerBitmap(View loginView, Bitmap bmp) {
        LoginViewHolder holder = getLoginViewHolder(loginView, null);
        setBannerBitmap(holder.bannerImage, holder.loadingContainer, bmp);
    }

    /**
     * Sets the passed bitmap to the imageview.
     *
     * @param bannerImage
     * @param loadingBar
     * @param bitmap
     */
    private void setBannerBitmap(ImageView bannerImage, View loadingBar, Bitmap bitmap) {
        if (bitmap != null) {
            bannerImage.setImageBitmap(bitmap);
            loadingBar.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        }
        else {
            loadingBar.setVisibility(View.VISIBLE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Load the banner image for the server at the URL given (which is the server logo).
     *
     * @param loginView
     * @param webServer
     * @param bannerImage
     * @param loadingBar
     */
    private void loadBannerImage(View loginView, final WebServer webServer, final ImageView bannerImage, View loadingBar) {
        loadingBar.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);
        CustomAsyncTask<Bitmap> getLoginBannerTask = new CustomAsyncTask<>(activity, new BitmapTaskCallback<Bitmap>(loginView, webServer) {

            @Override
            public void onSuccess(Bitmap bitmap) {
                LoginViewHolder holder = (LoginViewHolder) view.getTag();
                boolean showingBitmap = false;
                if (bitmap != null) {
                    webServer.setCachedBanner(bitmap);

                    // Since this is ASYNC, we need to ensure that the ASYNC task has returned AND
                    // that the current server matches the ASYNC task's server
                    if (holder != null && !StringUtils.isNullOrWhiteSpace(holder.bannerServerKey) && holder.bannerServerKey.equals(webServer.getBannerUrl())) {
                        showBannerBitmap(view, bitmap);
                        showingBitmap = true;
                    }
                }
                if (!showingBitmap){
                    // hideBannerViews dereferences the holder without a null check, so a missing
                    // tag here throws.
                    hideBannerViews(holder);
                }
            }

            @Override
            public void onFailure(LoadError error) {
                hideBannerViews((LoginViewHolder) view.getTag());
            }
        });
        //Do not show loading dialog;
        getLoginBannerTask.setShowLoadingDialog(false);
        Resources res = loginView.getContext().getResources();
        int desiredHeight = res.getDimensionPixelSize(R.dimen.wp_server_banner_image_height);
        // A width of -1 is passed with only the target height fixed by the banner dimension.
        getLoginBannerTask.loadBitmap(webServer.getBannerUrl(), -1, desiredHeight);
    }

    /**
     * Scrolls to the credentials area of the login view
     *
     * @param root
     */
    void scrollToCredentials(View root, final WebServer webServer, boolean automatic) {
        if (automatic && root != null) {
            final LoginViewHolder holder = getLoginViewHolder(root, webServer);
            holder.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The scroll is posted to run after layout, when getTop has its final value.
                    // The view stops 10 pixels above the username field.
                    holder.scrollView.scrollTo(0, holder.usernameText.getTop() - 10);
                }
            });
        }

    }
}
