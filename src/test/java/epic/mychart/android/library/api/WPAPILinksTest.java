/*
 * Exercises the deep-link, activity-link, web-page and external-link entry points with a user
 * signed in through DoorSession. That user's person list holds the user at index 0 and a second
 * person, account WPR-200, at index 1. start and stop bracket every test. stop clears the
 * deep-link listener and the stored deep link, which live in static WPAPIDeepLinkManager state and
 * would otherwise carry into the next test. Results that arrive by callback are gathered in
 * AtomicReferences and waited on with TestSession.idleUntil.
 */
package epic.mychart.android.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity;

import epic.mychart.android.library.DoorSession;
import epic.mychart.android.library.api.extensibility.WPAPIFDILink;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.api.shared.WPAPIPersonManager;
import epic.mychart.android.library.api.webview.WPAPIWebViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** The door's links, called as the app calls it after Jane Doe signed in: deep links, SDK screens, pages for a mode, external links (MyChart Now through the door: the app's MyChartNowTest). */
@RunWith(RobolectricTestRunner.class)
public class WPAPILinksTest {
    /**
     * Returned by DoorSession.start and given back to DoorSession.stop; its url() is also the
     * expected prefix of external links.
     */
    private PortalServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = DoorSession.start();
        app = RuntimeEnvironment.getApplication();
        // Sign-in comes after start because it needs the server that start brings up.
        DoorSession.signIn("jdoe", "Sunny-Day-42");
    }

    @After
    public void stop() {
        WPAPIDeepLinkManager.setDeepLinkActionListener(null);
        // The kept link is cleared even after tests that cleared it themselves, so a failed
        // assertion cannot leave one behind.
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        DoorSession.stop(server);
    }

    /**
     * Index 0 is the signed-in user and index 1 the person with account WPR-200; the cast assumes
     * every listed person implements IWPPatient.
     */
    private static IWPPatient patient(int index) {
        return (IWPPatient) WPAPIPersonManager.getPersonList().get(index);
    }

    @Test
    public void aLinkNoSdkScreenOpensIsOfferedToTheAppThenKeptReadAndCleared() {
        Map<String, String> offered = new HashMap<>();
        // The listener records the link's query parameters and returns false; the assertions below
        // then find the link kept in WPAPIDeepLinkManager.
        WPAPIDeepLinkManager.setDeepLinkActionListener(params -> {
            offered.putAll(params);
            return false;
        });
        // The link is launched for patient 1, which is why the kept link info carries wprid
        // WPR-200.
        ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class)
                .launchActivity(app, (epic.mychart.android.library.general.PatientAccess) patient(1), "epichttp://switchorg?org=LKV", null);

        assertEquals("LKV", offered.get("org"));
        assertTrue(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());
        assertEquals("epichttp://switchorg?org=LKV", WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo().get("url"));
        assertEquals("WPR-200", WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo().get("wprid"));
        // Launching the link for patient 1 also made that person the current one.
        assertEquals("WPR-200", WPAPIPersonManager.getCurrentPerson().getAccountId());
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        assertFalse(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());
    }

    @Test
    public void aLinkToAnSdkScreenBecomesItsIntentForAPatientWithItsSecurity() {
        // The link string built for order ORD-77 is turned into an intent whose web args carry
        // that id as their first parameter.
        String link = WPAPIActivity.TestResultDetails("ORD-77");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Intent intent = WPAPIActivity.makeIntentForActivity(link, activity);
        assertEquals(TestResultDetailActivity.class.getName(), intent.getComponent().getClassName());
        MyChartWebArgs page = intent.getParcelableExtra(TestResultDetailActivity.EXTRA_WEB_ARGS);
        assertEquals("ORD-77", page.getParameters().get(0).getValue());
        // Access depends on the patient: patient 0 is allowed this screen, patient 1 lacks the
        // security for it.
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIActivity.accessResultForActivity(link, patient(0)));
        assertEquals(WPAccessResult.MISSING_SECURITY, WPAPIActivity.accessResultForActivity(link, patient(1)));
        // A switchorg link gets MISSING_APP_PERMISSION, and makeIntentForActivity returns null for
        // it.
        assertEquals(WPAccessResult.MISSING_APP_PERMISSION, WPAPIActivity.accessResultForActivity("epichttp://switchorg", patient(0)));
        assertNull(WPAPIActivity.makeIntentForActivity("epichttp://switchorg", activity));
    }

    @Test
    public void aPageForAModeIsTheCurrentPatientsCreatedUnderTheLaunchLockReleasedAfter() throws Exception {
        // The page is created for the current person, so switching to patient 1 makes it show that
        // person's record.
        WPAPIPersonManager.setCurrentPerson(app, patient(1));
        AtomicReference<WPAPIWebViewManager.IWPMyChartUrlResponse> created = new AtomicReference<>();
        // The lock is taken before creation and is still held when the callback fires. Creating
        // the URL does not release it, so endJumpTokenLaunchLock has to be called.
        WPAPIWebViewManager.startJumpTokenLaunchLock();
        WPAPIWebViewManager.createCustomMyChartUrlForMode(app, "billing", Collections.singletonMap("view", "summary"), new WPAPIWebViewManager.IWPCreateMyChartUrlCallback() {
            @Override
            public void onUrlCreated(WPAPIWebViewManager.IWPMyChartUrlResponse response) {
                created.set(response);
            }

            @Override
            public void onUrlCreationFailed(WPError error) {
            }
        });
        TestSession.idleUntil(() -> created.get() != null);
        assertTrue(WebSessionManager.isJumpTokenLaunchLocked());
        WPAPIWebViewManager.endJumpTokenLaunchLock();

        assertFalse(WebSessionManager.isJumpTokenLaunchLocked());
        // isSsoPost is false, so the URL is fetched here with a plain GET and the page body is
        // checked.
        assertFalse(created.get().isSsoPost());
        try (InputStream in = new URL(created.get().getMyChartUrl()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page must name the mode as its heading and show the signed-in user viewing the
            // second person's record.
            assertTrue(page, page.contains("<h1>billing</h1>") && page.contains("Signed in as Jane Doe, viewing the record of Tommy Doe."));
        }
    }

    @Test
    public void anExternalLinksUrlIsFetchedForThePatientAndAnUnknownOneFails() throws Exception {
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<WPError> failed = new AtomicReference<>();
        WPAPIFDILink.IWPOnGetFDILink listener = new WPAPIFDILink.IWPOnGetFDILink() {
            @Override
            public void onSucceeded(String link) {
                url.set(link);
            }

            @Override
            public void onFailed(WPError error) {
                failed.set(error);
            }
        };
        // One listener serves both calls: link 100043 for patient 1 succeeds, and unknown link
        // 999999 for patient 0 fails.
        WPAPIFDILink.getUrlString(app, patient(1), "100043", listener);
        WPAPIFDILink.getUrlString(app, patient(0), "999999", listener);
        // The wait needs both callbacks, so the failure must also have arrived; only its presence
        // is checked.
        TestSession.idleUntil(() -> url.get() != null && failed.get() != null);

        // Only the prefix is compared, since the token after it varies; the patient parameter is
        // WPR-200, the account of patient 1.
        assertTrue(url.get(), url.get().startsWith(server.url() + "/ZNR/external/vaccines?patient=WPR-200&token="));
    }
}
