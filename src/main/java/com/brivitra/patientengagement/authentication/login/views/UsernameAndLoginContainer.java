/*
 * Builds the username and password login form for one organization login. populate looks up the
 * child views, styles them with the login's colours and labels, restores a saved username and
 * wires the listeners. Text watchers keep the login button's look in step with both fields, and
 * typing into an empty username field ticks the remember-username box. A login attempt checks both
 * fields, clears the password and hands the credentials and the remember choice to LoginHelper.
 * populate must run before the handlers, which read organizationLogin and the cached views.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class UsernameAndLoginContainer extends LinearLayout {
    private FrameLayout forgotUsernameGroup;
    private TextView forgotUsernameText;
    private TextView usernameHint;
    private EditText usernameInput;
    private FrameLayout forgotPasswordGroup;
    private TextView forgotPasswordText;
    private TextView passwordHint;
    private EditText passwordInput;
    private ImageView showPasswordIcon;
    private CheckBox rememberUsernameCheckBox;
    private TextView rememberUsernameText;
    private View rememberUsernameGroup;
    private TextView loginButton;

    private OrganizationLogin organizationLogin;
    /**
     * True while the password is shown as plain text; the eye icon toggles it, and populate and
     * every login attempt that passes validation reset it to false.
     */
    private boolean showingPassword = false;
    /**
     * Whether the username field was empty after its previous change, so onUsernameTextChanged can
     * spot an empty-to-non-empty transition. It starts true, and the setText in populate does not
     * update it because the watcher is attached afterwards.
     */
    private boolean usernameWasEmpty = true;

    public UsernameAndLoginContainer(Context context) {
        super(context);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * An empty or whitespace-only username shows a toast naming the organization's username label.
     * The password is checked the same way only if the username passes, so at most one toast
     * appears per attempt.
     */
    private void attemptLogin() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (StringUtils.isNullOrWhiteSpace(username)) {
            ToastUtil.makeText(getContext(), getResources().getString(R.string.wp_login_empty_field, organizationLogin.getUsernameText(getContext())), Toast.LENGTH_SHORT).show();
        }
        else if (StringUtils.isNullOrWhiteSpace(password)) {
            ToastUtil.makeText(getContext(), getResources().getString(R.string.wp_login_empty_field, organizationLogin.getPasswordText(getContext())), Toast.LENGTH_SHORT).show();
        }
        else {
            // Both values are already held in locals, so the field can be cleared and masked again
            // before the login call; whatever the login outcome, the password field is left empty.
            passwordInput.setText("");
            setShowingPassword(false);
            LoginHelper.loginWithUsernamePassword(getContext(), organizationLogin, username, password, rememberUsernameCheckBox.isChecked());
        }
    }

    private void onLoginClicked(View view) {
        attemptLogin();
    }

    private void onForgotUsernameClicked(IAuthenticationComponentHostingApplication app, OrganizationLogin organizationLogin, View view) {
        app.launchForgotUsernameWorkflow(getContext(), organizationLogin.getPhonebookEntry());
    }

    /**
     * Stores the remember-username choice on the phonebook entry. Unchecking also deletes any
     * saved username, while checking saves nothing here.
     */
    private static void onRememberUsernameChanged(OrganizationLogin organizationLogin, CompoundButton compoundButton, boolean isChecked) {
        organizationLogin.getPhonebookEntry().setRememberUsernameSetting(isChecked);

        if (!isChecked) {
            organizationLogin.getPhonebookEntry().deleteSavedUsername();
        }
    }

    private void onUsernameTextChanged() {
        String username = usernameInput.getText().toString();

        // Example: the field goes from empty to "a", usernameWasEmpty was true, so textToEmpty
        // becomes true and the box is ticked if it was not. The next change to "ab" finds
        // usernameWasEmpty false and leaves the box alone, and clearing the field sets the flag
        // again.
        boolean textToEmpty = false;
        if (username.length() == 0) {
            usernameWasEmpty = true;
        }
        else {
            textToEmpty = usernameWasEmpty;
            usernameWasEmpty = false;
        }

        // Ticking the box here also fires the checkbox listener, so the remember setting is
        // written to the phonebook entry as well.
        if (textToEmpty && !rememberUsernameCheckBox.isChecked()) {
            setRememberUsernameChecked(true);
        }

        updateLoginButton();
    }

    private void onShowPasswordClicked(View view) {
        setShowingPassword(!showingPassword);
    }

    private void onForgotPasswordClicked(IAuthenticationComponentHostingApplication app, OrganizationLogin organizationLogin, View view) {
        app.launchForgotPasswordWorkflow(getContext(), organizationLogin.getPhonebookEntry());
    }

    /**
     * Runs on every username or password change. The button is never disabled; only its colours
     * show whether both fields hold non-whitespace text, and attemptLogin checks the fields again
     * itself.
     */
    private void updateLoginButton() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        boolean buttonShouldBeEnabled = !StringUtils.isNullOrWhiteSpace(username) && !StringUtils.isNullOrWhiteSpace(password);

        Drawable background = getContext().getResources().getDrawable(R.drawable.wp_login_button);
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        background.mutate();
        background.setTint(buttonShouldBeEnabled ? organizationLogin.getPositiveButtonColor() : getResources().getColor(R.color.wp_DisabledButtonColor));

        loginButton.setTextColor(buttonShouldBeEnabled ? getResources().getColor(R.color.wp_White) : getResources().getColor(R.color.wp_DisabledButtonTextColor));
        loginButton.setBackground(background);
    }

    private void getViews() {
        // usernameInput serves as the already-looked-up flag, so repeated populate calls reuse the
        // cached views instead of searching again.
        if (usernameInput == null) {
            forgotUsernameGroup = findViewById(R.id.wp_forgot_username_group);
            forgotUsernameText = findViewById(R.id.wp_forgot_username);
            usernameHint = findViewById(R.id.wp_username_hint);
            usernameInput = findViewById(R.id.wp_username);
            forgotPasswordGroup = findViewById(R.id.wp_forgot_password_group);
            forgotPasswordText = findViewById(R.id.wp_forgot_password);
            passwordHint = findViewById(R.id.wp_password_hint);
            passwordInput = findViewById(R.id.wp_password);
            showPasswordIcon = findViewById(R.id.wp_show_password);
            rememberUsernameCheckBox = findViewById(R.id.wp_remember_username_checkbox);
            rememberUsernameText = findViewById(R.id.wp_remember_username_text);
            rememberUsernameGroup = findViewById(R.id.wp_remember_username_group);
            loginButton = findViewById(R.id.wp_login_button);
        }
    }

    private void setRememberUsernameChecked(boolean checked) {
        rememberUsernameCheckBox.setChecked(checked);
        // The description names what a tap would do, so a ticked box is announced as the option to
        // stop remembering the username.
        rememberUsernameGroup.setContentDescription(getResources().getString(checked ? R.string.wp_login_accessibility_do_not_remember_username : R.string.wp_login_accessibility_remember_username, organizationLogin.getUsernameText(getContext())));
    }

    private void setShowingPassword(boolean showing) {
        showingPassword = showing;
        Drawable eyeIcon = getResources().getDrawable(showing ? R.drawable.wp_eye_crossed_out : R.drawable.wp_eye);
        UiUtil.colorifyDrawable(eyeIcon, getResources().getColor(R.color.wp_Grey));
        showPasswordIcon.setImageDrawable(eyeIcon);
        showPasswordIcon.setContentDescription(getResources().getString(showing ? R.string.wp_login_accessibility_hide_password : R.string.wp_login_accessibility_show_password, organizationLogin.getPasswordText(getContext())));

        // Changing the input type can move the cursor, so the selection end is saved first;
        // getSelectionEnd returns -1 when the field has no selection, and the check below skips
        // that case.
        int currentPosition = passwordInput.getSelectionEnd();
        passwordInput.setInputType(showingPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types can switch the field to a monospace font; resetting to the default
        // keeps the font the same whether the text is shown or hidden.
        passwordInput.setTypeface(Typeface.DEFAULT);

        if (currentPosition >= 0) {
            //Restore the text selection
            passwordInput.setSelection(currentPosition);
        }

        // Re-attached on every call; the call from populate is what first connects the eye icon to
        // the toggle.
        showPasswordIcon.setOnClickListener((view) -> onShowPasswordClicked(view));
    }

    public void populate(OrganizationLogin login) {
        getViews();

        // Stored first because setShowingPassword, setRememberUsernameChecked and
        // updateLoginButton all read it.
        organizationLogin = login;
        usernameHint.setText(login.getUsernameText(getContext()));
        passwordHint.setText(login.getPasswordText(getContext()));

        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // With no hosting application the method stops after setting the two hints, leaving the
        // forgot links, field styling, saved username and listeners unset.
        if (app == null) {
            return;
        }

        if (app.canLaunchForgotUsernameWorkflow(getContext(), login.getPhonebookEntry())) {
            forgotUsernameGroup.setVisibility(VISIBLE);
            forgotUsernameGroup.setOnClickListener((view) -> onForgotUsernameClicked(app, login, view));
            forgotUsernameText.setText(getContext().getResources().getString(R.string.wp_login_forgot_username, login.getUsernameText(getContext())));
            forgotUsernameText.setTextColor(login.getLinkColor());
        }
        else {
            forgotUsernameGroup.setVisibility(GONE);
        }

        if (app.canLaunchForgotPasswordWorkflow(getContext(), login.getPhonebookEntry())) {
            forgotPasswordGroup.setVisibility(VISIBLE);
            forgotPasswordGroup.setOnClickListener((view) -> onForgotPasswordClicked(app, login, view));
            forgotPasswordText.setText(getContext().getResources().getString(R.string.wp_login_forgot_password, login.getPasswordText(getContext())));
            forgotPasswordText.setTextColor(login.getLinkColor());
        }
        else {
            forgotPasswordGroup.setVisibility(GONE);
        }

        // One drawable serves as the background for both fields: white fill, 4dp corners and a 1dp
        // border in the login's primary colour.
        GradientDrawable usernameBackground = new GradientDrawable();
        usernameBackground.setColor(Color.WHITE);
        usernameBackground.setCornerRadius(UiUtil.convertDPtoPX(getContext(), 4));
        usernameBackground.setStroke((int)UiUtil.convertDPtoPX(getContext(), 1), login.getPrimaryColor());
        usernameInput.setBackground(usernameBackground);
        passwordInput.setBackground(usernameBackground);

        setShowingPassword(false);
        rememberUsernameText.setText(getContext().getString(R.string.wp_login_use_remember_username, login.getUsernameText(getContext())));
        CompoundButtonCompat.setButtonTintList(rememberUsernameCheckBox, ColorStateList.valueOf(login.getPrimaryColor()));

        // The saved username is used only when the remember setting is on; otherwise the field
        // starts empty.
        String username = "";
        if (login.getPhonebookEntry().getRememberUsernameSetting()) {
            username = login.getPhonebookEntry().getSavedUsername();
        }

        // The box starts ticked only when remembering is on and a non-blank username was saved.
        // The checkbox listener and the text watcher are attached after this call and the setText
        // below, so neither step writes back to the phonebook entry or runs onUsernameTextChanged.
        setRememberUsernameChecked(login.getPhonebookEntry().getRememberUsernameSetting() && !StringUtils.isNullOrWhiteSpace(username));
        usernameInput.setText(username);
        rememberUsernameCheckBox.setOnCheckedChangeListener((button, buttonIsChecked) -> onRememberUsernameChanged(login, button, buttonIsChecked));

        // A tap anywhere in the group toggles the box, which fires the change listener set just
        // above and updates the stored setting.
        rememberUsernameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberUsernameChecked(!rememberUsernameCheckBox.isChecked());
            }
        });

        loginButton.setOnClickListener((view -> onLoginClicked(view)));
        // Called once here because the text watchers are attached only afterwards and do not run
        // for the restored username.
        updateLoginButton();

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onUsernameTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's Go action submits; other actions return false so their
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true; //Action was processed
                }

                return false; //Action was not processed
            }
        });
    }
}
