package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.TokenCipher;
import epic.mychart.android.library.utilities.XmlParseUtil;

/**
 * A {@link TitledMyChartActivity} that allows users to set or change a passcode for the
 * current account.
 */
public class PasscodeSettingActivity extends TitledMyChartActivity
{
    /**
     * Controls the operating mode for this activity. If NEW, a passcode has not yet been set. If
     * UPDATE, a passcode has already been set and we should allow it to be changed.
     */
    private PasscodeSettingType settingType;

    /**
     * The account password passed in by the caller, sent along with the add-device request when a
     * new passcode is set.
     */
    private String existingPassword;

    /**
     * The password travels as a plain intent extra alongside the mode; both keys must match the
     * ones read in onCreate.
     */
    public static Intent createIntent(Context context, PasscodeSettingType passcodeSettingType, String password)
    {
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra(".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE", passcodeSettingType);
        intent.putExtra(".passcode.PasscodeSettingActivity#PASSWORD", password);
        return intent;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_act_passcode_set;
    }

    @Override
    protected boolean isSinglePatient()
    {
        return true;
    }

    @Override
    protected void loadData()
    {
        //No op
    }

    @Override
    protected void refreshData()
    {
        //No op
    }

    @Override
    protected boolean shouldRefreshData()
    {
        return false;
    }

    @Override
    protected Object getRetainedData()
    {
        return null;
    }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected void saveData(Bundle state)
    {
        //No op
    }

    @Override
    protected boolean restoreRetainedData(Object retainedData)
    {
        return false;
    }

    @Override
    protected void restoreData(Bundle state)
    {
        //No op
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent, settingType stays null, so finishOrSubmit later takes the final else
        // branch and just finishes without saving anything.
        if (intent == null)
        {
            return;
        }

        // This may be null if the caller passed none; it is forwarded unchanged to addDevice in
        // NEW mode.
        existingPassword = getIntent().getStringExtra(".passcode.PasscodeSettingActivity#PASSWORD");

        //Get the operating mode from the intent that started this activity.
        settingType = (PasscodeSettingType)(intent.getSerializableExtra(".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE"));
    }

    @Override
    protected void initializeViews()
    {
        //Hide loading container
        loadingContainer = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.Passcode_Setting_Root)).findViewById(R.id.Loading_Container);
        // The loading overlay is inflated into the root layout and starts hidden; finishOrSubmit
        // shows it only while the NEW-mode request is in flight.
        loadingContainer.setVisibility(View.GONE);

        //Keypad layout holding the digit buttons
        passcodeLayout = findViewById(R.id.Passcode_Layout);

        //Set prompt text
        promptView = findViewById(R.id.Passcode_Prompt);
        promptView.setText(R.string.wp_passcode_set_description);
        setTitle(getString(R.string.wp_set_passcode_title));

        //Set-up passcode text entry
        passcodeText = findViewById(R.id.Passcode_Text);

        //Set up clear button
        clearButton = findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteLastDigit();
            }
        });

        //Set themed color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            ((CoordinatorLayout)findViewById(R.id.Passcode_Setting_Root)).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            // Prompt and keypad stay in their layout colors when the organization has no theme.
            tintViews(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            passcodeText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Password input type masks the digits; entry still comes only from the keypad buttons,
        // not the soft keyboard.
        passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        int childCount = passcodeLayout.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            View child = passcodeLayout.getChildAt(i);
            // Non-button children such as the clear, fingerprint and keyboard image buttons are
            // skipped; only the ten digit buttons get the digit listener.
            if (!(child instanceof Button))
            {
                continue;
            }

            if (child.getId() == R.id.Passcode_Button0 || child.getId() == R.id.Passcode_Button1
                    || child.getId() == R.id.Passcode_Button2 || child.getId() == R.id.Passcode_Button3
                    || child.getId() == R.id.Passcode_Button4 || child.getId() == R.id.Passcode_Button5
                    || child.getId() == R.id.Passcode_Button6 || child.getId() == R.id.Passcode_Button7
                    || child.getId() == R.id.Passcode_Button8 || child.getId() == R.id.Passcode_Button9)
            {
                child.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onDigitEntered(v);
                    }
                });
            }
        }
    }
    //endregion

    //region Private Helper Methods
    private RelativeLayout passcodeLayout;
    private EditText passcodeText;
    private ImageButton clearButton;
    private TextView promptView;
    private View loadingContainer;

    /**
     * Colors the text and other special UI components to the appropriate color
     *
     * @param color Desired color
     */
    private void tintViews(int color)
    {
        promptView.setTextColor(color);
        passcodeText.setTextColor(color);

        // Image buttons are tinted with a color filter because they have no text color.
        clearButton.setColorFilter(color);
        findViewById(R.id.passcode_divider).setBackgroundColor(color);

        ((Button)findViewById(R.id.Passcode_Button0)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button1)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button2)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button3)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button4)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button5)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button6)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button7)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button8)).setTextColor(color);
        ((Button)findViewById(R.id.Passcode_Button9)).setTextColor(color);
        ((ImageButton)findViewById(R.id.Passcode_Button_FingerPrint)).setColorFilter(color);
        ((ImageButton)findViewById(R.id.Passcode_Button_Keyboard)).setColorFilter(color);
    }

    /**
     * Deletes the last digit entered.
     */
    private void deleteLastDigit()
    {
        String currentText = passcodeText.getText().toString();
        // Clearing an empty field is a no-op rather than a substring error.
        if (currentText.length() == 0)
        {
            return;
        }

        currentText = currentText.substring(0, currentText.length() - 1);
        passcodeText.setText(currentText);
    }

    /**
     * Posts a Runnable to clear the passcode in 300ms.
     */
    private void clearPasscodeDelayed()
    {
        // The delay lets the fourth digit show briefly before the field empties. The Handler is
        // bound to the current thread's looper, so this must run on the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                passcodeText.setText("");
            }
        }, 300);
    }

    /**
     * The first passcode entered, kept to compare against the confirmation entry.
     */
    private String firstPasscode;

    /**
     * Resets the passcode entry back to its starting state and clears the input text box.
     */
    private void resetPasscodeEntry()
    {
        // Dropping firstPasscode sends the next complete entry back to the first-entry step, so
        // the user starts over rather than retrying only the confirmation.
        firstPasscode = null;
        clearPasscodeDelayed();
    }

    /**
     * Submits the newly-created passcode to the server and indicates to the user that the passcode
     * has been entered and is now being added.
     */
    private void submitPasscode()
    {
        AccountSettingsHelper.addDevice(SessionStore.getPatientUsername(), existingPassword, DeviceSettings.getDevice(), new AccountSettingsHelper.ResponseListener()
        {
            @Override
            public void onResponse(String responseString)
            {
                // An empty response leaves the loading overlay visible and the keypad hidden, with
                // no error shown.
                if (StringUtils2.isEmpty((CharSequence) responseString))
                {
                    return;
                }

                // Status is read without a null check on the parsed response.
                AddDeviceResponse response = XmlParseUtil.parse(responseString, "AddDeviceResponse", AddDeviceResponse.class);
                if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED)
                {
                    // The key is configured before the new token is stored through DeviceSettings
                    // below.
                    TokenCipher.configureKey("MyChart_TokenKey", false, PasscodeSettingActivity.this);

                    DeviceSettings.setCurrentUsername(SessionStore.getPatientUsername());
                    DeviceSettings.setCurrentToken(response.getToken());
                    // firstPasscode equals the confirmed entry here, because submit runs only
                    // after the two entries matched.
                    DeviceSettings.setPasscodeCurrent(PasscodeSettingActivity.this, firstPasscode);

                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                else
                {
                    // On a failed add, the keypad comes back and entry restarts from the first
                    // passcode.
                    passcodeLayout.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    showError(R.string.wp_addpasscode_failed);
                    resetPasscodeEntry();
                }
            }

            @Override
            public void onError(LoadError loadError)
            {
                //Display the error to the user
                handleLoadError(loadError, true);
            }
        });
    }

    /**
     * Finishes the set or update process by updating the relevant resources and persisting the
     * stored values.
     */
    private void finishOrSubmit()
    {
        // UPDATE saves locally with no server call; only NEW registers the device first.
        if (settingType == PasscodeSettingType.UPDATE)
        {
            DeviceSettings.setPasscodeCurrent(PasscodeSettingActivity.this, firstPasscode);
            finish();
        }
        else if (settingType == PasscodeSettingType.NEW)
        {
            //Hide the current UI
            passcodeLayout.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);

            submitPasscode();
        }
        else
        {
            finish();
        }
    }

    /**
     * Handles digits 0-9 being entered.
     *
     * @param v Digit button tapped
     */
    private void onDigitEntered(View v)
    {
        //Passcodes are maximum four characters
        if (passcodeText.getText().toString().length() >= 4)
        {
            return;
        }

        //Get the digit that was just entered
        String digit = "";

        if (v.getId() == R.id.Passcode_Button0)
        {
            digit = "0";
        }
        else if (v.getId() == R.id.Passcode_Button1)
        {
            digit = "1";
        }
        else if (v.getId() == R.id.Passcode_Button2)
        {
            digit = "2";
        }
        else if (v.getId() == R.id.Passcode_Button3)
        {
            digit = "3";
        }
        else if (v.getId() == R.id.Passcode_Button4)
        {
            digit = "4";
        }
        else if (v.getId() == R.id.Passcode_Button5)
        {
            digit = "5";
        }
        else if (v.getId() == R.id.Passcode_Button6)
        {
            digit = "6";
        }
        else if (v.getId() == R.id.Passcode_Button7)
        {
            digit = "7";
        }
        else if (v.getId() == R.id.Passcode_Button8)
        {
            digit = "8";
        }
        else if (v.getId() == R.id.Passcode_Button9)
        {
            digit = "9";
        }

        //Append the digit entered
        passcodeText.append(digit);

        String currentPassword = passcodeText.getText().toString();
        // Each 4-digit entry alternates between capture and confirm: for example, 1234 is stored,
        // then 1234 again submits, while 1243 resets to the first step.
        if (currentPassword.length() == 4)
        {
            //First passcode entered. Ask user to confirm it.
            if (firstPasscode == null)
            {
                firstPasscode = currentPassword;
                clearPasscodeDelayed();
                promptView.setText(R.string.wp_passcode_reenter);
                AccessibilityUtil.announceWithTalkBack(this, R.string.wp_passcode_reenter);
            }
            else if (firstPasscode.equals(currentPassword))
            {
                finishOrSubmit();
            }
            else
            {
                //Unmatched passcode. Ask user to enter it again.
                resetPasscodeEntry();
                promptView.setText(R.string.wp_passcode_unmatch);
                AccessibilityUtil.announceWithTalkBack(this, R.string.wp_passcode_unmatch);
            }
        }
        else if (firstPasscode == null && currentPassword.length() == 1)
        {
            //Restore the initial prompt once a new entry is started.
            promptView.setText(R.string.wp_passcode_set_description);
        }
    }
    //endregion

    /**
     * Represents the possible operating modes for this activity.  If NEW, a passcode has not yet
     * been set. If UPDATE, a passcode has already been set and we should allow it to be changed.
     */
    public enum PasscodeSettingType
    {
        UNKNOWN(0),
        UPDATE(1),
        NEW(2);

        PasscodeSettingType(int value)
        {
            this._type = value;
        }

        private int _type;

        /**
         * Unrecognized codes map to UNKNOWN rather than null.
         */
        public static PasscodeSettingType getValue(int value)
        {
            for(PasscodeSettingType type : values())
            {
                if(type.getType() == value)
                {
                    return type;
                }
            }

            return UNKNOWN;
        }

        public int getType()
        {
            return this._type;
        }
    }
}
