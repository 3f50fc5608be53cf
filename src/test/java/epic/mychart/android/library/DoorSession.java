/*
 * Static helpers for the app's tests that need the portal. start launches a portal server,
 * initializes the library with the Robolectric application and points its interconnect testing URL
 * at the server's phonebook. stop clears the stored session and organization, then stops the
 * server. login drives WPAPIAuthentication with a LoginListener that wraps a new FragmentActivity
 * and records the result. It then idles until a result code arrives, and signIn asserts that the
 * code is RESULT_OK.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.prelogin.WPAPIServer;
import epic.mychart.android.library.utilities.SessionStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PortalServer;

/**
 * Test helpers: the portal stand-in, with the SDK started and pointed at its phonebook through the
 * app's environment override, and a user signed in through WPAPIAuthentication as the app does.
 */
public final class DoorSession {
    /**
     * Only static helpers, so it is never instantiated.
     */
    private DoorSession() {
    }

    public static PortalServer start() throws Exception {
        PortalServer server = PortalServer.start(0);
        WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
        WPAPIServer.setInterconnectTestingUrl(server.url() + "/phonebook");
        return server;
    }

    public static void stop(PortalServer server) {
        // The session and the current organization are cleared before the server stops, so no
        // signed-in state carries over into the next test.
        SessionStore.clear();
        ContextProvider.get().updateOrganization(null);
        server.stop();
    }

    /** A login screen as the app's: it shows what the login starts and keeps the result it is given. */
    public static final class LoginListener implements WPAPIAuthentication.IWPOnLoginListener {
        /**
         * The host activity is built and set up as soon as the listener is created, so the login
         * has a live activity to start screens from.
         */
        public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        /**
         * Boxed and null until onActivityResult runs. login polls for it to become non-null.
         */
        public Integer resultCode;
        public Intent data;

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public FragmentActivity getFragmentActivity() {
            return activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Fragment getFragment() {
            // Returns no fragment, so the login runs from the activity alone.
            return null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** Logs in with the password and waits for the result. */
    public static LoginListener login(String username, String password) throws Exception {
        LoginListener listener = new LoginListener();
        WPAPIAuthentication.login(listener, username, password, 7);
        // Waits until onActivityResult has stored a code, which marks the end of the login.
        TestSession.idleUntil(() -> listener.resultCode != null);
        return listener;
    }

    public static void signIn(String username, String password) throws Exception {
        // The expected value is boxed so both sides are compared as Integer objects. A missing
        // result then fails the assertion instead of throwing while unboxing null.
        assertEquals(Integer.valueOf(Activity.RESULT_OK), login(username, password).resultCode);
    }
}
