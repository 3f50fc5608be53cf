/*
 * Tests two-step verification in the authentication component under Robolectric: a code asked for
 * at login, enrollment that takes an email address and its code, and opting in and out from a
 * signed-in session. The server's per-user record, read through account(), shows whether a code
 * was sent, the stored email and the twoFactor state, and the tests wait on it before entering
 * codes. changeOptIn drives the opt-in fragment in a ComponentHostActivity through the password
 * step and, when one is asked for, the code step. The last test holds the password request back
 * until the screen is gone, to check that a late wrong-password answer shows nothing.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;

import epic.mychart.android.library.utilities.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Two-step verification through the authentication component: at login, enrollment, and opting in and out, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest extends PortalSignIn {
    private static void press(View bottomButton) {
        // The ids passed in are looked up as plain Views, and the click goes to the Button that
        // find returns from them.
        find(bottomButton, Button.class).performClick();
    }

    private static void enterCode(Activity activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.wp_code_edit_text)).setText(code);
        // The code is typed before the press, so the button sends whatever the field holds at that
        // moment.
        press(activity.findViewById(R.id.wp_authenticate_code_button));
    }

    @Test
    public void loginGoesOnOnlyWithTheCodeSentToTheUser() throws Exception {
        Activity login = loginPage("ZNR");
        typeAndLogIn(login, "rsmith", "Blue-Harbor-17");
        // peek waits without consuming, so getNextStartedActivity below still returns the started
        // intent.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity twoFactor = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Waits for the server to record that a code was sent before checking where it went.
        idleUntil(() -> account("rsmith").has("codeSentTo"));
        assertEquals("1", account("rsmith").get("codeSentTo").getAsString());
        assertEquals("We sent a code to your email address.", ((TextView) twoFactor.findViewById(R.id.wp_instructions_text_view)).getText().toString());

        // A code with two digits swapped is refused with a toast and leaves no patient in the
        // session. The screen stays open, so a second code can be entered.
        enterCode(twoFactor, "482931");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(SessionStore.getPatientAt(0));

        enterCode(twoFactor, "482913");
        // The right code finishes both the login page and the two-factor screen, and the patient
        // is stored.
        idleUntil(login::isFinishing);
        assertTrue(twoFactor.isFinishing());
        assertEquals("Robert Smith", SessionStore.getPatientAt(0).getName());
    }

    @Test
    public void enrollmentTakesAnEmailAddressAndItsCodeThenTheLoginGoesOn() throws Exception {
        AtomicReference<Intent> event = loginEvents();
        Activity login = loginPage("ZNR");
        typeAndLogIn(login, "mlopez", "Green-Field-33");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity enrollment = Robolectric.buildActivity(TwoFactorEnrollmentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The email field appears only after enrollment begins, so the test waits for it.
        press(enrollment.findViewById(R.id.wp_begin_enrollment_button));
        idleUntil(() -> enrollment.findViewById(R.id.wp_email_edit_text) != null);

        ((EditText) enrollment.findViewById(R.id.wp_email_edit_text)).setText("maria.lopez@example.org");
        press(enrollment.findViewById(R.id.wp_continue_button));
        idleUntil(() -> account("mlopez").has("codeSentTo"));
        // Enrollment takes its code on the same screen, through the same code field and button ids
        // as at login.
        enterCode(enrollment, "730418");
        idleUntil(() -> event.get() != null);

        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
        // After enrollment the server keeps the given email and has twoFactor on.
        assertEquals("maria.lopez@example.org", account("mlopez").get("email").getAsString());
        assertEquals("on", account("mlopez").get("twoFactor").getAsString());
    }

    /** jdoe opts in or out from the fragment the component gives for their two-factor information, with the password and the code sent. */
    private ComponentHostActivity changeOptIn(IAuthenticationComponentAPI auth, UserContext user, String password, String code) throws InterruptedException {
        AtomicReference<IAuthenticationComponentAPI.ITwoFactorInformation> info = new AtomicReference<>();
        // The information loads asynchronously. Failures are dropped here, and the wait below
        // lasts until the information arrives.
        auth.loadTwoFactorInformation(user, info::set, e -> { });
        idleUntil(() -> info.get() != null);
        // Earlier toasts are cleared, so the wait below reacts only to a toast from this attempt.
        ShadowToast.reset();
        ComponentHostActivity host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
        host.show(auth.getFragmentForTwoFactorOptIn(user, info.get()));
        ((EditText) host.findViewById(R.id.wp_password_edit_text)).setText(password);
        press(host.findViewById(R.id.wp_continue_button));
        // A right password leads to the code field and a wrong one to a toast; whichever appears
        // first ends the wait.
        idleUntil(() -> host.findViewById(R.id.wp_code_edit_text) != null || ShadowToast.getLatestToast() != null);
        // Only the code path goes on to enter the code; after a toast the host is returned as it
        // is.
        if (host.findViewById(R.id.wp_code_edit_text) != null) {
            idleUntil(() -> account("jdoe").has("codeSentTo"));
            enterCode(host, code);
            // The subtitle view appears once the change is done.
            idleUntil(() -> host.findViewById(R.id.wp_subtitle_text_view) != null);
        }
        return host;
    }

    @Test
    public void userOptsInAndOutWithTheirPasswordAndACode() throws Exception {
        signIn("jdoe", "Sunny-Day-42");
        // The component API is looked up in the provider by its key and its interface type.
        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext user = SessionStore.getUserContext();
        assertTrue(auth.supportsTwoFactorOptIn(user));

        // With a wrong password the code step is never reached; the toast says so and twoFactor
        // stays off.
        changeOptIn(auth, user, "Rainy-Day-42", "105267");
        assertEquals("The password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals("off", account("jdoe").get("twoFactor").getAsString());

        // Each successful run flips the state: the first good run turns twoFactor on and the
        // second turns it off.
        ComponentHostActivity optedIn = changeOptIn(auth, user, "Sunny-Day-42", "105267");
        idleUntil(() -> account("jdoe").get("twoFactor").getAsString().equals("on"));
        assertEquals("Two-step verification is on.", ((TextView) optedIn.findViewById(R.id.wp_subtitle_text_view)).getText().toString());

        ComponentHostActivity optedOut = changeOptIn(auth, user, "Sunny-Day-42", "105267");
        idleUntil(() -> account("jdoe").get("twoFactor").getAsString().equals("off"));
        assertEquals("Two-step verification is off.", ((TextView) optedOut.findViewById(R.id.wp_subtitle_text_view)).getText().toString());
    }

    @Test
    public void aWrongPasswordAnsweredAfterTheUserLeftTheOptInScreenShowsNoError() throws Exception {
        signIn("jdoe", "Sunny-Day-42");
        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext user = SessionStore.getUserContext();
        AtomicReference<IAuthenticationComponentAPI.ITwoFactorInformation> info = new AtomicReference<>();
        auth.loadTwoFactorInformation(user, info::set, e -> { });
        idleUntil(() -> info.get() != null);
        ShadowToast.reset();
        ActivityController<ComponentHostActivity> controller = Robolectric.buildActivity(ComponentHostActivity.class).setup();
        controller.get().show(auth.getFragmentForTwoFactorOptIn(user, info.get()));
        ((EditText) controller.get().findViewById(R.id.wp_password_edit_text)).setText("Rainy-Day-42");
        // The request waits here until the user has left the screen.
        List<Runnable> requests = new ArrayList<>();
        // Tasks go into requests instead of running, which holds back the password check.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        press(controller.get().findViewById(R.id.wp_continue_button));
        // Idling the main looper runs what the press posted, so its request is queued before the
        // screen is left.
        shadowOf(Looper.getMainLooper()).idle();

        // Back and then a full pause, stop and destroy take the screen away before the answer
        // arrives.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        controller.pause().stop().destroy();
        // Only now does the held request run, and its wrong-password answer reaches a destroyed
        // screen.
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // No toast is shown and the opt-in state stays off.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("off", account("jdoe").get("twoFactor").getAsString());
    }
}
