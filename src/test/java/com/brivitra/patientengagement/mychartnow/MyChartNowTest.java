/*
 * Shows the Now screen for one of the signed-in account's patients and checks what it renders or
 * refuses. showNow is static so that MyChartNowRulesTest can reuse it with its own server and
 * host. The HostActivity records launched fragments and whether it closed, and the tests read
 * these instead of following navigation.
 */
package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.fragment.MyChartNowFragment;
import com.brivitra.patientengagement.problemlist.ProblemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.server.PortalServer;

/** The MyChart Now screen of the stand-in's user alex, who is in the hospital, and of Sam, who is not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyChartNowTest {
    private PortalServer server;
    private PortalSession.HostActivity host;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
        host = Robolectric.buildActivity(PortalSession.HostActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment showNow(int patientIndex) throws Exception {
        return showNow(server, host, patientIndex);
    }

    /**
     * The patient is picked by index from the signed-in account. commitNow attaches the fragment
     * at once, so requireView works inside the wait. The wait ends either when the host closes or
     * when a Problems label exists, since a refused patient never shows one.
     */
    static Fragment showNow(PortalServer server, PortalSession.HostActivity host, int patientIndex) throws Exception {
        PatientContext patient = PortalSession.patient(PortalSession.signIn(server.url(), "alex"), patientIndex);
        Fragment now = MyChartNowFragment.newInstance(patient);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, now).commitNow();
        TestSession.idleUntil(() -> host.closed || PortalSession.find(now.requireView(), "Problems") != null);
        return now;
    }

    @Test
    public void showsTheHospitalStayAndItsFeaturesOneOfWhichOpensItsComponent() throws Exception {
        Fragment now = showNow(0);
        List<String> texts = PortalSession.texts(now.requireView());

        // The assertion message is the full text list, so a failure shows what was actually
        // rendered. containsAll ignores order and any extra texts.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome to Zennorel General Hospital", "Use MyChart to follow your stay.",
                "Problems", "Requests", "Questionnaires", "2", "Medications", "Order a meal", "Go back to MyChart to see the rest of your record.", "Close")));
        ((View) PortalSession.find(now.requireView(), "Problems").getParent()).performClick();
        // The click handler is on the row, the label's parent. The host records the launched
        // fragment, which must be a ProblemListFragment, and stays open.
        assertTrue(host.launched.get(0) instanceof ProblemListFragment);
        assertFalse(host.closed);
    }

    @Test
    public void isRefusedForAPatientNotInTheHospital() throws Exception {
        Fragment now = showNow(1);

        assertTrue(host.closed);
        // An indexOf of -1 confirms that no Problems row was drawn before the screen closed.
        assertEquals(-1, PortalSession.texts(now.requireView()).indexOf("Problems"));
    }
}
