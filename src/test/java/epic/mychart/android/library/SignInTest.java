/*
 * Covers the sign-in paths end to end: the phonebook and its organization picker, a recreate
 * during picking, a password login and the session it fills, a wrong password, web pages opened
 * for a proxy patient, and logout. Robolectric only records the activities the code under test
 * starts. Each test therefore pulls the recorded intent and builds the next activity from it, and
 * uses idleUntil wherever work finishes on a later looper pass. signIn, loginPage, typeAndLogIn,
 * loginEvents, phonebook, account and find are inherited from PortalSignIn.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.general.LogoutController;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Sign-in through the SDK's start, its MyChartRef component, LoginHelper and SessionStore, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PortalSignIn {
    @Test
    public void phonebookOrganizationsAreListedAndTheOneChosenGetsItsLoginPage() throws Exception {
        // Brand names are collected in phonebook order, so the assertion also fixes that order.
        List<String> names = new ArrayList<>();
        for (IPhonebookEntry entry : phonebook()) {
            names.add(entry.getMyChartBrandName());
        }
        assertEquals(List.of("ZennoRel MyChart", "Lakeview MyChart"), names);

        ActivityController<com.brivitra.patientengagement.authentication.login.activities.LoginActivity> login =
                Robolectric.buildActivity(com.brivitra.patientengagement.authentication.login.activities.LoginActivity.class).setup();
        // The authentication LoginActivity starts the picker for a result on its own. Its intent
        // is taken from the shadow and used to build the picker.
        idleUntil(() -> shadowOf(login.get()).peekNextStartedActivityForResult() != null);
        Intent choose = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(epic.mychart.android.library.prelogin.LoginActivity.class, choose).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The picker shows its list inside a dialog, so the ExpandableListView is searched for in
        // the dialog's window rather than the activity's.
        ExpandableListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ExpandableListView.class);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Flat position 2 counts the group header at 0 and the first child at 1, so it selects the
        // second organization, LKV.
        list.performItemClick(null, 2, 0);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("LKV", chosen.getStringExtra(com.brivitra.patientengagement.authentication.login.activities.LoginActivity.EXTRA_ORG_ID));

        // Robolectric does not deliver activity results, so the picker's result is fed back by
        // hand. The banner text appears later and is awaited.
        shadowOf(login.get()).receiveResult(choose, Activity.RESULT_OK, chosen);
        idleUntil(() -> bannerText(login.get()).contains("Our portal is down"));
        assertEquals("Our portal is down for upkeep on Sunday night. Tap for more.", bannerText(login.get()));
    }

    @Test
    public void turningTheScreenWhileTheOrganizationsAreListedDoesNotListThemAgain() throws Exception {
        ActivityController<com.brivitra.patientengagement.authentication.login.activities.LoginActivity> login =
                Robolectric.buildActivity(com.brivitra.patientengagement.authentication.login.activities.LoginActivity.class).setup();
        idleUntil(() -> shadowOf(login.get()).peekNextStartedActivityForResult() != null);
        // Taking the intent off the queue empties it, so anything found after the recreate below
        // was started again.
        shadowOf(login.get()).getNextStartedActivityForResult();

        // recreate runs the destroy-and-create cycle. Idling the main looper then lets any restart
        // of the picker be recorded before the check.
        login.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(login.get()).peekNextStartedActivityForResult());
    }

    /**
     * Returns an empty string while the banner is absent, so idleUntil can poll before the view
     * exists without a null check.
     */
    private static String bannerText(Activity activity) {
        TextView banner = activity.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_info_banner_text);
        return banner == null ? "" : banner.getText().toString();
    }

    @Test
    public void passwordLoginFillsTheSessionWithTheUserAndTheirPatients() throws Exception {
        signIn("jdoe", "Sunny-Day-42");

        assertEquals("Jane Doe", SessionStore.getUser().getName());
        List<String> patients = new ArrayList<>();
        for (PatientAccess patient : SessionStore.getPatientAccesses()) {
            patients.add(patient.getName());
        }
        // Patients are listed in session order: the user first, then the proxy patient.
        assertEquals(List.of("Jane Doe", "Tommy Doe"), patients);
        assertEquals("ZNR", ContextProvider.get().getContext().getOrganization().getIdentifier());
        assertEquals(2, ContextProvider.get().getPatients(SessionStore.getServer(), SessionStore.getUser()).size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSignsNobodyIn() throws Exception {
        Activity login = loginPage("ZNR");
        typeAndLogIn(login, "jdoe", "Rainy-Day-42");
        // Waits for an AlertDialog in particular, so a dialog of another kind that is shown first
        // does not end the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The MyChart username or Password you entered is incorrect.", message.getText().toString());
        assertNull(SessionStore.getUser());
    }

    /** At Lakeview a page may open by direct URL, which names no patient: Tommy's first page opens by jump token, the next in the web session it set up. */
    @Test
    public void signedInPagesAreThoseOfThePatientChosen() throws Exception {
        AtomicReference<Intent> event = loginEvents();
        // Logs in at phonebook index 1, LKV, directly through LoginHelper rather than through
        // signIn.
        LoginHelper.loginWithUsernamePassword(app, OrganizationLogin.create(app, phonebook().get(1), "en", null), "jdoe", "Sunny-Day-42", false);
        TestSession.idleUntil(() -> event.get() != null);
        // Each pass builds a fresh host activity and fragment for the patient at index 1 and
        // removes the fragment at the end. The second pass therefore shows what carries over from
        // the first.
        for (int page = 0; page < 2; page++) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(SessionStore.getUserContext(),
                    ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser(), SessionStore.getPatientAt(1)), "messages", null));
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            WebView webView = fragment.requireView().findViewById(com.brivitra.patientengagement.core.R.id.wp_mychart_webview);
            idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.url() + "/LKV/mychart/session?token="));
            // Robolectric's WebView fetches no content, so the loaded URL is opened over HTTP
            // here. The page must name both the signed-in user and the patient being viewed.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Signed in as Jane Doe, viewing the record of Tommy Doe."));
            }
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheListener() throws Exception {
        signIn("jdoe", "Sunny-Day-42");
        AtomicInteger dismissed = new AtomicInteger();
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The listener counts calls to canDismissUI; the count must end at exactly one.
        new LogoutController().logout(activity, true, false, new WPAPIAuthentication.IWPOnLogoutListener() {
            @Override
            public boolean shouldUseCustomUI() {
                return true;
            }

            @Override
            public void canDismissUI() {
                dismissed.incrementAndGet();
            }
        });
        idleUntil(() -> dismissed.get() > 0);

        assertEquals(1, dismissed.get());
        assertNull(SessionStore.getUser());
        assertNull(ContextProvider.get().getContext());
    }
}
