package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The portal stand-in's visit services (legacy XML): the patient's upcoming and past visits and
 * wait list, a visit's details, paying its copay and e-checking in (Appointments/); a video
 * visit's provider status (the provider comes in after the visit's ConnectAfterPolls status
 * requests), starting, streaming status and cancelling (Telemedicine/); and the pages of features
 * (Springboard/GetExtensibleLink): a video visit's waiting room and On My Way, opened by a
 * one-time token. From appointments.json, per user name, per patient index.
 */
final class AppointmentRoutes {
    private static final Set<String> DATA_ONLY = Set.of("ConnectAfterPolls", "VideoVendor");

    private final Map<String, Integer> polls = new HashMap<>();
    private final Map<String, JsonObject> videoVisits = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();

    private AppointmentRoutes() {
    }

    static void register(PortalServer s) {
        AppointmentRoutes routes = new AppointmentRoutes();
        s.route("POST", ".*/api/Appointments/GetAppointments", HomeRoutes.forUser(s, "appointments", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            if (patient == null) {
                return PortalServer.Reply.status(400, "no such patient");
            }
            return LegacyXml.reply("<GetAppointmentsResponse><Upcoming>" + LegacyXml.element("Appointment", patient.get("Upcoming"), DATA_ONLY)
                    + "</Upcoming><Past>" + LegacyXml.element("Appointment", patient.get("Past"), DATA_ONLY) + "</Past><WaitList>"
                    + LegacyXml.element("WaitListEntry", patient.get("WaitList"), DATA_ONLY) + "</WaitList>"
                    + LegacyXml.element("MorePast", patient.get("MorePast")) + "</GetAppointmentsResponse>");
        }));
        s.route("POST", ".*/api/Appointments/(GetAppointmentDetails|PayCopay|ECheckIn)", HomeRoutes.forUser(s, "appointments", (user, r) -> {
            JsonObject appointment = find(LegacyXml.patient(user, r), LegacyXml.field(r.body, "CSN"));
            if (appointment == null) {
                return PortalServer.Reply.status(404, "no such visit");
            }
            String action = r.groups.group(1);
            if (action.equals("PayCopay")) {
                String due = appointment.has("CopayDue") ? appointment.get("CopayDue").getAsString() : "";
                if (due.isEmpty() || due.equals(appointment.get("CopayPaid").getAsString())) {
                    return PortalServer.Reply.status(400, "no copay due");
                }
                appointment.addProperty("CopayPaid", due);
            } else if (action.equals("ECheckIn")) {
                if (!"Available".equals(appointment.get("ECheckInStatus").getAsString())) {
                    return PortalServer.Reply.status(400, "eCheck-In is not open");
                }
                appointment.addProperty("ECheckInStatus", "Completed");
            }
            return LegacyXml.reply("<AppointmentResponse>" + LegacyXml.element("Appointment", appointment, DATA_ONLY) + "</AppointmentResponse>");
        }));
        s.route("POST", ".*/api/Telemedicine/GetProviderStatus", HomeRoutes.forUser(s, "appointments", (user, r) -> {
            JsonObject visit = routes.videoVisit(user, r);
            if (visit == null) {
                return PortalServer.Reply.status(404, "no such video visit");
            }
            String csn = visit.get("CSN").getAsString();
            int count = routes.polls.merge(csn, 1, Integer::sum);
            return LegacyXml.reply("<GetProviderStatusResponse><IsProviderConnected>" + (count >= visit.get("ConnectAfterPolls").getAsInt())
                    + "</IsProviderConnected></GetProviderStatusResponse>");
        }));
        s.route("POST", ".*/api/Telemedicine/InitVideoVisit", HomeRoutes.forUser(s, "appointments", (user, r) -> {
            JsonObject visit = routes.videoVisit(user, r);
            if (visit == null || "Cancelled".equals(visit.get("Status").getAsString())) {
                return LegacyXml.reply("<InitVideoResponse><Status>0</Status><CanJoinVideoVisit>false</CanJoinVideoVisit><CannotJoinReason>1</CannotJoinReason></InitVideoResponse>");
            }
            String key = "VV-" + UUID.randomUUID();
            JsonObject started = new JsonObject();
            started.addProperty("CSN", visit.get("CSN").getAsString());
            started.addProperty("StreamingStatus", -1);
            routes.videoVisits.put(key, started);
            return LegacyXml.reply("<InitVideoResponse><Status>1</Status>" + LegacyXml.element("VideoVisitKey", new com.google.gson.JsonPrimitive(key))
                    + LegacyXml.element("Vendor", visit.get("VideoVendor")) + "<StreamingStatus>-1</StreamingStatus><CanJoinVideoVisit>true</CanJoinVideoVisit>"
                    + "<CannotJoinReason>0</CannotJoinReason></InitVideoResponse>");
        }));
        s.route("POST", ".*/api/Telemedicine/SetStreamingStatus", HomeRoutes.forUser(s, "appointments", (user, r) -> {
            JsonObject started = routes.videoVisits.get(LegacyXml.field(r.body, "VideoVisitKey"));
            if (started == null) {
                return PortalServer.Reply.status(404, "no such video visit");
            }
            started.addProperty("StreamingStatus", Integer.parseInt(LegacyXml.field(r.body, "Status")));
            return LegacyXml.reply("<StreamingStatusResponse>" + LegacyXml.element("StreamingStatus", started.get("StreamingStatus")) + "</StreamingStatusResponse>");
        }));
        s.route("POST", ".*/api/Telemedicine/CancelVideoVisit", HomeRoutes.forUser(s, "appointments", (user, r) ->
                LegacyXml.reply("<OkResponse><Status>" + (routes.videoVisits.remove(LegacyXml.field(r.body, "VideoVisitKey")) == null ? 0 : 1) + "</Status></OkResponse>")));
        s.route("POST", "/(\\w+)/api/Springboard/GetExtensibleLink", HomeRoutes.forUser(s, "appointments", routes::extensibleLink));
        s.route("GET", "(?i)/\\w+/mychart/(waitingroom|onmyway)", routes::page);
    }

    /** The patient's visits by CSN, upcoming or past. */
    private static JsonObject find(JsonObject patient, String csn) {
        if (patient == null) {
            return null;
        }
        for (String section : new String[]{"Upcoming", "Past"}) {
            for (JsonElement appointment : patient.getAsJsonArray(section)) {
                if (appointment.getAsJsonObject().get("CSN").getAsString().equalsIgnoreCase(csn)) {
                    return appointment.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject videoVisit(JsonObject user, PortalServer.Request r) {
        JsonObject visit = find(LegacyXml.patient(user, r), LegacyXml.field(r.body, "CSN"));
        return visit != null && visit.has("IsVideoVisit") && visit.get("IsVideoVisit").getAsBoolean() ? visit : null;
    }

    /**
     * A page for the feature: On My Way (the departments of the patient's upcoming visits) or the
     * waiting room of the video visit with the feature's appointment ID.
     */
    private PortalServer.Reply extensibleLink(JsonObject user, PortalServer.Request r) {
        JsonObject patient = LegacyXml.patient(user, r);
        String feature = LegacyXml.field(r.body, "FeatureKey");
        StringBuilder html = new StringBuilder("<html><body>");
        String page;
        if (feature.equals("OnMyWay") && patient != null) {
            page = "onmyway";
            html.append("<h1>On My Way</h1><ul>");
            for (JsonElement appointment : patient.getAsJsonArray("Upcoming")) {
                String address = appointment.getAsJsonObject().get("DepartmentAddress").getAsString();
                html.append("<li><a href=\"onmyway?destination=").append(URLEncoder.encode(address, StandardCharsets.UTF_8)).append("\">")
                        .append(LegacyXml.escape(appointment.getAsJsonObject().get("DepartmentName").getAsString())).append("</a></li>");
            }
            html.append("</ul>");
        } else {
            JsonObject visit = null;
            for (JsonElement appointment : patient == null ? new JsonArray() : patient.getAsJsonArray("Upcoming")) {
                if (appointment.getAsJsonObject().get("AppointmentID").getAsString().equals(feature)) {
                    visit = appointment.getAsJsonObject();
                }
            }
            if (visit == null || !visit.get("IsVideoVisit").getAsBoolean()) {
                return PortalServer.Reply.status(404, "no such feature");
            }
            page = "waitingroom";
            html.append("<h1>Waiting room</h1><p>Your visit with ").append(LegacyXml.escape(visit.getAsJsonObject("Provider").get("Name").getAsString()))
                    .append(" will start when they join.</p>");
        }
        String token = UUID.randomUUID().toString().toLowerCase();
        pages.put(token, html.append("</body></html>").toString());
        String url = "http://" + r.header("Host") + "/" + r.groups.group(1).toLowerCase() + "/mychart/" + page + "?token=" + token;
        return LegacyXml.reply("<GetExtensibleLinkResponse>" + LegacyXml.element("Url", new com.google.gson.JsonPrimitive(url)) + "</GetExtensibleLinkResponse>");
    }

    private PortalServer.Reply page(PortalServer.Request r) {
        String html = pages.remove(r.query.getOrDefault("token", ""));
        return html == null ? PortalServer.Reply.status(403, "This link has expired.") : PortalServer.Reply.text("text/html", html);
    }
}
