/*
 * Starts a PortalServer on a free port before each test, signs in for an encounter with
 * FeatureSession, and drives the education component API. It covers the inpatient and outpatient
 * title lists, and a title opened as a book and read page by page. Answers are given the way the
 * page itself reports them, through a result URL that the web page fragment intercepts. Leaving
 * the book sends them, and the test reads the statuses back from the server's stored education
 * data. The server is stopped after every test.
 */
package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** Education titles and a title read page by page, through the component API, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class EducationTest {
    /**
     * Its data("education") tree is where the sent statuses are read back from.
     */
    private PortalServer server;
    private EncounterContext encounter;

    @Before
    public void signIn() throws Exception {
        server = PortalServer.start(0);
        encounter = FeatureSession.signIn(server.url(), "EDUCATIONLIST");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void encounterTitlesAreInProgressThenCompleteAndThePatientsAreAll() throws Exception {
        Fragment titles = new EducationComponentAPI().getInpatientEducationTitlesFragment(encounter, "Education");
        FeatureSession.host(titles);
        RecyclerView list = titles.requireView().findViewById(R.id.wp_education_titles_recyclerview);
        // Rows are bound only after the titles load, so the test waits for the first one.
        TestSession.idleUntil(() -> list.getChildCount() > 0);
        // The inpatient list groups titles under "In progress" and "Complete" header rows; rows()
        // reads header text from the row itself.
        assertEquals(List.of("In progress", "Caring for your incision", "Complete", "Walking after surgery"), rows(list));

        // The outpatient list takes a PatientContext, so one is looked up for the encounter's
        // organization, user and patient.
        PatientContext patient = ContextProvider.get().getContext(encounter.getOrganization(), encounter.getUser(), encounter.getPatient());
        Fragment all = new EducationComponentAPI().getOutpatientEducationTitlesFragment(patient, "Education");
        FeatureSession.host(all);
        RecyclerView allList = all.requireView().findViewById(R.id.wp_education_titles_recyclerview);
        TestSession.idleUntil(() -> allList.getChildCount() > 0);
        // The outpatient list has no header rows and includes a title that the encounter list
        // doesn't show.
        assertEquals(List.of("Walking after surgery", "Caring for your incision", "Eating for a healthy heart"), rows(allList));
    }

    @Test
    public void titleIsReadPageByPageFromItsContentsAndItsAnswersAreSent() throws Exception {
        Fragment titles = new EducationComponentAPI().getInpatientEducationTitlesFragment(encounter, "Education");
        FeatureSession.HostActivity host = FeatureSession.host(titles);
        RecyclerView list = titles.requireView().findViewById(R.id.wp_education_titles_recyclerview);
        TestSession.idleUntil(() -> list.getChildCount() > 0);
        // Child 0 is the "In progress" header, so child 1 is the first title.
        list.getChildAt(1).performClick();
        // The host records a DRILLDOWN navigation and keeps the launched fragment without showing
        // it.
        assertEquals(NavigationType.DRILLDOWN, host.navigations.get(0));

        BookFragment book = (BookFragment) host.launched.get(0);
        // The book must be attached before its view and child fragments exist.
        host.show(book);
        TextView pageIndex = book.requireView().findViewById(R.id.wp_education_book_pageindex);
        // The page index text stays empty until the book's content has loaded.
        TestSession.idleUntil(() -> pageIndex.getText().length() > 0);
        assertEquals("Page 1 of 3", pageIndex.getText().toString());
        DialogFragment contents = (DialogFragment) book.getChildFragmentManager().findFragmentByTag("TableOfContents");
        RecyclerView chapters = contents.requireView().findViewById(R.id.toc_recycler_view);
        // getChildCount counts only laid-out rows, so the tall screen set in @Config is what lets
        // all six entries appear together.
        TestSession.idleUntil(() -> chapters.getChildCount() == 6);
        assertEquals(List.of("Caring for your incision", "Keeping it clean", "Washing", "Changing the dressing", "Signs of infection", "When to call"), rows(chapters));
        // Entry 3, "Changing the dressing", opens page 2.
        chapters.getChildAt(3).performClick();
        assertEquals("Page 2 of 3", pageIndex.getText().toString());
        answer(book, "questions");
        book.requireView().findViewById(R.id.wp_education_book_pageflipbackbutton).performClick();
        assertEquals("Page 1 of 3", pageIndex.getText().toString());
        answer(book, "understand");
        book.requireView().findViewById(R.id.wp_education_book_pageflipforwardbutton).performClick();
        book.requireView().findViewById(R.id.wp_education_book_pageflipforwardbutton).performClick();
        assertEquals("Page 3 of 3", pageIndex.getText().toString());
        answer(book, "read");
        // Once the last page is answered, the contents dialog is gone.
        assertTrue(book.getChildFragmentManager().findFragmentByTag("TableOfContents") == null);

        // Replacing the book with an empty fragment takes it off screen, which sends the collected
        // answers.
        host.show(new Fragment());
        // Waits until the first and the last answered page both hold a status.
        TestSession.idleUntil(() -> lastStatus("T1", 0, 0) != null && lastStatus("T1", 1, 0) != null);
        assertEquals("2", lastStatus("T1", 0, 0));
        assertEquals("4", lastStatus("T1", 0, 1));
        assertEquals("1", lastStatus("T1", 1, 0));
        // Even with all three pages answered, the server's data still has the title marked not
        // complete.
        assertFalse(title("T1").get("IsTitleComplete").getAsBoolean());
        // Marked sent: no retry, which comes 5 s after a failed send, sends them again
        long retried = System.currentTimeMillis() + 6000;
        TestSession.idleUntil(() -> System.currentTimeMillis() > retried);
        // Exactly one status per page, so each answer was sent only once.
        assertEquals(List.of(1, 1, 1), List.of(statuses("T1", 0, 0).size(), statuses("T1", 0, 1).size(), statuses("T1", 1, 0).size()));
    }

    /** The page's answer, as the portal's education page reports it by loading a result URL. */
    private static void answer(BookFragment book, String result) {
        // The book's page fragment, found by its container id.
        MyChartWebViewFragment page = (MyChartWebViewFragment) book.getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);
        // true means the fragment handled the result URL itself instead of loading it; the idle
        // then runs the work it posted.
        assertTrue(page.getManager().shouldOverrideAllowedPageLoad(page, Uri.parse("http://127.0.0.1/mychart/education?result=" + result), true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject title(String id) {
        // Titles sit in the "titles" array under key "0" and are matched by ElementId; null means
        // no title has that id.
        for (com.google.gson.JsonElement title : server.data("education").getAsJsonObject().getAsJsonObject("0").getAsJsonArray("titles")) {
            if (title.getAsJsonObject().get("ElementId").getAsString().equals(id)) {
                return title.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray statuses(String titleId, int topic, int page) {
        // Topic, then page, by position in each ChildEducationElements array; each page holds its
        // own StatusList.
        return title(titleId).getAsJsonArray("ChildEducationElements").get(topic).getAsJsonObject()
                .getAsJsonArray("ChildEducationElements").get(page).getAsJsonObject().getAsJsonArray("StatusList");
    }

    private String lastStatus(String titleId, int topic, int page) {
        JsonArray statuses = statuses(titleId, topic, page);
        // Answers null while the list is empty, so idleUntil can poll before anything has been
        // sent.
        return statuses.size() == 0 ? null : statuses.get(statuses.size() - 1).getAsJsonObject().get("Status").getAsString();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title_label);
            // Title rows have a title_label, while header rows are themselves the TextView.
            rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }
}
