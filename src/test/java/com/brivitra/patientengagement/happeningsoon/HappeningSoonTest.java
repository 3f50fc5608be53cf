/*
 * Drives the timeline fragment end to end against a PortalServer and checks its sections, its rows
 * and the popover each kind of event opens. Setup moves the default zone so that it is midday
 * locally, starts the server, signs in to it, shows the timeline in a ComponentHostActivity and
 * waits for rows. Tapping a row makes the timeline launch a fragment through the host, so the
 * newest entry of host.launched is the popover. open waits for the popover's loading indicator to
 * go before reading its texts. The default zone is global to the process, so it is restored after
 * each test.
 */
package com.brivitra.patientengagement.happeningsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.details.ui.AppointmentEventPopup;
import com.brivitra.patientengagement.happeningsoon.details.ui.MedicationEventPopup;
import com.brivitra.patientengagement.happeningsoon.details.ui.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.details.ui.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonAction;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.server.PortalServer;

/** The timeline of an encounter's schedule, and each kind of event's popover, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HappeningSoonTest {
    /**
     * Started fresh for each test, so a test may change its data before loading.
     */
    private PortalServer server;
    private ComponentHostActivity host;
    private Fragment timeline;
    /**
     * Zone in force before setup, put back in stop.
     */
    private TimeZone deviceZone;

    @Before
    public void showTimeline() throws Exception {
        // The events are at times of day, some a minute from midnight: the device, and the stand-in in
        // this process, read them in a zone where it is midday now.
        deviceZone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time is 12 plus the current
        // minutes: at 15:40 UTC the offset is -3 and it is 12:40 locally. Offsets range from -11
        // to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Instant.now().atOffset(ZoneOffset.UTC).getHour())));
        server = PortalServer.start(0);
        // Signs in before the fragment is built, since the fragment is made from the returned
        // context.
        EncounterContext encounter = ComponentHostActivity.signIn(server.url());
        host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
        timeline = new HappeningSoonComponentAPI().getHappeningSoonTimelineWidgetteFragment(encounter);
        host.show(timeline);
        // Rows appear only after the schedule reply is read, so the test waits for the adapter to
        // fill.
        TestSession.idleUntil(() -> recycler(timeline).getAdapter().getItemCount() > 0);
    }

    @After
    public void stop() {
        // Stops the server, then restores the zone so later tests read times as before.
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void timelineRunsFromYesterdayToTomorrowInItsSections() {
        List<String> sections = new ArrayList<>();
        List<String> events = new ArrayList<>();
        for (HappeningSoonSection section : delegate().getSections()) {
            // Highlighted sections are marked as past, so titles and state are compared in one
            // list.
            sections.add(section.getSectionTitle() + (section.getHighlighted() ? " (past)" : ""));
            for (Object event : section.getEvents()) {
                events.add(((HappeningSoonEvent) event).getEventId());
            }
        }
        // Family visit (00:00) and the morning medications (00:01) are over; vital signs (23:58) are still to come.
        assertEquals("[Yesterday (past), Earlier today (past), Later today, Tomorrow]", sections.toString());
        // Events come out across all sections in display order.
        assertEquals("[A1, U1, M1, N1, S1]", events.toString());
        // One adapter item per event, so section titles are not counted as items.
        assertEquals(5, recycler(timeline).getAdapter().getItemCount());
        // The loading indicator is gone once rows are shown.
        assertEquals(View.GONE, timeline.requireView().findViewById(R.id.timeline_loading).getVisibility());
    }

    @Test
    public void anEventOfATypeTheAppDoesNotKnowShowsWithoutAnIconAndOpensNothing() throws Exception {
        // A newer server's event type, which the app reads as no type
        for (JsonElement event : server.data("schedule").getAsJsonObject().getAsJsonObject("Encounters").getAsJsonObject("E100").getAsJsonArray("Events")) {
            // Changes U1's type in the server's data in place, so the next schedule request
            // returns it.
            if (event.getAsJsonObject().get("EventId").getAsString().equals("U1")) {
                event.getAsJsonObject().addProperty("Type", "9");
            }
        }
        // A new fragment with a new sign-in makes a fresh request that sees the changed data; the
        // setup timeline still holds the old reply.
        Fragment reloaded = new HappeningSoonComponentAPI().getHappeningSoonTimelineWidgetteFragment(ComponentHostActivity.signIn(server.url()));
        host.show(reloaded);
        TestSession.idleUntil(() -> recycler(reloaded).getAdapter().getItemCount() > 0);
        // Scrolling and idling lays out the row, so its view holder exists.
        recycler(reloaded).scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the U1 event, second in the order the first test checks.
        View row = recycler(reloaded).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Family visit", ((TextView) row.findViewById(R.id.name_label)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.event_icon)).getDrawable());
        // With no click listener, tapping the row launches nothing.
        assertFalse(row.hasOnClickListeners());
    }

    @Test
    public void appointmentPopoverShowsInstructionsProceduresAndEachProviderOnce() throws Exception {
        // Position 0 is the appointment.
        List<String> texts = open(0, AppointmentEventPopup.class);
        assertTrue(texts.toString(), texts.contains("Chest X-ray"));
        assertTrue(texts.contains("IMAGING"));
        assertTrue(texts.contains("Remove jewelry before the scan."));
        assertTrue(texts.contains("XR chest 2 views"));
        // Counted to check that the provider's name shows exactly once.
        assertEquals(1, texts.stream().filter("Dr. Ada Moreno"::equals).count());
        // Opening the popover sets the host's title.
        assertEquals("Details", host.title);
    }

    @Test
    public void aProvidersBioFromTheAppointmentPopoverIsTitledWithTheirName() throws Exception {
        // Registers the care team API only if none is registered yet, since the provider's bio
        // comes from it.
        if (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class) == null) {
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
        }
        open(0, AppointmentEventPopup.class);
        // The popover is the first launched fragment. Tapping the provider's name climbs to the
        // clickable view holding it.
        ComponentHostActivity.click(host.launched.get(0).requireView(), "Dr. Ada Moreno");
        // The bio is launched on top of the popover, second in the list.
        assertEquals(ProviderBioFragment.class, host.launched.get(1).getClass());
        assertEquals("Dr. Ada Moreno", host.title);
    }

    @Test
    public void userEventPopoverShowsItsComments() throws Exception {
        // Position 1 is the user event.
        List<String> texts = open(1, UserEventDetailsFragment.class);
        assertTrue(texts.toString(), texts.contains("Family visit"));
        assertTrue(texts.contains("Your sister is coming with flowers."));
    }

    @Test
    public void medicationPopoverShowsDoseStatusProvidersAndHiddenNotice() throws Exception {
        // Position 2 is the medication event.
        List<String> texts = open(2, MedicationEventPopup.class);
        assertTrue(texts.toString(), texts.contains("Medications"));
        assertTrue(texts.contains("Some medications are hidden from some of your proxies. Tap to see who."));
        assertTrue(texts.contains("Metoprolol tartrate"));
        assertTrue(texts.contains("25 mg oral twice daily"));
        assertTrue(texts.contains("Ordered by Dr. Ada Moreno"));
        assertTrue(texts.contains("Documented by Nurse Kim Park"));
        // Only the prefix is checked, because the given time depends on when the test runs.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Given at ")));
        assertTrue(texts.contains("OR"));
        assertTrue(texts.contains("Acetaminophen"));
    }

    @Test
    public void nursingTaskPopoverShowsFrequencyStatusAndComments() throws Exception {
        // Position 3 is the nursing task.
        List<String> texts = open(3, TaskDetailsFragment.class);
        assertTrue(texts.toString(), texts.contains("Vital signs"));
        assertTrue(texts.contains("This happens every 4 hours."));
        // Only the prefix is checked, for the same reason as the medication's given time.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Completed at ")));
        assertTrue(texts.contains("Documented by Nurse Kim Park"));
        assertTrue(texts.contains("Blood pressure and temperature"));
    }

    /** Taps the event at a position of the timeline and returns the texts of the popover it opens once loaded. */
    private List<String> open(int position, Class<? extends Fragment> type) throws Exception {
        RecyclerView list = recycler(timeline);
        // Scrolling and idling makes sure the row at the position has a view holder to click.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click launches through the host before any idling, so the newest entry is already
        // the popover.
        Fragment popup = host.launched.get(host.launched.size() - 1);
        assertEquals(type, popup.getClass());
        // Captured before waiting; the wait polls its visibility until the details have loaded.
        View loading = popup.requireView().findViewById(R.id.timeline_event_details_loading_indicator);
        TestSession.idleUntil(() -> loading.getVisibility() == View.GONE);
        // One more idle runs work posted after the indicator was hidden, so the texts read are
        // final.
        shadowOf(Looper.getMainLooper()).idle();
        return ComponentHostActivity.texts(popup.requireView());
    }

    private HappeningSoonAction delegate() {
        // The sections are read from the delegate the fragment was given as an argument under this
        // key.
        return timeline.requireArguments().getParcelable(".happeningSoon.TimelineWidgetFragment#Delegate");
    }

    private static RecyclerView recycler(Fragment timeline) {
        // Looked up in the given fragment's view, so it serves both the setup timeline and a
        // reloaded one.
        return timeline.requireView().findViewById(R.id.timeline_recycler_view);
    }
}
