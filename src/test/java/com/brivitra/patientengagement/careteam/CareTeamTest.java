/*
 * Runs the care-team components against a local PortalServer. Before each test the server starts
 * and FeatureSession signs in with only the ProviderWidgetList security point, and after each test
 * the server stops. Each test builds a fragment through CareTeamComponentAPI, hosts it in
 * HostActivity, and waits with TestSession.idleUntil for views that fill after loading. It then
 * checks the views, the adapter's rows, the host's records or the server's stored data. Launched
 * fragments are only recorded by the host, so a test shows one itself before reading its view.
 */
package com.brivitra.patientengagement.careteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.careteam.adapter.ProviderListAdapter;
import com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment;
import com.brivitra.patientengagement.careteam.model.CareTeamListItem;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** The care team and treatment team, through the component API, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CareTeamTest {
    private PortalServer server;
    private EncounterContext encounter;

    @Before
    public void signIn() throws Exception {
        server = PortalServer.start(0);
        // The tests run with only this security point.
        encounter = FeatureSession.signIn(server.url(), "ProviderWidgetList");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void treatmentTeamTileOpensTheMembersBio() throws Exception {
        Fragment widget = new CareTeamComponentAPI().getTreatmentTeamFragment(encounter, "Treatment team");
        FeatureSession.HostActivity host = FeatureSession.host(widget);
        LinearLayout tiles = widget.requireView().findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        // The tiles are filled after loading, so the test waits until the first one exists.
        TestSession.idleUntil(() -> tiles.getChildCount() > 0);
        assertEquals("Emma Hart, MD", text(tiles.getChildAt(0), R.id.wp_careteam_widget_encounter_provider_item_name));
        assertEquals("Attending, Hospitalist", text(tiles.getChildAt(0), R.id.wp_careteam_widget_encounter_provider_item_role));

        // The click only records a launch. The first recorded fragment is then shown through
        // host.show so its bio list can be read.
        tiles.getChildAt(0).performClick();
        assertEquals(NavigationType.INFORMATION_POPOVER, host.navigations.get(0));
        host.show(host.launched.get(0));
        RecyclerView bio = host.launched.get(0).requireView().findViewById(R.id.wp_careteam_providerbio_recyclerview);
        // Four rows are expected: the header, two answers, then a row whose question text is
        // checked.
        TestSession.idleUntil(() -> bio.getChildCount() == 4);
        assertEquals("Emma Hart, MD", text(bio.getChildAt(0), R.id.wp_careteam_providerbio_header_name));
        assertEquals("I lead your care while you are in the hospital.", text(bio.getChildAt(1), R.id.wp_careteam_providerbio_question_answer));
        assertEquals("Attending physician for your stay", text(bio.getChildAt(2), R.id.wp_careteam_providerbio_question_answer));
        assertEquals("Why did you choose medicine?", text(bio.getChildAt(3), R.id.wp_careteam_providerbio_question_question));
    }

    @Test
    public void providerBioFromTheComponentApiIsFetchedForTheEncounter() throws Exception {
        // Asks for provider E20's bio for the encounter, with the provider's name as the title.
        Fragment fragment = new CareTeamComponentAPI().getProviderBioFragment(encounter, "E20", "Frank Ito, RN");
        FeatureSession.HostActivity host = FeatureSession.host(fragment);
        RecyclerView bio = fragment.requireView().findViewById(R.id.wp_careteam_providerbio_recyclerview);
        // Two rows are expected: the header and one answer.
        TestSession.idleUntil(() -> bio.getChildCount() == 2);
        assertTrue(fragment instanceof ProviderBioFragment);
        // The fragment passes its title to the host, which sets it as the activity title.
        assertEquals("Frank Ito, RN", host.getTitle());
        assertEquals("I am your nurse for the day shift.", text(bio.getChildAt(1), R.id.wp_careteam_providerbio_question_answer));
    }

    @Test
    public void treatmentTeamListIsInSectionsAndSortedAsPicked() throws Exception {
        Fragment fragment = new CareTeamComponentAPI().getTreatmentTeamListFragment(encounter, "Treatment team");
        FeatureSession.HostActivity host = FeatureSession.host(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_careteam_providerlist_recyclerview);
        TestSession.idleUntil(() -> !rows(list).isEmpty());
        // Section headers are plain strings and providers are list items, and rows() flattens both
        // into one list.
        assertEquals(List.of("In your room now", "Frank Ito, RN", "Your care team", "Emma Hart, MD", "Also seen during your stay", "Hal Moss", "Gina Park, RT"), rows(list));

        shadowOf(host).clickMenuItem(R.id.wp_careteam_providerlist_menu_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking sort option 1 is expected to swap the last two providers and leave the first
        // sections unchanged.
        sort.getListView().performItemClick(null, 1, 1);
        TestSession.idleUntil(() -> !sort.isShowing());
        assertEquals(List.of("In your room now", "Frank Ito, RN", "Your care team", "Emma Hart, MD", "Also seen during your stay", "Gina Park, RT", "Hal Moss"), rows(list));

        shadowOf(host).clickMenuItem(R.id.wp_careteam_providerlist_menu_show_all);
        // Show all is expected to add a provider the default list leaves out.
        TestSession.idleUntil(() -> rows(list).contains("Ivy Chen, MD"));
    }

    @Test
    public void careTeamHidesAProviderFromItsPopupAndTheServerKeepsIt() throws Exception {
        // The full-screen care team takes a patient context without the encounter.
        PatientContext patient = ContextProvider.get().getContext(encounter.getOrganization(), encounter.getUser(), encounter.getPatient());
        Fragment fragment = new CareTeamComponentAPI().getFullscreenCareTeamFragment(patient, "Care team");
        FeatureSession.HostActivity host = FeatureSession.host(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_careteam_providerlist_recyclerview);
        TestSession.idleUntil(() -> !rows(list).isEmpty());
        assertEquals(List.of("Ana Lopez, MD", "Ben Okafor, MD", "Dev Rao, MD"), rows(list));

        // Row 1 is Ben Okafor, whose popup is expected to show Cardiology.
        list.getChildAt(1).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Cardiology", ((TextView) popup.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty)).getText().toString());
        popup.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton).performClick();
        // Hiding takes effect after a server round trip, so the test waits for the list to shrink
        // to two.
        TestSession.idleUntil(() -> rows(list).size() == 2);
        assertEquals(List.of("Ana Lopez, MD", "Dev Rao, MD"), rows(list));
        // The server's stored data for P200 must now carry status "1", so the hide reached the
        // server.
        assertEquals("1", provider("P200").getAsJsonObject().get("CareTeamStatus").getAsString());
        // No provider-detail dialog may still be showing after the hide.
        assertTrue(host.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof OutpatientProviderDetailFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()));

        shadowOf(host).clickMenuItem(R.id.wp_careteam_providerlist_menu_show_all);
        // Show all is expected to list the hidden provider again along with one the default list
        // leaves out.
        assertEquals(List.of("Ana Lopez, MD", "Ben Okafor, MD", "Carla Novak, PT", "Dev Rao, MD"), rows(list));
    }

    private JsonElement provider(String id) {
        // Scans the providers array under the "0" entry of the server's care_team data for a
        // matching ObjectID.
        for (JsonElement provider : server.data("care_team").getAsJsonObject().getAsJsonObject("0").getAsJsonArray("providers")) {
            if (provider.getAsJsonObject().get("ObjectID").getAsString().equals(id)) {
                return provider;
            }
        }
        return null;
    }

    /** The headers and names of the list's rows, in order. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Adapter items are either CareTeamListItem rows, read by name, or String headers. Any
        // other type would fail the cast.
        for (Object item : ((ProviderListAdapter) list.getAdapter()).getItems()) {
            rows.add(item instanceof CareTeamListItem ? ((CareTeamListItem) item).getName() : (String) item);
        }
        return rows;
    }

    /**
     * Reads the text of the TextView with the given id inside a row or tile.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
