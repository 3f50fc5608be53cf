/*
 * Runs the account settings screen. initializeViews wires each control and attaches a retained
 * headless AccountSettingsFragment, which loads devices, two-step info and preferences. Each load
 * callback, activity result and server answer ends in bind(), which redraws every control from the
 * fragment and DeviceSettings. Server changes go through AccountSettingsHelper, and saved() maps
 * the three answers onto a follow-up step and a redraw. Turning on passcode or biometric login
 * first returns a password through PASSWORD_EXTRA, and handleActivityResult then chains on to the
 * next step.
 */
package epic.mychart.android.library.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.TokenCipher;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The account settings screen (link "accountsettings"): this device's push notifications, this
 * device and the account's others, two-step verification, the passcode, biometric login and the
 * contact preferences. AccountSettingsFragment loads what the server holds; a setting that
 * registers this device asks for the password first (VerifyPasswordActivity), which a screen that
 * re-checks the password returns in this form.
 */
public class AccountSettingsActivity extends TitledMyChartActivity implements AccountSettingsFragment.AccountSettingsListener {
    /**
     * createPasswordResultIntent writes this key, and handleActivityResult reads it for request
     * codes 1 and 3.
     */
    public static final String PASSWORD_EXTRA = "epic.mychart.android.library.accountsettings.AccountSettingsActivity#password";
    /**
     * The local broadcast action the receiver below listens for. Receiving it reloads the
     * settings.
     */
    private static final String CONTACT_PREFERENCES_UPDATED = "epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated";
    private static final String FRAGMENT_TAG = "epic.mychart.android.library.accountsettings.AccountSettingsActivity#settings";
    /**
     * Codes 1 and 3 return a password. Code 2 is the passcode screen, whose result only redraws.
     * Code 4 is the two-step opt-in, whose OK reloads the settings.
     */
    private static final int REQUEST_PASSCODE_PASSWORD = 1;
    private static final int REQUEST_PASSCODE = 2;
    private static final int REQUEST_BIOMETRIC_PASSWORD = 3;
    private static final int REQUEST_TWO_FACTOR = 4;

    /**
     * Holds everything loaded from the server. It is null until initializeViews runs.
     */
    private AccountSettingsFragment settings;
    private Switch notifications;
    private Switch twoFactor;
    private Switch passcode;
    private Switch biometric;

    /**
     * Registered in initializeViews and unregistered in onDestroy, so it fires only while this
     * screen exists.
     */
    private final BroadcastReceiver contactPreferencesUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            settings.reset();
        }
    };

    public static Intent makeIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    public static Intent createPasswordResultIntent(String password) {
        return new Intent().putExtra(PASSWORD_EXTRA, password);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_account_settings_activity;
    }

    @Override
    protected boolean isSinglePatient() {
        return true;
    }

    @Override
    protected void initializeViews() {
        setTitle(R.string.wp_settings_title);
        notifications = findViewById(R.id.wp_account_settings_notifications);
        twoFactor = findViewById(R.id.wp_account_settings_two_factor);
        passcode = findViewById(R.id.wp_account_settings_passcode);
        biometric = findViewById(R.id.wp_account_settings_biometric);
        // A switch shows what is in effect; a tap starts the change, and the switch follows once it is made.
        notifications.setOnClickListener(v -> toggleNotifications());
        // This device is read at the moment of the click. bind() shows the button only when that
        // device is non-null.
        findViewById(R.id.wp_account_settings_remove_this_device).setOnClickListener(v -> removeDevice(settings.getDevice()));
        twoFactor.setOnClickListener(v -> {
            // A Switch flips itself when tapped, so bind() puts it back to the stored state until
            // the opt-in is done.
            bind();
            IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            // The opt-in screen's OK comes back as REQUEST_TWO_FACTOR and reloads the settings.
            startActivityForResult(ComponentActivity.makeIntent(this, auth.getFragmentForTwoFactorOptIn(SessionStore.getUserContext(), settings.getTwoFactorInfo()),
                    getString(R.string.wp_account_settings_two_factor)), REQUEST_TWO_FACTOR);
        });
        passcode.setOnClickListener(v -> {
            // Turning the passcode off takes effect locally at once. Turning it on goes password,
            // then code 1, then the passcode screen (NEW), then code 2.
            if (DeviceSettings.hasPasscode()) {
                DeviceSettings.clearAuthStateCurrent(this);
            } else {
                startActivityForResult(VerifyPasswordActivity.createIntent(this, getString(R.string.wp_account_settings_passcode)), REQUEST_PASSCODE_PASSWORD);
            }
            // On the off branch this shows the switch off. On the on branch it resets the switch
            // to off until the screens finish.
            bind();
        });
        findViewById(R.id.wp_account_settings_change_passcode).setOnClickListener(v ->
                startActivityForResult(PasscodeSettingActivity.createIntent(this, PasscodeSettingActivity.PasscodeSettingType.UPDATE, null), REQUEST_PASSCODE));
        biometric.setOnClickListener(v -> {
            // Turning biometric login off clears it for the current server's organization. Turning
            // it on goes password, then code 3, then enableBiometric.
            if (DeviceSettings.isFingerprintEnabled()) {
                DeviceSettings.clearFingerprint(this, SessionStore.getServer().getOrgId());
            } else {
                startActivityForResult(VerifyPasswordActivity.createIntent(this, getString(R.string.wp_account_settings_biometric)), REQUEST_BIOMETRIC_PASSWORD);
            }
            bind();
        });
        findViewById(R.id.wp_account_settings_contact_preferences).setOnClickListener(v -> {
            String title = getString(R.string.wp_account_settings_contact_preferences);
            // The contact preferences page opens with no extra arguments.
            MyChartWebArgs page = new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), "contactpreferences", new ArrayList<>());
            startActivity(ComponentActivity.makeIntent(this, MyChartWebViewFragment.newInstance(page, new ContactPreferencesWebViewManager(), title, MyChartWebViewFragment.ButtonStyle.CLOSE), title));
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(contactPreferencesUpdated, new IntentFilter(CONTACT_PREFERENCES_UPDATED));

        // The headless fragment is retained, so a recreated screen shows what it already loaded.
        settings = (AccountSettingsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (settings == null) {
            settings = AccountSettingsFragment.newInstance();
            // commitNow attaches the fragment synchronously, so the bind() below can already read
            // it.
            getSupportFragmentManager().beginTransaction().add(settings, FRAGMENT_TAG).commitNow();
        }
        // The first draw shows what is known so far, and the fragment's load callbacks redraw as
        // data arrives.
        bind();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactPreferencesUpdated);
        super.onDestroy();
    }

    /** Shows each setting as it is now. */
    private void bind() {
        // This stays null until devices have loaded, and every use below allows for that.
        Device device = settings.getDevice();
        // Hidden until devices load, and hidden while this device has no push token, such as an
        // empty one.
        notifications.setVisibility(settings.isDevicesLoaded() && !Device.getPushNotificationToken().isEmpty() ? View.VISIBLE : View.GONE);
        notifications.setChecked(device != null && device.getPnStatus() == Device.PnStatus.ON);
        ((TextView) findViewById(R.id.wp_account_settings_this_device)).setText(getString(R.string.wp_account_settings_this_device, DeviceSettings.getDevice().getName()));
        findViewById(R.id.wp_account_settings_remove_this_device).setVisibility(device == null ? View.GONE : View.VISIBLE);
        LinearLayout others = findViewById(R.id.wp_account_settings_other_devices);
        // Cleared on every bind, so repeated redraws do not add duplicate buttons.
        others.removeAllViews();
        for (Device other : settings.getDevices()) {
            Button remove = new Button(this);
            remove.setText(getString(R.string.wp_account_settings_remove_device, other.getName()));
            // Each lambda captures its own loop variable, so every button removes its own device.
            remove.setOnClickListener(v -> removeDevice(other));
            others.addView(remove);
        }

        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation = settings.getTwoFactorInfo();
        // Hidden until the two-step info has loaded and allows opting in.
        twoFactor.setVisibility(twoFactorInformation != null && twoFactorInformation.allowOptIn() ? View.VISIBLE : View.GONE);
        twoFactor.setChecked(twoFactorInformation != null && twoFactorInformation.isOptedIn());
        passcode.setChecked(DeviceSettings.hasPasscode());
        findViewById(R.id.wp_account_settings_change_passcode).setVisibility(DeviceSettings.hasPasscode() ? View.VISIBLE : View.GONE);
        biometric.setVisibility(BiometricUtils.isBiometricAvailable(this) ? View.VISIBLE : View.GONE);
        biometric.setChecked(DeviceSettings.isFingerprintEnabled());

        List<String> lines = new ArrayList<>();
        if (settings.getPreferences() != null) {
            // The TreeMap orders lines by key, so {sms, email} always shows email first, whatever
            // the source map's order. With no preferences loaded, the text is empty.
            for (Map.Entry<String, String> preference : new TreeMap<>(settings.getPreferences().getPreferences()).entrySet()) {
                lines.add(getString(R.string.wp_account_settings_preference, preference.getKey(), preference.getValue()));
            }
        }
        ((TextView) findViewById(R.id.wp_account_settings_preferences)).setText(String.join("\n", lines));
        findViewById(R.id.wp_account_settings_contact_preferences).setVisibility(AccountSettingsHelper.arePreferencesEnabled() ? View.VISIBLE : View.GONE);
    }

    /** Turns this device's pushes over and tells the server; if it refuses, they stay as they were. */
    private void toggleNotifications() {
        // The flip comes first, so the request carries the new status and bind() shows it while
        // the request is out. A refusal flips it back.
        settings.toggleNotifications();
        Device device = settings.getDevice();
        // Both fields get the device's current push token before the request is built.
        device.setPushNotificationToken(Device.getPushNotificationToken());
        device.setRegistrationId(Device.getPushNotificationToken());
        AccountSettingsHelper.saveDevice(device, Device.arePushNotificationsEnabled(), saved(() -> { }, settings::toggleNotifications));
        bind();
    }

    /** Removes the device from the account on the server, then from the screen (this device's passcode and token with it). */
    private void removeDevice(Device device) {
        // The screen's list changes only after the server confirms. A refusal leaves it as it was.
        AccountSettingsHelper.removeDevice(device, saved(() -> settings.removeDevice(device), () -> { }));
    }

    /** The server's answer to a change: what follows if it saved it, or if not (with the error shown); then the settings as they are. */
    private AccountSettingsHelper.SaveCallback saved(Runnable onSaved, Runnable onRefused) {
        // Each outcome runs its Runnable before bind(), so the redraw already reflects the result.
        return new AccountSettingsHelper.SaveCallback() {
            @Override
            public void OnServerError(LoadError error) {
                onRefused.run();
                handleLoadError(error, false);
                bind();
            }

            @Override
            public void onFailSave() {
                onRefused.run();
                showAlert(R.string.wp_generic_servererror);
                bind();
            }

            @Override
            public void onSave() {
                onSaved.run();
                bind();
            }
        };
    }

    /** Registers this device with the password and keeps its token, with which biometric login signs in. */
    private void enableBiometric(String password) {
        // The password comes from VerifyPasswordActivity's result. The answer arrives
        // asynchronously as raw XML.
        AccountSettingsHelper.addDevice(SessionStore.getPatientUsername(), password, DeviceSettings.getDevice(), new AccountSettingsHelper.ResponseListener() {
            @Override
            public void onResponse(String xml) {
                AddDeviceResponse response = XmlParseUtil.parse(xml, "AddDeviceResponse", AddDeviceResponse.class);
                // An unparsable answer or any status but success shows an error. The switch stays
                // off, as bind() last drew it.
                if (response == null || response.getStatus() != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                    showError(R.string.wp_account_settings_biometric_failed);
                    return;
                }
                // The key is configured before the username and token are stored.
                TokenCipher.configureKey("MyChart_TokenKey", false, AccountSettingsActivity.this);
                DeviceSettings.setCurrentUsername(SessionStore.getPatientUsername());
                DeviceSettings.setCurrentToken(response.getToken());
                // Biometric login is turned on last, after the token is saved, and only for this
                // server's organization.
                DeviceSettings.setFingerprintEnabled(AccountSettingsActivity.this, SessionStore.getServer().getOrgId());
                bind();
            }

            @Override
            public void onError(LoadError error) {
                handleLoadError(error, false);
            }
        });
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK skips these branches, and the screen is only redrawn. Here the
        // verified password is handed on to the NEW passcode screen.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PASSCODE_PASSWORD) {
            startActivityForResult(PasscodeSettingActivity.createIntent(this, PasscodeSettingActivity.PasscodeSettingType.NEW, data.getStringExtra(PASSWORD_EXTRA)), REQUEST_PASSCODE);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_BIOMETRIC_PASSWORD) {
            enableBiometric(data.getStringExtra(PASSWORD_EXTRA));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_TWO_FACTOR) {
            settings.reset();
        }
        // This runs for every result, including a cancel, so the switches show what is actually in
        // effect.
        bind();
    }

    /**
     * The load callbacks ignore their arguments, because bind() reads the loaded data from the
     * fragment.
     */
    @Override
    public void onTwoFactorInfoLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        bind();
    }

    @Override
    public void onDevicesLoaded(Device deviceResponse, List<Device> devices) {
        bind();
    }

    @Override
    public void onPreferencesLoaded(GetPatientPreferencesResponse preferences) {
        bind();
    }

    @Override
    public void onDevicesLoadFailed(LoadError error, boolean allowLogOut) {
        // The error is shown, and the screen keeps what it already shows.
        handleLoadError(error, false);
    }
}
