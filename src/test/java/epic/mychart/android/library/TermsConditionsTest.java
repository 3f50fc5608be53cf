/*
 * Tests the terms step of login for the kpatel account. startSignIn begins a login without waiting
 * for its result, and termsShown builds the TermsConditionsActivity that the app started and
 * checks its text. Each test then accepts or declines the terms. The account record from account
 * shows the server side: showTerms drops to 0 after an accept, stays at 1 after a decline, and a
 * decline adds an audit entry.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;

import epic.mychart.android.library.prelogin.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The terms the server asks a login to accept, in TermsConditionsActivity, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TermsConditionsTest extends PortalSignIn {
    /** Signs in kpatel, whose terms are pending, and shows the terms the login waits on. */
    private TermsConditionsActivity termsShown(AtomicReference<Intent> event) throws InterruptedException {
        // The terms screen is started from the application, so its intent is taken from the app's
        // shadow rather than from an activity's.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView text = terms.findViewById(R.id.TermsConditions_Text);
        // The terms arrive through loadDataWithBaseURL, so the text is checked on that recorded
        // data.
        idleUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Do not use it for emergencies: call 911."));
        // No login event has arrived yet, because the login is held until the terms are answered.
        assertNull(event.get());
        return terms;
    }

    @Test
    public void acceptedTermsLetTheLoginGoOnAndAreNotAskedAgain() throws Exception {
        AtomicReference<Intent> event = startSignIn("kpatel", "Quiet-Lake-58");
        TermsConditionsActivity terms = termsShown(event);

        terms.findViewById(R.id.TermsConditions_Accept).performClick();
        idleUntil(() -> event.get() != null);

        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
        assertTrue(terms.isFinishing());
        assertEquals(0, account("kpatel").get("showTerms").getAsInt());
        // A second full sign-in must start no activity, which shows that the terms are not asked
        // again.
        signIn("kpatel", "Quiet-Lake-58");
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void declinedTermsStopTheLoginAndTheServerIsToldOfIt() throws Exception {
        AtomicReference<Intent> event = startSignIn("kpatel", "Quiet-Lake-58");
        TermsConditionsActivity terms = termsShown(event);

        terms.findViewById(R.id.TermsConditions_Decline).performClick();
        // Both the result event and the server's audit log are awaited, since they may arrive in
        // either order.
        idleUntil(() -> event.get() != null && account("kpatel").has("auditLog"));

        // A decline is reported through the result code rather than the event code.
        assertEquals(LoginHelper.LoginResultCode.TERMS_AND_CONDITION_FAILED, LoginHelper.getLoginResultCode(event.get()));
        assertEquals("DeclineTermsAndConditions", account("kpatel").getAsJsonArray("auditLog").get(0).getAsJsonObject().get("LogType").getAsString());
        assertEquals(1, account("kpatel").get("showTerms").getAsInt());
    }
}
