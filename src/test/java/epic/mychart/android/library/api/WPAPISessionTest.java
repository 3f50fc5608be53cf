/*
 * Covers sign-in state, person switching, passcode and biometric flags, the idle timer and logout
 * through the WPAPI classes. Each test gets a fresh PortalServer from DoorSession and signs in
 * itself. stop clears the logout listener, which WPAPIAuthentication holds statically. The
 * idle-timer test advances Robolectric's main-looper clock, so time-based behaviour fires without
 * real waiting.
 */
package epic.mychart.android.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.brivitra.patientengagement.core.TestSession;

import epic.mychart.android.library.DoorSession;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.shared.WPAPIPersonManager;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** The door's session, called as the app calls it: sign-in, the user and their people, passcode and biometrics, the idle timer, logout. */
@RunWith(RobolectricTestRunner.class)
public class WPAPISessionTest {
    /**
     * Created per test in start and passed to DoorSession.stop.
     */
    private PortalServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = DoorSession.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        WPAPIAuthentication.setOnLogoutListener(null);
        DoorSession.stop(server);
    }

    @Test
    public void theUserAndTheirPeopleAreKnownAndThePersonShownSwitches() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");

        // After sign-in the user is account WPR-100. The person list is ordered user first, then
        // the second person, and the current person starts as the user.
        assertEquals("WPR-100", WPAPIUserManager.getUser().getAccountId());
        assertEquals("Jane Doe", WPAPIUserManager.getUser().getName());
        List<String> people = new ArrayList<>();
        for (IWPPerson person : WPAPIPersonManager.getPersonList()) {
            people.add(person.getName());
        }
        assertEquals(List.of("Jane Doe", "Tommy Doe"), people);
        assertEquals("WPR-100", WPAPIPersonManager.getCurrentPerson().getAccountId());

        // Switching takes the application context along with the person picked from the list.
        WPAPIPersonManager.setCurrentPerson(app, WPAPIPersonManager.getPersonList().get(1));
        assertEquals("WPR-200", WPAPIPersonManager.getCurrentPerson().getAccountId());
        assertEquals("Tommy", WPAPIPersonManager.getCurrentPerson().getNickname());
    }

    @Test
    public void passcodeAndBiometricLoginAreOnOnlyOnceSetUpForTheOrganization() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        // Both are off right after sign-in; each turns on only once DeviceSettings stores it for
        // organization ZNR.
        assertFalse(WPAPIAuthentication.isPasscodeEnabled(app));
        assertFalse(WPAPIAuthentication.isBiometricEnabled(app));

        DeviceSettings.setPasscode(app, "1357", "ZNR");
        DeviceSettings.setFingerprintEnabled(app, "ZNR");
        assertTrue(WPAPIAuthentication.isPasscodeEnabled(app));
        assertTrue(WPAPIAuthentication.isBiometricEnabled(app));

        // LoginListener records resultCode and data when the attempt ends; the wait keys on
        // resultCode becoming non-null.
        DoorSession.LoginListener wrong = new DoorSession.LoginListener();
        // 2468 differs from the stored passcode 1357, so the attempt is rejected.
        WPAPIAuthentication.loginWithPasscode(wrong, "2468", 7);
        TestSession.idleUntil(() -> wrong.resultCode != null);
        // getLoginResult maps the returned data to the enum value that carries the error text.
        WPAPIAuthentication.WPLoginResult result = WPAPIAuthentication.getLoginResult(wrong.data);
        assertEquals(WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE, result);
        assertEquals("4 attempts left", result.getErrorMessage(app));
    }

    @Test
    public void theIdleTimerTellsItsListenerAfterTheIdleTimeUnlessResetAndLogsOut() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        List<String> told = new ArrayList<>();
        WPAPIIdleTimer.IWPOnIdleTimeoutListener listener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {
            @Override
            public void onIdleTimeout() {
                told.add("timeout");
            }

            @Override
            public void onIdleTimeoutComplete() {
                told.add("complete");
            }
        };
        // The class started when the idle timeout logs out; the last assertion checks it was the
        // next activity started.
        WPAPIMyChartLibrary.getMyChartLibrary().setIdleTimeoutActivityClass(PreferencesFragmentActivity.class);
        WPAPIIdleTimer.addTimeoutListener(listener);

        // Timeline: 10 idle minutes, a reset, then 10 more with no notice. So the timeout is
        // longer than 10 minutes after a reset, and the reset stops the first 10 from counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        WPAPIIdleTimer.resetTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(told.isEmpty());
        // Six more minutes makes 16 since the reset, which is enough for the timeout to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // Both callbacks must run, in the order timeout then complete, before the user is gone.
        TestSession.idleUntil(() -> told.size() == 2);
        // Removed so the listener does not stay registered with the static timer for later tests.
        WPAPIIdleTimer.removeTimeoutListener(listener);

        assertEquals(List.of("timeout", "complete"), told);
        assertNull(SessionStore.getUser());
        assertEquals(PreferencesFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutTellsTheAppsListenerWhenItStartsAndWhenItIsDone() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        List<String> told = new ArrayList<>();
        WPAPIAuthentication.setOnLogoutListener(new WPAPIAuthentication.IWPOnLogoutListener() {
            @Override
            public void onLogoutStarted(Activity activity) {
                told.add("started");
            }

            @Override
            public void onLogoutFinished(Activity activity) {
                // The finished callback records whether it got an activity, so the test can tell
                // that logout finished on the screen it started from.
                told.add(activity == null ? "finished" : "finished on its screen");
            }

            @Override
            public boolean shouldUseCustomUI() {
                // With custom UI off, canDismissUI must not be called here; the expected list has
                // no dismiss entry.
                return false;
            }

            @Override
            public void canDismissUI() {
                told.add("dismiss");
            }
        });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        WPAPIAuthentication.logout(screen);
        // Logout completes asynchronously, so the test waits for both calls before checking the
        // session.
        TestSession.idleUntil(() -> told.size() == 2);

        assertEquals(List.of("started", "finished on its screen"), told);
        assertNull(SessionStore.getUser());
        // Besides the cleared stored user, the status reported to the app is NOT_AUTHENTICATED.
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus());
    }
}
