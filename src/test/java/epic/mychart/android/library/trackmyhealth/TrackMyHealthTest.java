/*
 * Walks Track My Health from the flowsheet list into one flowsheet's readings, then through adding
 * a reading that is first rejected and then saved. The activity opens from an epichttp deep-link
 * intent. shown finds whichever fragment fills the general container at the moment, and rows reads
 * the last TextView of each laid-out list row. The add form is built from the intent the detail
 * screen started for a result. Its result is then handed back to the first activity by hand so
 * that the readings list reloads. server.data shows what the form saved.
 */
package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.api.shared.WPAPIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** Track My Health's flowsheets, a flowsheet's readings and adding one, through FlowsheetService, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackMyHealthTest {
    private PortalServer server;

    @Before
    public void signIn() throws Exception {
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    /**
     * Measuring and laying out at a fixed 1080 by 4000 size binds the rows, so
     * findViewHolderForAdapterPosition finds a holder for each; only the last TextView of a row is
     * taken, so the text checked must be the row's last label.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<TextView> labels = RecordsSession.all(list.findViewHolderForAdapterPosition(i).itemView, TextView.class);
            texts.add(labels.get(labels.size() - 1).getText().toString());
        }
        return texts;
    }

    /**
     * Looked up on every call rather than kept, because navigating replaces the fragment in the
     * container.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
    }

    @Test
    public void flowsheetsAreListedAndAReadingAddedToOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(TrackMyHealthActivity.class, WPAPIActivity.makeIntentForActivity("epichttp://trackmyhealth", RuntimeEnvironment.getApplication())).setup().get();
        // Inside the fragment's view the same container id resolves to the RecyclerView of
        // flowsheets.
        RecyclerView list = shown(activity).requireView().findViewById(R.id.wp_general_fragment_container);
        TestSession.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The section headers Active and Completed come through rows as ordinary rows, between the
        // flowsheet names.
        assertEquals(List.of("Active", "Weight", "Blood Pressure", "Completed", "Steps"), rows(list));

        // Position 1 is the first row under the Active header, Weight.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for both the fragment swap and its single readings list, since the detail fragment
        // can be in place before its list is.
        TestSession.idleUntil(() -> shown(activity) instanceof FlowsheetDetailFragment
                && RecordsSession.all(shown(activity).requireView(), RecyclerView.class).size() == 1);
        RecyclerView readings = RecordsSession.all(shown(activity).requireView(), RecyclerView.class).get(0);
        // filter drops the month header rows, so only the readings' values are compared.
        assertEquals(List.of("151.4 lb", "152 lb", "154 lb"), filter(rows(readings)));

        // The add control is a BottomButton wrapper; the clickable Button is the first one found
        // inside it.
        Button add = RecordsSession.all((BottomButton) shown(activity).requireView().findViewById(R.id.wp_flowsheet_add_reading), Button.class).get(0);
        add.performClick();
        // The form is started for a result, so its intent is taken from the started-for-result
        // record, not the plain started list.
        Intent addIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(AddFlowsheetReadingsActivity.class, addIntent).setup().get();
        EditText weight = RecordsSession.all(form.findViewById(R.id.wp_add_reading_fields), EditText.class).get(0);
        // A value that is not a number fails validation: the form shows an error dialog and stays
        // open.
        weight.setText("heavy");
        form.findViewById(R.id.wp_add_reading_save).performClick();
        assertEquals("Weight must be a number.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.isFinishing());

        weight.setText("150.2");
        form.findViewById(R.id.wp_add_reading_save).performClick();
        // Saving reaches the server in the background and the form finishes only after that, so
        // the test waits for it before checking the result code and the stored value.
        TestSession.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(server.data("flowsheets").toString().contains("\"Value\":\"150.2\""));

        // The form's result is delivered to the list activity by hand with the same intent; this
        // is what makes the detail screen load its readings again.
        shadowOf(activity).receiveResult(addIntent, Activity.RESULT_OK, null);
        // Waits for a single readings list whose top value is the new one, because the reload can
        // replace the list view.
        TestSession.idleUntil(() -> {
            List<RecyclerView> lists = RecordsSession.all(shown(activity).requireView(), RecyclerView.class);
            return lists.size() == 1 && filter(rows(lists.get(0))).get(0).equals("150.2 lb");
        });
        assertEquals(List.of("150.2 lb", "151.4 lb", "152 lb", "154 lb"), filter(rows(RecordsSession.all(shown(activity).requireView(), RecyclerView.class).get(0))));
    }

    /** The readings' values, without the month headers. */
    private static List<String> filter(List<String> rows) {
        List<String> values = new ArrayList<>();
        for (String row : rows) {
            // Only rows ending in " lb" count as readings; a reading in another unit would be
            // dropped as well.
            if (row.endsWith(" lb")) {
                values.add(row);
            }
        }
        return values;
    }
}
