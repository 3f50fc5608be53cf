/*
 * Checks how the home feed reacts to answering an appointment offer, the audits recorded for the
 * explore-more section, and a user the server does not know. Each test starts a PortalServer and
 * shows the home page through HomePageTest.showHomePage. It then taps by visible text and waits on
 * a toast, or on the server's recorded audits, before asserting.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.TestSession;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.PortalServer;

/** Answers to an appointment offer, the explore-more audits, and a session the server doesn't know. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeFeedRulesTest {
    /**
     * A new server per test, so one test's answers and audits do not carry into the next.
     */
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void acceptingAnOfferKeepsItsCardAndTakesOutTheVisitItReplaces() throws Exception {
        View homePage = HomePageTest.showHomePage(server, "alex");

        PortalSession.find(homePage, "Accept").performClick();
        // The toast shows the answer's reply has been handled, so the feed is checked after it.
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);

        List<String> texts = PortalSession.texts(homePage);
        assertEquals("Your appointment was moved to the earlier time.", ShadowToast.getTextOfLatestToast());
        // Accepting keeps the offer card but removes the visit it replaces.
        assertTrue(texts.contains("An earlier time is open"));
        assertFalse(texts.contains("Visit with Dr. Lee"));
    }

    @Test
    public void decliningAnOfferTakesOutItsCardOnly() throws Exception {
        View homePage = HomePageTest.showHomePage(server, "alex");

        PortalSession.find(homePage, "Decline").performClick();
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);

        List<String> texts = PortalSession.texts(homePage);
        // Declining removes only the offer card and leaves the visit.
        assertFalse(texts.contains("An earlier time is open"));
        assertTrue(texts.contains("Visit with Dr. Lee"));
    }

    @Test
    public void exploreMoreIsAuditedWhenShownAndWhenFollowed() throws Exception {
        View homePage = HomePageTest.showHomePage(server, "alex");

        PortalSession.find(homePage, "Share").performClick();
        // The server's audit list is read live; the wait below watches it grow as requests arrive.
        JsonArray audits = server.data("homepage").getAsJsonObject().getAsJsonObject("alex").getAsJsonArray("Audits");
        // Two audits are expected: one for when the section was shown and one for when its action
        // was followed.
        TestSession.idleUntil(() -> audits.size() >= 2);

        // The first audit records the view and names the shown item.
        assertEquals("View", audits.get(0).getAsJsonObject().get("Kind").getAsString());
        assertEquals("CCT-1", audits.get(0).getAsJsonObject().getAsJsonArray("EncryptedCctIds").get(0).getAsString());
        // The last audit records the action taken on the followed item.
        assertEquals("Action", audits.get(audits.size() - 1).getAsJsonObject().get("Kind").getAsString());
        assertEquals("LPP-1", audits.get(audits.size() - 1).getAsJsonObject().get("EncryptedLppId").getAsString());
        // The followed item's link is handed on.
        assertEquals("epichttp://shareeverywhere", PortalSession.keptLink("url"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowGetsNoFeedAndNoMenu() throws Exception {
        // For an unknown user the feed load fails, which showHomePage accepts as finished loading.
        List<String> texts = PortalSession.texts(HomePageTest.showHomePage(server, "nobody"));

        // Neither feed items nor the menu's log-out entry appear.
        assertFalse(texts.contains("New message from Dr. Lee"));
        assertFalse(texts.contains("Log Out"));
    }
}
