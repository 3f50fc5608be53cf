package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Test helpers: the portal stand-in with the SDK started and its phonebook setting pointed at it, and a user signed in. */
public final class DoorSession {
    private DoorSession() {
    }

    public static PortalServer start() throws Exception {
        PortalServer server = PortalServer.start(0);
        WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
        PreferenceStore.putString("Preference_Phonebook_URL", server.url() + "/phonebook");
        return server;
    }

    public static void stop(PortalServer server) {
        SessionStore.clear();
        ContextProvider.get().updateOrganization(null);
        server.stop();
    }

    /** Signs the user in at the phonebook's first organization (ZennoRel). */
    public static void signIn(String username, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<List<IPhonebookEntry>> entries = new AtomicReference<>();
        IAuthenticationComponentHostingApplication.getInstance().loadPhonebookEntries(app, entries::set);
        TestSession.idleUntil(() -> entries.get() != null);
        AtomicReference<Intent> done = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LoginHelper.getLoginEventCode(intent) != LoginHelper.LoginEventCode.START_LOGIN) {
                    done.set(intent);
                }
            }
        }, new IntentFilter(LoginHelper.loginEventAction));
        LoginHelper.loginWithUsernamePassword(app, OrganizationLogin.create(app, entries.get().get(0), "en", null), username, password, false);
        TestSession.idleUntil(() -> done.get() != null);
        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(done.get()));
    }
}
