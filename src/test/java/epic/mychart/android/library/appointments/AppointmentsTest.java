/*
 * Robolectric tests that sign in to a PortalServer before each test and sign out after it. They
 * load the appointment lists through AppointmentService's listener and feed them to the upcoming,
 * past, wait-list and visit-guide view models. They also open AppointmentDetailActivity to check
 * its labels, its copay, eCheck-In and questionnaire dialogs, and the error dialog for an unknown
 * visit. The helpers share the server field, and visit reads the server's stored visit back so a
 * dialog's action is checked where it lands. details and openDialog wait on the main looper until
 * asynchronous loading has put views on screen, so assertions never read a half-filled screen.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.MessageItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsFooterViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsViewModel;
import epic.mychart.android.library.appointments.ViewModels.StandAloneOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferItem;
import epic.mychart.android.library.appointments.ViewModels.WaitListSectionViewModel;
import epic.mychart.android.library.appointments.Views.FutureDetailItemView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LoadError;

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
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** The appointment list's sections, a visit's details and its selection dialogs, through AppointmentService, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    /**
     * Set by signIn before every test and handed back to signOut after it; visit reads its stored
     * data.
     */
    private PortalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test begins signed in with a fresh server handle.
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    /**
     * Walks the server's stored appointment JSON: the jdoe key, then "0", then the Upcoming array
     * at the given index; any missing step throws, which fails the test.
     */
    private JsonObject visit(int index) {
        return server.data("appointments").getAsJsonObject().getAsJsonObject("jdoe").getAsJsonObject("0").getAsJsonArray("Upcoming").get(index).getAsJsonObject();
    }

    /**
     * Reads the text of view id inside each FutureDetailItemView under rows, in the order
     * RecordsSession.all yields them, so a dialog's rows can be compared with one List.of.
     */
    private static List<String> texts(LinearLayout rows, int id) {
        List<String> texts = new ArrayList<>();
        for (FutureDetailItemView row : RecordsSession.all(rows, FutureDetailItemView.class)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listSectionsAreFilledFromTheVisitsAndTheWaitList() throws Exception {
        // The reference carries the listener's result to the test thread; onAppointmentsFailed
        // does nothing, so a failed load leaves it null and the wait below never sees its
        // condition met.
        AtomicReference<AppointmentService.AppointmentLists> loaded = new AtomicReference<>();
        AppointmentService.getAppointments(new AppointmentService.AppointmentsListener() {
            @Override
            public void onAppointmentsLoaded(AppointmentService.AppointmentLists lists) {
                loaded.set(lists);
            }

            @Override
            public void onAppointmentsFailed(LoadError error) {
            }
        });
        TestSession.idleUntil(() -> loaded.get() != null);
        AppointmentService.AppointmentLists lists = loaded.get();

        UpcomingAppointmentsViewModel upcoming = new UpcomingAppointmentsViewModel();
        // The last two lists are passed empty; the wait-list and visit-guide sections below take
        // the same five arguments.
        upcoming.populate(lists.upcoming, lists.past, lists.waitList, new ArrayList<>(), new ArrayList<>());
        assertEquals("Upcoming visits", upcoming.header.getValue().getTitle().getText(app));
        assertEquals("C-301", ((UpcomingAppointmentItemViewModel) upcoming.items.get(1)).getAppointment().getId());

        PastAppointmentsViewModel past = new PastAppointmentsViewModel();
        // Passing morePast lets the past section end in a footer, which the next assertion checks
        // is its last item.
        past.showPastAppointments(lists.past, lists.morePast, new ArrayList<>());
        assertEquals("C-290", ((PastAppointmentItemViewModel) past.items.get(0)).getAppointment().getId());
        assertTrue(past.items.last() instanceof PastAppointmentsFooterViewModel);
        // Repopulating the same view model with no visits and false replaces its items, so item 0
        // becomes the empty-list message.
        past.showPastAppointments(new ArrayList<>(), false, new ArrayList<>());
        assertEquals("You have no past visits.", ((MessageItemViewModel) past.items.get(0)).getText().getText(app));

        WaitListSectionViewModel waitList = new WaitListSectionViewModel();
        waitList.populate(lists.upcoming, lists.past, lists.waitList, new ArrayList<>(), new ArrayList<>());
        // The section's items in display order: a wait-list offer for a booked visit first, then a
        // stand-alone offer.
        List<AppointmentItemViewModel> offers = waitList.items.getList();
        assertTrue(((WaitListOfferItem) offers.get(0)).getText(app).startsWith("The offer of the visit on "));
        assertTrue(offers.get(1) instanceof StandAloneOfferViewModel);
        assertEquals("Dermatology Visit", ((StandAloneOfferViewModel) offers.get(1)).getAppointmentInfoViewModel().getVisitTypeText(app));
        // findWaitListEntry pairs an upcoming visit with its wait-list entry; the second upcoming
        // visit has none and gets null.
        assertEquals("W-2", waitList.findWaitListEntry(lists.upcoming.get(0)).getId());
        assertNull(waitList.findWaitListEntry(lists.upcoming.get(1)));

        VisitGuideViewModel visitGuide = new VisitGuideViewModel();
        visitGuide.populate(lists.upcoming, lists.past, lists.waitList, new ArrayList<>(), new ArrayList<>());
        // The visit guide builds exactly one item from this data.
        assertEquals(1, visitGuide.items.size());
    }

    /**
     * setup drives the activity through create, start and resume; the details arrive later, so the
     * wait lasts until the container has its first child.
     */
    private Activity details(Intent intent) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(AppointmentDetailActivity.class, intent).setup().get();
        LinearLayout container = activity.findViewById(R.id.wp_apt_detail_container);
        TestSession.idleUntil(() -> container.getChildCount() > 0);
        return activity;
    }

    /**
     * Searches every Button under the detail container; contentEquals compares the CharSequence
     * without converting it, and a missing button raises an AssertionError that names the text.
     */
    private static Button button(Activity activity, String text) {
        for (Button button : RecordsSession.all(activity.findViewById(R.id.wp_apt_detail_container), Button.class)) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Waiting for the exact row count, not just for a dialog, keeps the caller from reading a
     * dialog whose rows are still being added.
     */
    private static LinearLayout openDialog(Activity activity, String button, int rows) throws InterruptedException {
        button(activity, button).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && RecordsSession.all(ShadowDialog.getLatestDialog().findViewById(R.id.wp_row_linear_layout), FutureDetailItemView.class).size() == rows);
        return ShadowDialog.getLatestDialog().findViewById(R.id.wp_row_linear_layout);
    }

    @Test
    public void visitDetailsShowTheVisitItsProviderAndDepartment() throws Exception {
        // Opened through the WPAPIActivity link intent rather than makeIntent, so the link route
        // is the one that reaches the detail screen.
        Activity activity = details(WPAPIActivity.makeIntentForActivity(WPAPIActivity.FutureAppointmentDetails("C-300"), app));

        assertEquals("Office Visit", ((TextView) activity.findViewById(R.id.wp_visit_title_label)).getText().toString());
        assertEquals("30 minutes", ((TextView) activity.findViewById(R.id.wp_duration_label)).getText().toString());
        assertEquals("Dr. Maria Lopez", ((TextView) activity.findViewById(R.id.wp_provider_name_label)).getText().toString());
        assertEquals("Brightvale Family Medicine", ((TextView) activity.findViewById(R.id.wp_department_name_label)).getText().toString());
        assertEquals("Second floor, desk B", ((TextView) activity.findViewById(R.id.wp_arrival_location_label)).getText().toString());
        assertEquals("Bring your medication list.", ((TextView) activity.findViewById(R.id.wp_plain_text_instructions_text_view)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.wp_call_button).getVisibility());
    }

    @Test
    public void copayDialogPaysTheCopayDueAndThenShowsItPaid() throws Exception {
        Activity activity = details(AppointmentDetailActivity.makeIntent(app, "C-300"));
        // The Copay button opens a dialog with a single row.
        LinearLayout rows = openDialog(activity, "Copay", 1);
        assertEquals("Copay due: $25.00", texts(rows, R.id.wp_detail_title).get(0));

        // The row's own button pays; the title changes only once the server answers, so the test
        // waits for the new text.
        RecordsSession.all(rows, FutureDetailItemView.class).get(0).findViewById(R.id.wp_detail_button).performClick();
        TestSession.idleUntil(() -> texts(rows, R.id.wp_detail_title).equals(List.of("Copay paid: $25.00")));
        assertEquals(List.of("Copay paid: $25.00"), texts(rows, R.id.wp_detail_title));
        // The server's stored visit now records the amount paid, so the payment reached the server
        // and was not only shown.
        assertEquals("25.00", visit(0).get("CopayPaid").getAsString());
    }

    @Test
    public void eCheckInLinkOpensTheDialogThatChecksTheVisitIn() throws Exception {
        // No button is clicked: the ECheckIn link opens the dialog itself once the details load,
        // so the wait is for a dialog with at least one row.
        details(WPAPIActivity.makeIntentForActivity(WPAPIActivity.ECheckIn("C-300", false), app));
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !RecordsSession.all(ShadowDialog.getLatestDialog().findViewById(R.id.wp_row_linear_layout), FutureDetailItemView.class).isEmpty());
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.wp_row_linear_layout);
        assertEquals(List.of("eCheck-In is open."), texts(rows, R.id.wp_detail_subtitle));

        RecordsSession.all(rows, FutureDetailItemView.class).get(0).findViewById(R.id.wp_detail_button).performClick();
        // Clicking the row's button checks the visit in; the subtitle changes only after the
        // server answers.
        TestSession.idleUntil(() -> texts(rows, R.id.wp_detail_subtitle).equals(List.of("You are checked in.")));
        assertEquals(List.of("You are checked in."), texts(rows, R.id.wp_detail_subtitle));
        // The stored visit's ECheckInStatus becomes Completed.
        assertEquals("Completed", visit(0).get("ECheckInStatus").getAsString());
    }

    @Test
    public void questionnaireChosenInTheDialogOpensItsPage() throws Exception {
        Activity activity = details(AppointmentDetailActivity.makeIntent(app, "C-300"));
        // Two questionnaires are expected, one still to answer and one already answered.
        LinearLayout rows = openDialog(activity, "Questionnaires", 2);
        assertEquals(List.of("Health history", "Depression screening"), texts(rows, R.id.wp_detail_title));
        assertEquals(List.of("To answer before your visit", "Answered"), texts(rows, R.id.wp_detail_subtitle));

        // Clicking the row itself, not its button, starts ComponentActivity;
        // getNextStartedActivity takes that intent off Robolectric's record.
        RecordsSession.all(rows, FutureDetailItemView.class).get(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComponentActivity.class.getName(), page.getComponent().getClassName());
        List<String> parameters = new ArrayList<>();
        // The web arguments travel as a parcelable extra under this key; each parameter is joined
        // as name=value so the whole list compares in one assertion.
        for (Parameter parameter : page.<MyChartWebArgs>getParcelableExtra("epic.mychart.android.library.components.ComponentActivity#KEY_WEB_ARGS").getParameters()) {
            parameters.add(parameter.getName() + "=" + parameter.getValue());
        }
        // The comparison is ordered, so the parameters must come in exactly this order.
        assertEquals(List.of("questionnaireId=Q-1", "csn=C-300", "org=ZNR"), parameters);
    }

    @Test
    public void unknownVisitEndsInAnErrorThatClosesTheScreen() throws Exception {
        // Built directly rather than through details, because for an unknown visit the container
        // never fills and that wait would not end.
        FragmentActivity activity = Robolectric.buildActivity(AppointmentDetailActivity.class, AppointmentDetailActivity.makeIntent(app, "C-999")).setup().get();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Something went wrong on the server. Try again later.", message.getText().toString());
        // Dismissing alone is not enough: idling the main looper runs the dismissal's callback,
        // which finishes the activity.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
