/*
 * Drives VerifyPasswordActivity through its password field after a PortalSignIn sign-in, then
 * checks the alerts it shows and the result it hands back. open must run first: it signs in and
 * builds the activity that submit and both tests use. submit types a password and fires the Done
 * action on the field. It then waits until the activity finishes or a new dialog appears, so one
 * helper covers both the accepted and the rejected outcome.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.VerifyPasswordActivity;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** VerifyPasswordActivity checks the signed-in user's password with the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPasswordTest extends PortalSignIn {
    /**
     * Set only by open, so submit used before open fails on a null activity.
     */
    private VerifyPasswordActivity verify;

    /** Submits the password and returns the alert it brought, if any. */
    private Dialog submit(String password) throws InterruptedException {
        // A new alert is told apart from an older one by identity with this dialog, not by whether
        // any dialog exists.
        Dialog before = ShadowDialog.getLatestDialog();
        EditText field = verify.findViewById(R.id.verify_password);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait has two exits: finishing covers an accepted password, which shows no alert, and
        // a changed latest dialog covers a rejected one.
        idleUntil(() -> verify.isFinishing() || ShadowDialog.getLatestDialog() != before);
        // Null means no new dialog, which after the wait above means the activity finished
        // instead.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private void open() throws InterruptedException {
        signIn("jdoe", "Sunny-Day-42");
        verify = Robolectric.buildActivity(VerifyPasswordActivity.class, VerifyPasswordActivity.createIntent(app, "Confirm it's you")).setup().get();
    }

    @Test
    public void rightPasswordIsHandedBack() throws Exception {
        open();
        // A wrong password leaves the activity open, so a later correct try in the same screen
        // still counts.
        assertEquals("The password is incorrect.", message(submit("Rainy-Day-42")));
        ShadowDialog.getLatestDialog().dismiss();

        // The correct password raises no alert; instead the activity sets RESULT_OK and puts the
        // password itself into the result intent.
        assertNull(submit("Sunny-Day-42"));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("Sunny-Day-42", shadowOf(verify).getResultIntent().getStringExtra(AccountSettingsActivity.PASSWORD_EXTRA));
    }

    @Test
    public void threeWrongPasswordsLogTheUserOut() throws Exception {
        open();
        // The first two failures each bring an alert that is dismissed here; if one brought none,
        // submit would return null and dismiss would fail the test at once.
        submit("Rainy-Day-1").dismiss();
        submit("Rainy-Day-2").dismiss();
        Dialog last = submit("Rainy-Day-3");
        assertEquals("The password was entered incorrectly too many times. You will be logged out.", message(last));

        ((AlertDialog) last).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously after the positive button is clicked, so the test waits
        // for the stored user to be cleared.
        idleUntil(() -> SessionStore.getUser() == null);
        assertNull(SessionStore.getUser());
        assertTrue(verify.isLoggingOut());
    }
}
