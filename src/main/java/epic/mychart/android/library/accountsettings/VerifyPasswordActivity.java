/*
 * Asks the signed-in patient to re-enter their password and returns it to the caller. onCreate
 * reads the optional title extra set by createIntent and the session's patient username, and
 * initializeViews builds the form. tryVerify rejects an empty password, shows a loading view and
 * calls AuthenticationService.authenticate. On success the password goes back in a result intent
 * and the activity finishes with RESULT_OK. On failure the form is restored with a message that
 * depends on the login result, and the third failure shows a dialog that logs the user out.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Intermediate activity to prompt the user to re-validate their password
 */
public class VerifyPasswordActivity extends TitledMyChartActivity {

    /**
     * Read from SessionStore in onCreate and used both in the field hint and as the login name.
     */
    private String username;
    private EditText passwordField;
    /**
     * Null when the intent has no title extra; initializeViews then uses the default title
     * resource.
     */
    private String title;
    private LinearLayout contentLayout;
    private View loadingView;
    private RelativeLayout rootLayout;
    private TextView promptView;
    /**
     * Counts failed authentications in this instance; the third failure leads to logout.
     */
    private int attemptCount = 0;

    /**
     * These lifecycle hooks are empty because the screen has no data to load, refresh or save
     * beyond the typed password.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void initializeViews() {
        if(title != null) {
            setTitle(title);
        }
        else {
            setTitle(R.string.wp_verifypassword_title);
        }

        // Inflating with a root attaches the loading layout to verify_root. Its Loading_Container
        // stays hidden until a request starts.
        this.loadingView = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.verify_root)).findViewById(R.id.Loading_Container);
        this.loadingView.setVisibility(View.GONE);

        this.rootLayout = (RelativeLayout) findViewById(R.id.verify_root);
        this.contentLayout = (LinearLayout) findViewById(R.id.verify_password_content);
        this.promptView = (TextView) findViewById(R.id.verify_prompt);
        passwordField = findViewById(R.id.verify_password);
        // The hint resource is formatted with the username, so any placeholder in it shows the
        // patient's name.
        passwordField.setHint(String.format(getString(R.string.wp_verifypassword_hint), username));
        // setFilters replaces any filters set in the layout with just this character-set filter.
        passwordField.setFilters(new InputFilter[]{new CharacterSetInputFilter(this)});
        promptView.setText(R.string.wp_verifypassword_prompt);
        passwordField.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action triggers verification whatever its actionId, and returning
                // true consumes the event.
                tryVerify(textView);
                return true;
            }
        });

        // With no organization theme, the layout keeps its default background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootLayout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Nothing is retained across recreation, so there is no data to restore.
     */
    @Override
    protected boolean restoreRetainedData(Object data) {
        return false;
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean shouldRefreshData() {
        return false;
    }

    @Override
    protected Object getRetainedData() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_act_verify_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same key that createIntent writes.
        title = getIntent().getStringExtra(".device.VerifyPasswordActivity#title");
        username = SessionStore.getPatientUsername();
    }

    /**
     * Checks verification of the current user's password
     * @param v The view that fired the verification event
     */
    public void tryVerify(View v) {
        String password = passwordField.getText().toString();
        // Only emptiness is checked. An empty field shows a toast and does not count as a failed
        // attempt.
        if (password.length() != 0) {
            // Hides the form while the request runs; onFailed shows it again, except on the third
            // failure.
            this.loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            verifyPassword(username, password);
        }
        else {
            Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Verifies the user's password
     * @param username The current Patient user's username.
     * @param password The password to verify.
     */
    private void verifyPassword(final String username, final String password) {
        AuthenticationService.authenticate(username, password, new AuthenticationService.LoginCallback()
        {
            @Override
            public void onSucceeded() {
                // The caller receives the verified password in the result intent built by
                // AccountSettingsActivity.
                Intent intent = AccountSettingsActivity.createPasswordResultIntent(password);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(AuthenticationService.LoginResult loginResult) {
                // Incremented before the check, so failures one and two restore the form and the
                // third shows the dialog, with the loading view still showing behind it.
                attemptCount++;

                // Too many failed attempts, log the user out.
                if (attemptCount == 3) {
                    showTooManyAttemptsDialog();
                }
                else {
                    loadingView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Clears the rejected password so the next attempt starts from an empty field.
                    passwordField.setText("");

                    // An expired password gets one of two messages, depending on whether the
                    // password can be changed here.
                    if (loginResult == AuthenticationService.LoginResult.PasswordExpired) {

                        if (AccountSettingsHelper.canChangePassword()) {
                            showAlert(R.string.wp_verifypassword_expired_change, R.string.wp_verifypassword_dialogtitle, false);
                        }
                        else {
                            showAlert(R.string.wp_verifypassword_expired_relogin, R.string.wp_verifypassword_dialogtitle, false);
                        }
                    }
                    else {
                        showAlert(R.string.wp_verifypassword_dialogmessage, R.string.wp_verifypassword_dialogtitle, false);
                    }
                }
            }
        });
    }

    /**
     * Shows a dialog that the password entry limit has been reached, and logs the user out when it is dismissed.
     */
    private void showTooManyAttemptsDialog() {
        // Both the OK button and cancelling the dialog call logout, so either way of leaving it
        // logs the user out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_verifypassword_dialogtitle)
                .setMessage(getString(R.string.wp_settings_password_error_too_many_attempts))
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        logout();
                    }
                });
        builder.create().show();
    }

    /**
     * Creates an Intent to this Activity with the given title.
     * @param context The context of the request
     * @param title The title to be displayed in this activity
     * @return The intent to launch this activity
     */
    public static Intent createIntent(Context context, String title) {
        // Create an intent to this Activity
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        // A null title is stored as a missing value, which onCreate reads back as null and
        // initializeViews replaces with the default title.
        intent.putExtra(".device.VerifyPasswordActivity#title", title);
        return intent;
    }

}
