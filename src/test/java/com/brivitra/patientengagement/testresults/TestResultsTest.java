/*
 * Covers the results list for a patient and for an encounter, loaded from PortalServer after a
 * sign-in with LABS. @Before also registers a TestResultDetailComponentAPI under
 * ComponentAPIKey.TestResultDetail when none is registered, because tapping a result opens the
 * detail. names reads the result names of the rows currently laid out. The tests wait on its size,
 * or on the loading view, to know when a load has finished.
 */
package com.brivitra.patientengagement.testresults;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** The results list, a page at a time, and a result opened, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class TestResultsTest {
    private PortalServer server;
    private EncounterContext encounter;

    @Before
    public void signIn() throws Exception {
        server = PortalServer.start(0);
        encounter = FeatureSession.signIn(server.url(), "LABS");
        // Registering only when get returns null keeps a single entry in the provider however many
        // tests run in the same process.
        if (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class) == null) {
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResultDetail, new TestResultDetailComponentAPI());
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void patientsResultsLoadPageByPageAndATappedResultOpensItsDetail() throws Exception {
        // The three-argument getContext gives the patient context. Its list is expected to hold
        // all five of the patient's results, not only the encounter's three.
        PatientContext patient = ContextProvider.get().getContext(encounter.getOrganization(), encounter.getUser(), encounter.getPatient());
        Fragment fragment = new TestResultsComponentAPI().getTestResultsFragment(patient, null);
        FeatureSession.HostActivity host = FeatureSession.host(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_testresults_recyclerview);
        TestSession.idleUntil(() -> names(list).size() == 5);
        assertEquals(List.of("Basic metabolic panel", "Chest X-ray", "Complete blood count", "Lipid panel", "Skin biopsy"), names(list));
        // Row 0 shows its unread marker, so the first result is expected to be unread.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.wp_testresults_list_item_unread).getVisibility());

        list.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the host started, so the test can read its
        // target class and extras without the activity running.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(TestResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Basic metabolic panel", detail.getStringExtra(TestResultDetailActivity.EXTRA_TITLE));
        // The extras carry the web page arguments: mode testresults and a first parameter R1 that
        // identifies the tapped result.
        MyChartWebArgs page = detail.getParcelableExtra(TestResultDetailActivity.EXTRA_WEB_ARGS);
        assertEquals("testresults", page.getMode());
        assertEquals("R1", page.getParameters().get(0).getValue());
    }

    @Test
    public void encountersResultsAreThoseOfTheEncounter() throws Exception {
        Fragment fragment = new TestResultsComponentAPI().getTestResultsFragment(encounter, null);
        FeatureSession.host(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_testresults_recyclerview);
        TestSession.idleUntil(() -> names(list).size() == 3);
        assertEquals(List.of("Basic metabolic panel", "Chest X-ray", "Complete blood count"), names(list));
        // Checking the adapter count as well as the laid-out rows ensures no extra items sit
        // beyond the visible ones.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theListShowsEachResultOnceOnReturnFromTheBackStack() throws Exception {
        Fragment fragment = new TestResultsComponentAPI().getTestResultsFragment(encounter, null);
        FeatureSession.HostActivity host = FeatureSession.host(fragment);
        TestSession.idleUntil(() -> names(fragment.requireView().findViewById(R.id.wp_testresults_recyclerview)).size() == 3);
        // Replacing the list with an empty Fragment on the back stack tears down its view, and
        // popping brings it back, so the view is rebuilt and loads again.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();

        // The test waits for the loading view to go GONE rather than for a count of 3, because a
        // count check could pass before a second load adds more rows.
        TestSession.idleUntil(() -> fragment.requireView().findViewById(R.id.wp_testresults_loadingview).getVisibility() == View.GONE);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_testresults_recyclerview);
        assertEquals(List.of("Basic metabolic panel", "Chest X-ray", "Complete blood count"), names(list));
        // An item count of 3, not 6, shows the reload replaced the list rather than appending to
        // it.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.wp_testresults_list_item_name);
            // Rows without the name view are skipped rather than failing on null, so only result
            // rows are counted.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
