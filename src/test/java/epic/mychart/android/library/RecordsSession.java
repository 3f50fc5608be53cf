/*
 * Holds static helpers for tests. signIn starts a PortalServer, initializes the library, points
 * the phonebook preference at that server, loads the phonebook and logs in by username and
 * password, idling until each asynchronous step reports back. signOut undoes that session and
 * stops the server. all collects the views of a type from a view tree. Call signOut with the
 * server that signIn returned, because signIn leaves SessionStore and the organization context set
 * for the tests that follow.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Jane Doe (jdoe) signed in through the SDK's start and login against the portal stand-in; the views of a screen. */
public final class RecordsSession {
    private RecordsSession() {
    }

    public static PortalServer signIn() throws Exception {
        PortalServer server = PortalServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        WPAPIMyChartLibrary.initializeMyChartLibrary(app);
        // The phonebook URL is built from server.url(), so it follows whatever port the server was
        // started on. It is stored before the phonebook load below so that the load can read it.
        PreferenceStore.putString("Preference_Phonebook_URL", server.url() + "/phonebook");
        // The callback may run on a later pass of the looper. Its result therefore goes into an
        // AtomicReference, and the test idles until that reference is non-null.
        AtomicReference<List<IPhonebookEntry>> entries = new AtomicReference<>();
        IAuthenticationComponentHostingApplication.getInstance().loadPhonebookEntries(app, entries::set);
        TestSession.idleUntil(() -> entries.get() != null);
        AtomicReference<Intent> event = new AtomicReference<>();
        // The receiver is registered before the login call so that no event is missed. START_LOGIN
        // events are skipped, so event ends up holding the first outcome event, which must be
        // LOGIN_SUCCESS.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LoginHelper.getLoginEventCode(intent) != LoginHelper.LoginEventCode.START_LOGIN) {
                    event.set(intent);
                }
            }
        }, new IntentFilter(LoginHelper.loginEventAction));
        // Logs in to the first phonebook entry with language "en". An empty entry list would make
        // get(0) throw here.
        LoginHelper.loginWithUsernamePassword(app, OrganizationLogin.create(app, entries.get().get(0), "en", null), "jdoe", "Sunny-Day-42", false);
        TestSession.idleUntil(() -> event.get() != null);
        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
        return server;
    }

    public static void signOut(PortalServer server) {
        // Clears the stored session and the organization set during sign-in, and only then stops
        // the server.
        SessionStore.clear();
        ContextProvider.get().updateOrganization(null);
        server.stop();
    }

    /** The views of the type under the view, in order. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        // The walk is depth-first and pre-order: a matching parent comes before the matches among
        // its children. A view that is not a ViewGroup yields at most itself, and a tree with no
        // match yields an empty list.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
