/*
 * Covers passcode setup in PasscodeSettingActivity, then passcode and biometric login for
 * organization ZNR, using PortalSignIn's server and SDK. setUpPasscode signs in, enters 1357
 * twice, checks that the activity finishes with RESULT_OK and clears the session, so each login
 * afterwards starts signed out. passcodeDialog opens the branded login page and either finds the
 * passcode dialog the page shows by itself or clicks its button. Tests type digits through the
 * DIGITS id table, then check login events, the server's account data and SessionStore. Device
 * settings outlive a test, so the fingerprint choice and the credentials are cleared after each
 * one.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;


import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;

import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Passcode set up in PasscodeSettingActivity, then passcode and biometric login on the login page, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest extends PortalSignIn {
    /**
     * Shared with BrandingTest: the colour the remember checkbox's tint takes once ZNR's branding
     * is applied on the login page.
     */
    static final int ZNR_PRIMARY = 0xFF1565C0;
    /**
     * Indexed by the digit's value, so DIGITS[3] is the id of keypad button 3.
     */
    private static final int[] DIGITS = {R.id.Passcode_Button0, R.id.Passcode_Button1, R.id.Passcode_Button2, R.id.Passcode_Button3, R.id.Passcode_Button4,
            R.id.Passcode_Button5, R.id.Passcode_Button6, R.id.Passcode_Button7, R.id.Passcode_Button8, R.id.Passcode_Button9};

    /** The device's passcode, fingerprint choice and token are kept for the run: they go with each test. */
    @After
    public void forgetDevice() {
        DeviceSettings.clearFingerprint(app, "ZNR");
        DeviceSettings.resetCredentials(app, "ZNR");
    }

    private static void type(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index, so '7' gives 7. Any
            // non-digit character would fall outside the array.
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** jdoe sets passcode 1357 up, entered and confirmed, which registers this device with the server; then the session ends. */
    private void setUpPasscode() throws InterruptedException {
        signIn("jdoe", "Sunny-Day-42");
        Intent intent = PasscodeSettingActivity.createIntent(app, PasscodeSettingActivity.PasscodeSettingType.NEW, "Sunny-Day-42");
        Activity setting = Robolectric.buildActivity(PasscodeSettingActivity.class, intent).setup().get();
        View root = setting.getWindow().getDecorView();
        TextView entry = setting.findViewById(R.id.Passcode_Text);
        type(root, "1357");
        // The entry field empties once the first entry is accepted. The confirmation prompt is
        // checked only after that.
        idleUntil(() -> entry.length() == 0);
        assertEquals("Enter the passcode again", ((TextView) setting.findViewById(R.id.Passcode_Prompt)).getText().toString());
        type(root, "1357");
        idleUntil(setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Clears the signed-in session so the passcode and biometric logins that follow start
        // signed out, while the device stays registered.
        SessionStore.clear();
    }

    private static boolean passcodeShown() {
        // The latest dialog counts only if it is showing and holds the passcode layout; an old or
        // unrelated dialog does not match.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.Passcode_Layout) != null;
    }

    /** The passcode dialog of ZennoRel's login page: the page offers it once per run, else its button opens it. */
    private static Dialog passcodeDialog() throws InterruptedException {
        Activity login = brandedLoginPage("ZNR", ZNR_PRIMARY);
        // The page opens the passcode dialog by itself only once per run. In every other case, its
        // button is clicked.
        if (!passcodeShown()) {
            ComponentHostActivity.click(login.getWindow().getDecorView(), "Log in with passcode");
        }
        idleUntil(PasscodeTest::passcodeShown);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void passcodeSetUpRegistersTheDeviceAndSignsInWithIt() throws Exception {
        setUpPasscode();
        // Setting up the passcode registers this device, so its id has to be the first entry in
        // the account's device list on the server.
        assertEquals(DeviceSettings.getDevice().getId(), account("jdoe").getAsJsonArray("devices").get(0).getAsJsonObject().get("ID").getAsString());
        assertTrue(DeviceSettings.hasPasscodeFor("ZNR"));

        // The receiver is registered before the dialog opens, so the login's events are not
        // missed.
        AtomicReference<Intent> event = loginEvents();
        Dialog dialog = passcodeDialog();
        type(dialog.findViewById(R.id.Passcode_Layout), "1357");
        idleUntil(() -> event.get() != null);

        assertEquals("Jane Doe", SessionStore.getUser().getName());
        AtomicReference<ServerListResult<Device>> devices = new AtomicReference<>();
        // Loads the device list from the server through the signed-in session, to confirm the
        // passcode login is recognised there.
        AccountSettingsHelper.loadDevices(new AccountSettingsHelper.DeviceLoadListener() {
            @Override
            public void onDeviceLoaded(ServerListResult<Device> result) {
                devices.set(result);
            }

            @Override
            public void onDeviceNotLoaded(LoadError error) {
            }
        });
        idleUntil(() -> devices.get() != null);
        assertTrue(devices.get().getItems().contains(DeviceSettings.getDevice()));
    }

    @Test
    public void wrongPasscodeCountsDownAndTheFifthLocksItOut() throws Exception {
        setUpPasscode();
        Dialog dialog = passcodeDialog();
        TextView prompt = dialog.findViewById(R.id.Passcode_Prompt);
        TextView entry = dialog.findViewById(R.id.Passcode_Text);
        // Four wrong entries count the prompt down from 4 to 1, and the singular form is used at
        // 1: the last round shows "1 attempt left". Each round waits for the field to clear before
        // the next entry.
        for (int left = 4; left > 0; left--) {
            type(dialog.findViewById(R.id.Passcode_Layout), "2468");
            assertEquals(left + (left == 1 ? " attempt left" : " attempts left"), prompt.getText().toString());
            idleUntil(() -> entry.length() == 0);
        }
        // The fifth wrong entry closes the dialog instead of counting down.
        type(dialog.findViewById(R.id.Passcode_Layout), "2468");
        idleUntil(() -> !dialog.isShowing());

        // The lockout removes the stored passcode for ZNR, so the passcode option is gone until it
        // is set up again.
        assertFalse(DeviceSettings.hasPasscodeFor("ZNR"));
        // Waits for a different dialog to replace the passcode dialog before reading its message.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your passcode was entered incorrectly too many times. Log in with your username and password.", message.getText().toString());
        // No user is signed in after the lockout.
        assertEquals(null, SessionStore.getUser());
    }

    @Test
    public void biometricLoginUsesTheStoredDeviceToken() throws Exception {
        setUpPasscode();
        DeviceSettings.setFingerprintEnabled(app, "ZNR");
        // The shadow of the biometric manager reports strong biometrics as available, so the login
        // page can offer the biometric prompt.
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Registered before the page opens, since the prompt may start as soon as the page does.
        AtomicReference<Intent> event = loginEvents();

        Activity login = brandedLoginPage("ZNR", ZNR_PRIMARY);
        // The page may raise the prompt by itself; only if it has not, the biometrics button is
        // clicked.
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            ComponentHostActivity.click(login.getWindow().getDecorView(), "Log in with biometrics");
        }
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful match makes the SDK log in with the device token stored at setup, so no
        // password is typed here.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idleUntil(() -> event.get() != null);

        assertEquals("Jane Doe", SessionStore.getUser().getName());
    }
}
