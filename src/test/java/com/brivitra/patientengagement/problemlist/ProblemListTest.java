/*
 * Gets the problem list fragment through the ComponentAPIProvider registry rather than
 * constructing the API, so it also checks that a component is registered under
 * ComponentAPIKey.ProblemList. The encounter comes from loading the Now context for the first
 * patient. The fragment is then hosted and its row texts are compared in display order. The server
 * is started and stopped inside the test with try/finally, because the class has no @Before or
 * @After.
 */
package com.brivitra.patientengagement.problemlist;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.models.NowContextResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** The problem list of the encounter alex is in, from its component API. */
@RunWith(RobolectricTestRunner.class)
public class ProblemListTest {
    @Test
    public void rowsOfTheStaysProblemsThenTheOthersShow() throws Exception {
        PortalServer server = PortalServer.start(0);
        try {
            PatientContext patient = PortalSession.patient(PortalSession.signIn(server.url(), "alex"), 0);
            AtomicReference<NowContextResult> now = new AtomicReference<>();
            // loadNowContext reports through a callback, so the result is held in an
            // AtomicReference and the test idles until it is set.
            MyChartNowComponentAPI.loadNowContext(patient, now::set, null);
            TestSession.idleUntil(() -> now.get() != null);
            // getNowContext supplies the encounter for the four-argument getContext, which gives
            // the EncounterContext that the problem list takes.
            EncounterContext encounter = ContextProvider.get().getContext(patient.getOrganization(), patient.getUser(), patient.getPatient(), now.get().getNowContext());
            Fragment problems = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class)
                    .getProblemListParentFragment(encounter, "Problems");
            PortalSession.HostActivity host = Robolectric.buildActivity(PortalSession.HostActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, problems).commitNow();
            // requireView is cast straight to RecyclerView, so the fragment's root view is the
            // list itself. Waiting for any child means the first rows have been laid out.
            TestSession.idleUntil(() -> ((RecyclerView) problems.requireView()).getChildCount() > 0);

            // Order matters here: the stay's header, its two problems, then a second header and
            // the remaining problem.
            assertEquals(Arrays.asList("This Hospital Stay", "Pneumonia", "Dehydration", "Other Problems", "Asthma"), PortalSession.texts(problems.requireView()));
            // The title passed to getProblemListParentFragment is expected to become the host
            // activity's title.
            assertEquals("Problems", host.getTitle());
        } finally {
            server.stop();
        }
    }
}
