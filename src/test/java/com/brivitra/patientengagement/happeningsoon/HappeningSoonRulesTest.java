/*
 * Robolectric tests of the timeline's rules, each building its input as raw JSON or recorded
 * session objects and checking what the component returns. Access goes through
 * HappeningSoonComponentAPI, with the organization and encounters set on the ContextProvider.
 * Sections and provider lists come from Gson-parsed models, and a local HTTP server catches the
 * schedule request. The time labels come from HappeningSoonTimeFormatter.
 */
package com.brivitra.patientengagement.happeningsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.happeningsoon.format.HappeningSoonTimeFormatter;
import com.brivitra.patientengagement.happeningsoon.model.EventDetailsContainer;
import com.brivitra.patientengagement.happeningsoon.model.EventSectionizer;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.Provider;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;
import com.brivitra.patientengagement.happeningsoon.types.TimeDisplayType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the timeline rests on: access, its sections, its requests and its time labels. */
@RunWith(RobolectricTestRunner.class)
public class HappeningSoonRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timelineIsRefusedWithoutTheServerFeatureOrWithoutAnEncounter() {
        EncounterContext encounter = ComponentHostActivity.signIn("http://127.0.0.1:9");
        // A recorded organization that answers only getIdentifier stands for one whose server
        // lacks the timeline feature.
        IPEOrganization withoutFeature = TestSession.record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1");
        ContextProvider.get().updateOrganization(withoutFeature);
        HappeningSoonComponentAPI api = new HappeningSoonComponentAPI();
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.hasAccessForHappeningSoon(encounter));
        assertNull(api.getHappeningSoonTimelineWidgetteFragment(encounter));

        // The second check signs in again and then empties the encounters, so the refusal rests on
        // having no encounter.
        encounter = ComponentHostActivity.signIn("http://127.0.0.1:9");
        ContextProvider.get().updateEncounters(encounter.getOrganization(), encounter.getUser(), encounter.getPatient(), new ArrayList<>());
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.hasAccessForHappeningSoon(encounter));
    }

    @Test
    public void sectionsSortByStartPreferringItsZonedTimeAndLeaveOutEventsWithoutOneOrOutsideTheThreeDays() {
        // Times are built in the device's zone from tomorrow's date, so the layout is the same on
        // any day: late is at 10:00, zoned's instant at 11:00, and later three days from today at
        // 9:00.
        long tomorrowNine = LocalDate.now().plusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String tomorrowEightIso = LocalDate.now().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
        // The event named none has neither start field, and later falls past the window; neither
        // appears, and the one Tomorrow section holds the rest in start order.
        String json = "{\"Events\":["
                + event("late", tomorrowNine + 3600000, null) + ","
                + event("early", tomorrowNine, null) + ","
                // Its instant says 11:00 but its zoned time says 8:00: the zoned time counts.
                + event("zoned", tomorrowNine + 7200000, tomorrowEightIso) + ","
                + event("later", tomorrowNine + 2 * 86400000L, null) + ","
                + "{\"EventId\":\"none\",\"Type\":\"1\",\"Precision\":\"1\"}]}";
        List<HappeningSoonSection> sections = GsonUtil.getGson().fromJson(json, EventSectionizer.class).buildSections(context);

        assertEquals(1, sections.size());
        assertEquals("Tomorrow", sections.get(0).getSectionTitle());
        List<String> ids = new ArrayList<>();
        for (Object event : sections.get(0).getEvents()) {
            ids.add(((HappeningSoonEvent) event).getEventId());
        }
        // zoned sorts first because its zoned time of 8:00 is used rather than its 11:00 instant;
        // early (9:00) and late (10:00) follow.
        assertEquals("[zoned, early, late]", ids.toString());
    }

    @Test
    public void anEventWithOnlyAZonedTimeSortsAmongOnesWithOnlyAnInstant() {
        long tomorrowNine = LocalDate.now().plusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String tomorrowTenIso = LocalDate.now().plusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
        // Only ten lacks an instant and only it has a zoned time; it lands between the 9:00 and
        // 11:00 instants, so both kinds of start are compared on one scale.
        String json = "{\"Events\":["
                + "{\"EventId\":\"eleven\",\"Type\":\"1\",\"Precision\":\"1\",\"StartInstant\":\"/Date(" + (tomorrowNine + 7200000) + ")/\"},"
                + "{\"EventId\":\"ten\",\"Type\":\"1\",\"Precision\":\"1\",\"StartISOTime\":\"" + tomorrowTenIso + "\"},"
                + "{\"EventId\":\"nine\",\"Type\":\"1\",\"Precision\":\"1\",\"StartInstant\":\"/Date(" + tomorrowNine + ")/\"}]}";
        List<HappeningSoonSection> sections = GsonUtil.getGson().fromJson(json, EventSectionizer.class).buildSections(context);

        List<String> ids = new ArrayList<>();
        for (Object event : sections.get(0).getEvents()) {
            ids.add(((HappeningSoonEvent) event).getEventId());
        }
        assertEquals("[nine, ten, eleven]", ids.toString());
    }

    /** An event starting at an instant, with its zoned time, which is the same instant unless given. */
    private static String event(String id, long start, String iso) {
        // Without an explicit zoned time, the helper writes the instant's own time in the device's
        // zone, so both fields agree.
        String zoned = iso != null ? iso : java.time.Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
        // Instants go in the /Date(milliseconds)/ form the models parse.
        return "{\"EventId\":\"" + id + "\",\"Type\":\"1\",\"Precision\":\"1\",\"StartInstant\":\"/Date(" + start + ")/\",\"StartISOTime\":\"" + zoned + "\"}";
    }

    @Test
    public void anAppointmentListsAProviderTheServerSentWithoutAnIdBesideItsOtherProviders() {
        // The second entry repeats D12 with a trailing space and is dropped as a duplicate, while
        // the nurse, who has no ProviderID, still appears.
        String json = "{\"EventDetails\":{\"Providers\":["
                + "{\"ProviderID\":\"D12\",\"Name\":\"Dr. Ada Moreno\",\"HasPhotoOnBlob\":false},"
                + "{\"ProviderID\":\"D12 \",\"Name\":\"Dr. Ada Moreno\",\"HasPhotoOnBlob\":false},"
                + "{\"Name\":\"Nurse Kim Park\",\"HasPhotoOnBlob\":false}]}}";
        List<String> names = new ArrayList<>();
        for (Provider provider : GsonUtil.getGson().fromJson(json, EventDetailsContainer.class).getEventDetails().getUniqueProviders()) {
            names.add(provider.getName());
        }
        assertEquals("[Dr. Ada Moreno, Nurse Kim Park]", names.toString());
    }

    @Test
    public void scheduleIsAskedOfTheEncountersOwnServerForYesterdayToTheDayAfterTomorrow() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // The local server answers with status 200 and an empty schedule, and records the
        // request's path, authorization header and body in seen.
        HttpServer server = TestSession.server(200, "{\"Schedule\":{\"Events\":[]}}", seen);
        try {
            // The sign-in points at one address and the encounter at the local server, so a
            // request seen there shows the encounter's own URL was used.
            EncounterContext context = ComponentHostActivity.signIn("http://127.0.0.1:9");
            IPEEncounter encounter = TestSession.record(IPEEncounter.class, new Class<?>[0], "getIdentifier", "E100",
                    "getWebServiceUrl", TestSession.baseUrl(server) + "/enc");
            ContextProvider.get().updateEncounters(context.getOrganization(), context.getUser(), context.getPatient(), Collections.singletonList(encounter));
            Date start = new Date(1000), end = new Date(2000);
            AtomicReference<Object> reply = new AtomicReference<>();
            // The complete listener sets the reply, and the test waits until it arrives before
            // reading seen.
            HappeningSoonServiceProvider.getService().getSchedule(context, "E100", "U100", start, end).setCompleteListener(reply::set).run();
            TestSession.idleUntil(() -> reply.get() != null);

            // The path joins the encounter's URL with the versioned GetSchedule route; the token
            // comes from the signed-in session as a MyChart authorization.
            assertEquals("/api/enc_2019/3/HappeningSoon/GetSchedule", seen.get("path"));
            assertEquals("MyChart tok", seen.get("authorization"));
            JsonObject body = JsonParser.parseString(seen.get("body")).getAsJsonObject();
            assertEquals("E100", body.get("NowEncounterCSN").getAsString());
            assertEquals("U100", body.get("NowEncounterUCI").getAsString());
            // Both bounds are sent as /Date(milliseconds)/ strings, here 1000 and 2000.
            assertEquals("/Date(1000)/", body.get("StartInstant").getAsString());
            assertEquals("/Date(2000)/", body.get("EndInstant").getAsString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void spansReadInMinutesUpToNinetyThenInHours() {
        Date nine = java.sql.Timestamp.valueOf(LocalDate.now().atTime(9, 0));
        // tenThirty is 90 minutes after nine and eleven is 120 minutes after, one on each side of
        // the switch from minutes to hours.
        Date tenThirty = new Date(nine.getTime() + 90 * 60000), eleven = new Date(nine.getTime() + 120 * 60000);
        // With TIME_OF_DAY a 9:00 start reads as Morning before the span; DAY_ONLY gives the span
        // alone.
        assertEquals("Morning, 90 minutes", HappeningSoonTimeFormatter.formatTimeSpan(nine, tenThirty, TimeDisplayType.TIME_OF_DAY, context));
        assertEquals("Morning, 2 hours", HappeningSoonTimeFormatter.formatTimeSpan(nine, eleven, TimeDisplayType.TIME_OF_DAY, context));
        assertEquals("2 hours", HappeningSoonTimeFormatter.formatTimeSpan(nine, eleven, TimeDisplayType.DAY_ONLY, context));
    }
}
