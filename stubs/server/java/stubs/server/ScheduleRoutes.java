package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal stand-in's Happening Soon routes: an encounter's schedule between two instants, and the
 * details of one of its events, from schedule.json. An event's day there is counted from today and
 * its start is a time of day, so the schedule always falls around the day the server runs.
 */
final class ScheduleRoutes {
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private ScheduleRoutes() {
    }

    static void register(PortalServer server) {
        server.route("POST", ".*_2019/\\d+/HappeningSoon/GetSchedule", request -> {
            JsonObject body = request.json();
            long from = instant(body.get("StartInstant")), to = instant(body.get("EndInstant"));
            JsonArray events = new JsonArray();
            for (JsonElement element : encounter(server, body).getAsJsonArray("Events")) {
                JsonObject event = element.getAsJsonObject();
                ZonedDateTime start = LocalDate.now().plusDays(event.get("Day").getAsInt())
                        .atTime(LocalTime.parse(event.get("Start").getAsString())).atZone(ZoneId.systemDefault());
                if (start.toInstant().toEpochMilli() < from || start.toInstant().toEpochMilli() >= to) {
                    continue;
                }
                ZonedDateTime end = start.plusMinutes(event.get("Minutes").getAsLong());
                JsonObject out = new JsonObject();
                for (String key : new String[]{"EventId", "DisplayName", "Type", "Precision"}) {
                    out.add(key, event.get(key));
                }
                out.addProperty("StartInstant", "/Date(" + start.toInstant().toEpochMilli() + ")/");
                out.addProperty("EndInstant", "/Date(" + end.toInstant().toEpochMilli() + ")/");
                out.addProperty("StartISOTime", start.toOffsetDateTime().toString());
                out.addProperty("EndISOTime", end.toOffsetDateTime().toString());
                events.add(out);
            }
            JsonObject schedule = new JsonObject();
            schedule.add("Events", events);
            JsonObject reply = new JsonObject();
            reply.add("Schedule", schedule);
            return PortalServer.Reply.json(reply);
        });
        server.route("POST", ".*_2019/\\d+/HappeningSoon/GetEventDetails", request -> {
            JsonObject body = request.json();
            for (JsonElement event : encounter(server, body).getAsJsonArray("Events")) {
                if (event.getAsJsonObject().get("EventId").getAsString().equals(body.get("EventID").getAsString())) {
                    JsonObject reply = new JsonObject();
                    reply.add("EventDetails", event.getAsJsonObject().get("EventDetails"));
                    return PortalServer.Reply.json(reply);
                }
            }
            return PortalServer.Reply.status(404, "no such event");
        });
    }

    /** The encounter the request names by its CSN. */
    private static JsonObject encounter(PortalServer server, JsonObject body) {
        JsonObject encounters = server.data("schedule").getAsJsonObject().getAsJsonObject("Encounters");
        String csn = body.get("NowEncounterCSN").getAsString();
        if (!encounters.has(csn)) {
            throw new IllegalArgumentException("no encounter " + csn);
        }
        return encounters.getAsJsonObject(csn);
    }

    private static long instant(JsonElement date) {
        Matcher matcher = MS_DATE.matcher(date.getAsString());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a date: " + date);
        }
        return Long.parseLong(matcher.group(1));
    }
}
