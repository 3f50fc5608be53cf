/*
 * Checks the encounter medication component end to end. Each test starts a fresh PortalServer,
 * signs in to it and asks MedicationsComponentAPI for either a fragment or an access verdict. The
 * first test hosts the fragment, waits for the RecyclerView to lay out four rows and reads their
 * text by view id. The second compares access results under two sign-ins. The tall w400dp-h1200dp
 * qualifier gives enough height for all four rows to be laid out at once instead of some being
 * left off screen.
 */
package com.brivitra.patientengagement.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PortalServer;

/** An encounter's medication list, through the component API, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MedicationsTest {
    private PortalServer server;

    @Before
    public void start() throws Exception {
        server = PortalServer.start(0);
    }

    @After
    public void stop() {
        // Running in @After, the stop happens even when an assertion fails, so the next test
        // starts with a new server and none of this test's changes.
        server.stop();
    }

    @Test
    public void encounterMedicationsShowLinkedOrdersThenAsNeededWithTheConfidentialNotice() throws Exception {
        EncounterContext encounter = FeatureSession.signIn(server.url());
        Fragment fragment = new MedicationsComponentAPI().getEncounterSpecificMedicationsParentFragment(encounter, "Medications");
        FeatureSession.host(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.wp_med_encounterspecific_recyclerview);
        // getChildCount counts laid-out rows, not adapter items. Waiting for exactly 4 covers both
        // the load and the layout pass, and fixes the order the indexes below rely on: 0 a single
        // order, 1 a linked group, 2 a section header, 3 an as-needed item.
        TestSession.idleUntil(() -> list.getChildCount() == 4);

        assertEquals("Cefazolin", text(list.getChildAt(0), R.id.wp_standard_cell_title));
        assertEquals("1 g IV every 8 hours", text(list.getChildAt(0), R.id.wp_standard_cell_details));
        // The plain order must not show the confidential container, so the notice checked on row 3
        // belongs to that row alone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.wp_medication_confidential_med_container).getVisibility());
        assertEquals("One of these is given", text(list.getChildAt(1), R.id.wp_linked_cell_label));
        // The linked row holds its member orders as children of this container, so their cells are
        // looked up inside it rather than in the list.
        ViewGroup linked = list.getChildAt(1).findViewById(R.id.wp_linked_cell_container);
        assertEquals("Prochlorperazine", text(linked.getChildAt(1), R.id.wp_standard_cell_title));
        assertEquals("As needed", text(list.getChildAt(2), R.id.wp_sectionheader_textview));
        View oxycodone = list.getChildAt(3);
        assertEquals("Hidden from some proxies", text(oxycodone, R.id.wp_medication_confidential_med_info_text));

        // The click handler sits on the container, not on the info text.
        // ShadowDialog.getLatestDialog returns the most recently shown dialog, and its message
        // lists the proxies the medication is hidden from.
        oxycodone.findViewById(R.id.wp_medication_confidential_med_container).performClick();
        AlertDialog proxies = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Jordan Smith", ((TextView) proxies.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bedsideMedicationsAreDeniedByTheSecurityPointOrAnOlderServer() {
        MedicationsComponentAPI api = new MedicationsComponentAPI();
        // Signed in with this string, the test expects both the encounter and the outpatient
        // checks to report MISSING_SECURITY, and the fragment getter to return null instead of a
        // fragment.
        EncounterContext denied = FeatureSession.signIn(server.url(), "DENYBEDSIDEMEDICATIONS");
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.hasAccessForEncounterSpecificMedications(denied));
        assertNull(api.getEncounterSpecificMedicationsParentFragment(denied, "Medications"));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.hasAccessForOutpatientMedications(denied));

        EncounterContext olderServer = FeatureSession.signIn(server.url(), "MEDICATIONS");
        // The organization is replaced by a recorded IPEOrganization whose getIdentifier returns
        // org1. With it, the encounter check is expected to report MISSING_SERVER_UPDATE while the
        // outpatient check stays allowed.
        ContextProvider.get().updateOrganization(TestSession.record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1"));
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.hasAccessForEncounterSpecificMedications(olderServer));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.hasAccessForOutpatientMedications(olderServer));
    }

    /**
     * The cast has no null check, so a missing id or a view that is not a TextView fails the test
     * with an exception rather than an assertion message.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
