/*
 * Drives one video visit from loading its appointment to joining the call. The appointment comes
 * back through AppointmentService's listener and lands in an AtomicReference. Its value goes into
 * the waiting-room activity's intent. The test then watches the activity's WebView, its overlay
 * and the activities it starts, while TestSession.idleUntil lets the background work run. Each
 * test signs in before it runs and signs out after, and the PortalServer from RecordsSession
 * passes between those two steps.
 */
package epic.mychart.android.library.telemedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.TestSession;

import epic.mychart.android.library.R;
import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** A video visit's waiting room, through TelemedicineUtil and the SDK's extensible links, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TelehealthWaitingRoomTest {
    /**
     * Set by signIn before each test and passed back to signOut after it.
     */
    private PortalServer server;

    @Before
    public void signIn() throws Exception {
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    @Test
    public void waitingRoomPollsUntilTheProviderIsInThenJoinsTheVisit() throws Exception {
        // The loaded appointment is kept here; it stays null until onAppointmentLoaded runs, which
        // is what the wait below checks.
        AtomicReference<Appointment> visit = new AtomicReference<>();
        AppointmentService.getAppointmentDetails("C-301", new AppointmentService.AppointmentListener() {
            @Override
            public void onAppointmentLoaded(Appointment appointment) {
                visit.set(appointment);
            }

            @Override
            public void onAppointmentFailed(LoadError error) {
            }
        });
        // Blocks until the listener has delivered the appointment, because the activity built next
        // needs it in its intent.
        TestSession.idleUntil(() -> visit.get() != null);

        Activity room = Robolectric.buildActivity(TelehealthWaitingRoomActivity.class, TelehealthWaitingRoomActivity.createIntent(RuntimeEnvironment.getApplication(), visit.get())).setup().get();
        WebView page = room.findViewById(R.id.WP_WaitRoom_WebView);
        // The page loads asynchronously, so the test waits until the WebView's shadow has recorded
        // a URL before checking it.
        TestSession.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/znr/mychart/waitingroom?token="));
        // Right after the page loads, the overlay is hidden and nothing has been started, so the
        // room is still waiting.
        assertEquals(View.GONE, room.findViewById(R.id.WP_WaitRoom_Overlay).getVisibility());
        assertNull(shadowOf(room).peekNextStartedActivity());

        // The overlay only turns visible once the room learns the provider is in, and its text
        // then says the call is connecting.
        TestSession.idleUntil(() -> room.findViewById(R.id.WP_WaitRoom_Overlay).getVisibility() == View.VISIBLE);
        assertEquals("Dr. Wei Chen is ready. Connecting you to your visit…", ((TextView) room.findViewById(R.id.WP_WaitRoom_Overlay_Text)).getText().toString());

        // After the overlay the room starts the call activity and finishes itself; the intent it
        // started is reused to build that activity, so the joined screen reads the extras the room
        // put there.
        TestSession.idleUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent call = shadowOf(room).getNextStartedActivity();
        assertEquals(VidyoVisitActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(room.isFinishing());
        Activity joined = Robolectric.buildActivity(VidyoVisitActivity.class, call).setup().get();
        assertTrue(((TextView) joined.findViewById(R.id.wp_video_visit_joined_text)).getText().toString().startsWith("You joined your video visit with Dr. Wei Chen (visit VV-"));
    }
}
