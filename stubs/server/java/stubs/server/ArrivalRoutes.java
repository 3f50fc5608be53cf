package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal stand-in's arrival routes, from arrival.json (each user's patients' appointments, a
 * day counted from today): the appointment of the patient asked for that is to be watched for
 * arrival (today's, not yet checked in), and checking in for it, which is kept while running.
 */
final class ArrivalRoutes {
    private ArrivalRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", "/\\w+/api/AppointmentArrival/GetMonitoredAppointment", HomeRoutes.forUser(s, "arrival", (user, r) -> {
            JsonObject appointment = today(s, user, r, null);
            if (appointment == null) {
                return PortalServer.Reply.text("text/xml", "<GetMonitoredAppointmentResponse/>");
            }
            StringBuilder xml = new StringBuilder("<GetMonitoredAppointmentResponse><MonitoredAppointment><PatientIndex>")
                    .append(r.header("X-Epic-PatientIndex")).append("</PatientIndex>");
            for (String key : new String[]{"Csn", "ArrivalTime", "DepartmentName", "Latitude", "Longitude", "Radius"}) {
                xml.append('<').append(key).append('>').append(appointment.get(key).getAsString()).append("</").append(key).append('>');
            }
            return PortalServer.Reply.text("text/xml", xml.append("</MonitoredAppointment></GetMonitoredAppointmentResponse>").toString());
        }));
        s.route("POST", "/\\w+/api/AppointmentArrival/CheckIn", HomeRoutes.forUser(s, "arrival", (user, r) -> {
            JsonObject appointment = today(s, user, r, PushRoutes.tag(r.body, "Csn"));
            if (appointment == null) {
                return PortalServer.Reply.status(404, "no such appointment today");
            }
            appointment.addProperty("CheckedIn", true);
            return PortalServer.Reply.text("text/xml", "<CheckInResponse><Message>You are checked in at " + appointment.get("DepartmentName").getAsString()
                    + ". Have a seat; we will call you soon.</Message></CheckInResponse>");
        }));
    }

    /** The account of the patient at the index among the patients of the user the authorization names (own record first), or null. */
    static String patientAt(PortalServer s, String authorization, int index) {
        String username = authorization == null ? "" : authorization.replaceFirst("^MyChart ", "").split(":")[0];
        List<String> patients = new ArrayList<>();
        for (JsonElement element : s.data("accounts").getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("username").getAsString().equals(username)) {
                if (account.get("IsPatient").getAsBoolean()) {
                    patients.add(account.get("AccountID").getAsString());
                }
                account.getAsJsonArray("proxies").forEach(p -> patients.add(p.getAsString()));
            }
        }
        return index >= 0 && index < patients.size() ? patients.get(index) : null;
    }

    /** Today's appointment (of the id, if given) of the user's patient at the request's index that is not checked in, or null. */
    private static JsonObject today(PortalServer s, JsonObject user, PortalServer.Request r, String csn) {
        String patient = patientAt(s, r.header("Authorization"), Integer.parseInt(r.header("X-Epic-PatientIndex")));
        for (JsonElement element : user.getAsJsonArray("appointments")) {
            JsonObject appointment = element.getAsJsonObject();
            if (appointment.get("AccountID").getAsString().equals(patient) && appointment.get("Day").getAsInt() == 0
                    && !appointment.get("CheckedIn").getAsBoolean() && (csn == null || appointment.get("Csn").getAsString().equals(csn))) {
                return appointment;
            }
        }
        return null;
    }
}
