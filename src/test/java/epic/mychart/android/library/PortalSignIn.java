/*
 * Base class for the library's Robolectric tests. Before each test it starts a portal server,
 * initializes the SDK with the Robolectric application and stores the server's phonebook URL in
 * preferences. After each test it clears the session and organization and stops the server.
 * Subclasses sign in by password through LoginHelper and wait on the login events broadcast
 * locally, or drive LoginActivity for an organization saved in preferences. Waits go through
 * idleUntil, and the server's JSON data lets tests read accounts back.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.PortalServer;

/** The portal stand-in running, the SDK started and pointed at it, and the ways a test signs in through the SDK. */
public abstract class PortalSignIn {
    protected PortalServer server;
    protected Application app;

    @Before
    public void start() throws Exception {
        server = PortalServer.start(0);
        app = RuntimeEnvironment.getApplication();
        WPAPIMyChartLibrary.initializeMyChartLibrary(app);
        // The phonebook URL is stored before any phonebook load, so later loads reach this test's
        // server.
        PreferenceStore.putString("Preference_Phonebook_URL", server.url() + "/phonebook");
    }

    @After
    public void stop() {
        // The session and current organization are cleared before the server stops, so nothing
        // signed in carries over into the next test.
        SessionStore.clear();
        ContextProvider.get().updateOrganization(null);
        server.stop();
    }

    protected List<IPhonebookEntry> phonebook() throws InterruptedException {
        AtomicReference<List<IPhonebookEntry>> entries = new AtomicReference<>();
        // The method reference sets the list once it is loaded, and the wait below ends when it is
        // non-null.
        IAuthenticationComponentHostingApplication.getInstance().loadPhonebookEntries(app, entries::set);
        TestSession.idleUntil(() -> entries.get() != null);
        return entries.get();
    }

    /**
     * Runs at most 200 rounds, each advancing the main looper clock by 50 ms and sleeping 20 ms in
     * real time: about 10 s of looper time and 4 s of wall time. Reaching the limit returns
     * silently, so callers assert afterwards.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The login events of one workflow, the last one first. */
    protected AtomicReference<Intent> loginEvents() {
        AtomicReference<Intent> last = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // START_LOGIN is skipped, so the reference holds only later events. Each new event
                // overwrites the one before, so the latest one is kept.
                if (LoginHelper.getLoginEventCode(intent) != LoginHelper.LoginEventCode.START_LOGIN) {
                    last.set(intent);
                }
            }
        }, new IntentFilter(LoginHelper.loginEventAction));
        return last;
    }

    /** Starts a password login at the first organization; the login's events are returned. */
    protected AtomicReference<Intent> startSignIn(String username, String password) throws InterruptedException {
        AtomicReference<Intent> event = loginEvents();
        // Always takes the first phonebook entry as the organization.
        OrganizationLogin login = OrganizationLogin.create(app, phonebook().get(0), "en", null);
        LoginHelper.loginWithUsernamePassword(app, login, username, password, false);
        return event;
    }

    protected void signIn(String username, String password) throws InterruptedException {
        AtomicReference<Intent> event = startSignIn(username, password);
        TestSession.idleUntil(() -> event.get() != null);
        // The first event after start has to be LOGIN_SUCCESS. Any other outcome fails here.
        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
    }

    /** The login page of the organization, once its form shows. */
    protected static Activity loginPage(String orgId) throws InterruptedException {
        // The organization is saved before the activity is built, so the page opens for that
        // organization.
        OrganizationLoginHelper.saveOrgInPreferences(RuntimeEnvironment.getApplication(), orgId);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The username field shows up only once the form has loaded, so the caller gets a ready
        // page.
        idleUntil(() -> login.findViewById(R.id.wp_username) != null);
        return login;
    }

    /** The login page of the organization once its branding is in: the form takes the organization's primary colour. */
    protected static Activity brandedLoginPage(String orgId, int primaryColor) throws InterruptedException {
        Activity login = loginPage(orgId);
        CheckBox remember = login.findViewById(R.id.wp_remember_username_checkbox);
        // Polls until the remember checkbox's tint reaches the primary colour, then runs the
        // remaining queued work. The assertion makes a timeout fail here rather than later.
        idleUntil(() -> CompoundButtonCompat.getButtonTintList(remember).getDefaultColor() == primaryColor);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(primaryColor, CompoundButtonCompat.getButtonTintList(remember).getDefaultColor());
        return login;
    }

    /** Types the username and password on the login page and taps to log in. */
    protected static void typeAndLogIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.wp_username)).setText(username);
        ((EditText) login.findViewById(R.id.wp_password)).setText(password);
        login.findViewById(R.id.wp_login_button).performClick();
    }

    /** The stand-in's account of the username, as it keeps it. */
    protected JsonObject account(String username) {
        // Linear search by username. It returns null when no account matches.
        for (JsonElement account : server.data("accounts").getAsJsonArray()) {
            if (account.getAsJsonObject().get("username").getAsString().equals(username)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Depth-first, checking the view itself first, then its children in order; the first match
     * wins. Returns null when nothing matches.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
