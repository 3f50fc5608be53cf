/*
 * Exercises the Now component's rules on top of MyChartNowTest.showNow, which signs in, hosts the
 * screen in the HostActivity built in @Before and waits for it to load. showStay turns the shown
 * patient's first encounter into the EncounterContext that the component APIs take. One test
 * clears a feature badge and reads titles through callbacks. Another taps a custom feature and
 * checks the link PortalSession kept. The last swaps in a patient record carrying a security point
 * to see which bedside checks refuse.
 */
package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.fragment.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.requests.RequestsComponentAPI;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Feature badges and titles, a custom feature's link, and the bedside deny points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyChartNowRulesTest {
    private PortalServer server;
    private PortalSession.HostActivity host;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed to it right away.
        host = Robolectric.buildActivity(PortalSession.HostActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private EncounterContext showStay() throws Exception {
        PatientContext patient = ((MyChartNowFragment) MyChartNowTest.showNow(server, host, 0)).getPatientContext();
        // Index 0 is the encounter the screen was shown for. Passing it as the fourth argument
        // makes getContext return an encounter-level context instead of a patient one.
        return ContextProvider.get().getContext(patient.getOrganization(), patient.getUser(), patient.getPatient(), patient.getEncounters().get(0));
    }

    @Test
    public void aSeenFeaturesBadgeIsClearedOnTheServerAndItsTitleIsItsName() throws Exception {
        EncounterContext stay = showStay();
        MyChartNowComponentAPI now = new MyChartNowComponentAPI();

        // The badge is cleared asynchronously, so the test idles until the feature at index 2
        // reads a count of 0 before checking what the server stored.
        now.invalidateFeatureBadge(host, stay, "WB_QUESTIONNAIRES");
        TestSession.idleUntil(() -> ((NowEncounter) stay.getEncounter()).getFeatures().get(2).getBadgeCount(stay) == 0);
        AtomicReference<String> title = new AtomicReference<>();
        // The title arrives through a callback, and AtomicReference lets the method reference
        // store it. The assertion below reads it without any wait, so the callback is expected to
        // have run by then.
        now.getTitleForMyChartNowActivity(host, stay, "WB_CUSTOM_FDI", title::set);

        // server.data exposes the server's stored JSON, keyed by user and then by patient index.
        // This reads what invalidateFeatureBadge wrote rather than the app's own copy.
        JsonObject served = server.data("mychartnow").getAsJsonObject().getAsJsonObject("alex").getAsJsonObject("0");
        assertEquals(0, served.getAsJsonObject("NowContext").getAsJsonArray("Features").get(2).getAsJsonObject().get("BadgeCount").getAsInt());
        // A custom feature's title is its display name, while a built-in key such as WB_RESULTS
        // gives its fixed name.
        assertEquals("Order a meal", title.get());
        now.getTitleForMyChartNowActivity(host, stay, "WB_RESULTS", title::set);
        assertEquals("Test Results", title.get());
    }

    @Test
    public void aCustomFeatureOpensItsLinkForThePatient() throws Exception {
        Fragment now = MyChartNowTest.showNow(server, host, 0);

        ((View) PortalSession.find(now.requireView(), "Order a meal").getParent()).performClick();

        // Tapping a custom feature launches no fragment. Instead, the patient identifier and the
        // link URL are expected to be kept by PortalSession under wprid and url.
        assertTrue(host.launched.isEmpty());
        assertEquals("A100", PortalSession.keptLink("wprid"));
        assertEquals("epichttp://external?webid=meals", PortalSession.keptLink("url"));
    }

    @Test
    public void bedsideDenyPointsRefuseRequestsAndProblems() throws Exception {
        EncounterContext stay = showStay();
        // record builds an IPEPatient whose getIdentifier returns A100 and whose hasSecurityPoint
        // returns true. updatePatients puts it into ContextProvider for this organization and
        // user, so the stay's context sees that patient.
        IPEPatient denied = TestSession.record(IPEPatient.class, new Class<?>[0], "getIdentifier", "A100", "hasSecurityPoint", true);
        ContextProvider.get().updatePatients(stay.getOrganization(), stay.getUser(), Collections.singletonList(denied));

        // With the security point set, requests and the encounter problem list refuse with
        // MISSING_SECURITY, while the outpatient problem list stays allowed.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, new RequestsComponentAPI().hasAccessForRequests(stay));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, new ProblemListComponentAPI().hasAccessForEncounterSpecificProblemList(stay));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, new ProblemListComponentAPI().hasAccessForOutpatientProblemList(stay));
    }
}
