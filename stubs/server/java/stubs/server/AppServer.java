/*
 * Each data file is parsed once into a map, and handlers change that parsed JSON in place. The
 * changes include the patient's pharmacy and employer, queue reservations and tickets. Dispatch is
 * synchronized and tries routes in the order they were registered. It sends the first match's
 * reply, a 500 carrying the exception text if that handler throws, or a 404 when no route matches.
 * The "{server}" placeholder is filled from the request's Host header, so replies name whatever
 * address the client used.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own API server, which can't be had here: a small HTTP server on loopback
 * that answers the requests of the app (com/zennorel/mobile) from the data files in
 * stubs/server/data/app, keeping what is posted while it runs. The config it serves points every
 * URL the app reads at this server ("{server}"); its phonebook names the portal stand-in
 * ("{portal}") with this server's config as the environment's custom configuration.
 * Calls with a bearer token answer for the patient the token names: its part before the first ':'
 * is the patient's account id (as in the launch tokens of the patient's integration links).
 * Run: AppServer [port [portalUrl]] (0 or none picks a free port); tests call start(0, portalUrl).
 */
public final class AppServer {
    private static final DateTimeFormatter QUEUE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final HttpServer http;
    private final String portalUrl;
    private final Path dataDir;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new HashMap<>();

    private AppServer(int port, String portalUrl, Path dataDir) throws IOException {
        this.portalUrl = portalUrl;
        this.dataDir = dataDir;
        try (var files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json")) {
                    data.put(name.substring(0, name.length() - 5), JsonParser.parseString(Files.readString(file)));
                }
            }
        }
        data.put("queue", new JsonArray());
        data.put("tickets", new JsonArray());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        route("GET", "/config", this::config);
        route("GET", "/phonebook\\.xml", this::phonebook);
        route("GET", "/badges/(.+)", this::badges);
        route("GET", "/security/(.+)", this::security);
        route("GET", "/announcement", this::announcement);
        route("GET", "/geofences", r -> PortalServer.Reply.json(data("geofences")));
        route("GET", "/departments/(\\w+)", this::departments);
        route("POST", "/queue", this::queue);
        route("POST", "/pharmacy/preferred", this::preferredPharmacy);
        route("GET", "/demographics", this::demographics);
        route("POST", "/employer-pin", this::employerPin);
        route("POST", "/tech-support", this::techSupport);
        route("GET", "/wayfinding/appointments/(.+)", this::appointments);
        route("GET", "/(images/[\\w-]+\\.\\w+|whatsnew/[\\d.]+/\\d+\\.png)", this::file);
        route("GET", "/(?:pages/([\\w-]+)|sliver)", this::page);
    }

    public static AppServer start(int port, String portalUrl) throws IOException {
        AppServer server = new AppServer(port, portalUrl, PortalServer.dataDir("app"));
        server.http.start();
        return server;
    }

    /** The server's root, e.g. http://127.0.0.1:8082 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address of its config, the environment's custom configuration URL. */
    public String configUrl() {
        return url() + "/config";
    }

    public void stop() {
        http.stop(0);
    }

    /** A data file's content by its name (without .json), and "queue" and "tickets" as posted. */
    public JsonElement data(String name) {
        return data.get(name);
    }

    private void route(String method, String pathPattern, PortalServer.Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        PortalServer.Reply reply = PortalServer.Reply.status(404, "no route");
        String path = exchange.getRequestURI().getPath();
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                try {
                    reply = ((PortalServer.Handler) route[2]).handle(new PortalServer.Request(exchange, matcher));
                } catch (Exception e) {
                    reply = PortalServer.Reply.status(500, String.valueOf(e));
                }
                break;
            }
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private String fill(String text, PortalServer.Request r) {
        return text.replace("{server}", "http://" + r.header("Host")).replace("{portal}", portalUrl == null ? "" : portalUrl);
    }

    /** The config entries; each version's what's-new card count is the number of its card images. */
    private PortalServer.Reply config(PortalServer.Request r) throws IOException {
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, JsonElement> e : data("config").getAsJsonObject().entrySet()) {
            entries.add(entry(e.getKey(), fill(e.getValue().getAsString(), r)));
        }
        Path whatsNew = dataDir.resolve("files/whatsnew");
        try (var versions = Files.list(whatsNew)) {
            for (Path version : (Iterable<Path>) versions::iterator) {
                try (var cards = Files.list(version)) {
                    entries.add(entry("FeatureAnouncement" + version.getFileName(), String.valueOf(cards.count())));
                }
            }
        }
        return PortalServer.Reply.json(entries);
    }

    private static JsonObject entry(String key, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Key", key);
        entry.addProperty("Value", value);
        return entry;
    }

    private PortalServer.Reply phonebook(PortalServer.Request r) {
        StringBuilder xml = new StringBuilder("<WebServerInfo><ArrayOfWebServer>");
        for (JsonElement e : data("environments").getAsJsonArray()) {
            JsonObject env = e.getAsJsonObject();
            xml.append("<WebServer><name>").append(xml(env.get("name").getAsString())).append("</name><url>")
                    .append(xml(fill(env.get("url").getAsString(), r))).append("</url><ArrayOfOptions>");
            for (Map.Entry<String, JsonElement> option : env.getAsJsonObject("options").entrySet()) {
                xml.append("<option><key>").append(xml(option.getKey())).append("</key><value>")
                        .append(xml(fill(option.getValue().getAsString(), r))).append("</value></option>");
            }
            xml.append("</ArrayOfOptions></WebServer>");
        }
        return PortalServer.Reply.text("application/xml", xml.append("</ArrayOfWebServer></WebServerInfo>").toString());
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The patient a bearer or launch token names, or null when it names none of the data's patients. */
    private JsonObject patientOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonElement patient = data("patients").getAsJsonObject().get(token.split(":", 2)[0]);
        return patient == null ? null : patient.getAsJsonObject();
    }

    private JsonObject bearerPatient(PortalServer.Request r) {
        String auth = r.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? patientOf(auth.substring(7).trim()) : null;
    }

    /** The account ids asked for (joined by '_') that the data knows. */
    private List<Map.Entry<String, JsonObject>> patientsAsked(String ids) {
        List<Map.Entry<String, JsonObject>> asked = new ArrayList<>();
        for (String id : ids.split("_")) {
            JsonElement patient = data("patients").getAsJsonObject().get(id);
            if (patient != null) {
                asked.add(Map.entry(id, patient.getAsJsonObject()));
            }
        }
        return asked;
    }

    private PortalServer.Reply badges(PortalServer.Request r) {
        if (bearerPatient(r) == null) {
            return PortalServer.Reply.status(401, "token required");
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> patient : patientsAsked(r.groups.group(1))) {
            for (Map.Entry<String, JsonElement> badge : patient.getValue().getAsJsonObject("badges").entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("PatientId", patient.getKey());
                item.addProperty("Type", badge.getKey());
                item.addProperty("Count", badge.getValue().getAsInt());
                items.add(item);
            }
        }
        return PortalServer.Reply.json(items);
    }

    private PortalServer.Reply security(PortalServer.Request r) {
        if (bearerPatient(r) == null) {
            return PortalServer.Reply.status(401, "token required");
        }
        JsonArray lists = new JsonArray();
        for (Map.Entry<String, JsonObject> patient : patientsAsked(r.groups.group(1))) {
            JsonObject list = new JsonObject();
            list.addProperty("PatientId", patient.getKey());
            list.add("Features", patient.getValue().get("features"));
            lists.add(list);
        }
        return PortalServer.Reply.json(lists);
    }

    /** The chatbot's prioritized announcement for the patient of the link's launch token. */
    private PortalServer.Reply announcement(PortalServer.Request r) {
        JsonObject patient = patientOf(r.query.get("launch"));
        if (patient == null) {
            return PortalServer.Reply.status(401, "launch token required");
        }
        JsonElement text = patient.get("announcement");
        JsonObject answer = new JsonObject();
        answer.addProperty("announcment_available", text != null && !text.isJsonNull());
        answer.addProperty("announcment_text", text != null && !text.isJsonNull() ? text.getAsString() : "");
        return PortalServer.Reply.json(answer);
    }

    /**
     * The locations of a type. An urgent care's wait grows by 15 minutes for each reservation made
     * with it, and it offers its next free arrival times (SlotMinutes apart, Slots of them).
     */
    private PortalServer.Reply departments(PortalServer.Request r) {
        JsonElement list = data("departments").getAsJsonObject().get(r.groups.group(1));
        if (list == null) {
            return PortalServer.Reply.status(404, "no such location type");
        }
        JsonArray answer = list.deepCopy().getAsJsonArray();
        for (JsonElement e : answer) {
            JsonObject location = e.getAsJsonObject();
            JsonObject queue = location.getAsJsonObject("QueueSettings");
            if (queue != null) {
                List<String> taken = reservedTimes(queue.get("ClinicId").getAsInt());
                location.addProperty("WaitTimeMinutes", String.valueOf(location.get("WaitTimeMinutes").getAsInt() + 15 * taken.size()));
                queue.add("AvailableTimes", freeTimes(queue, taken, ZonedDateTime.now()));
            }
        }
        return PortalServer.Reply.json(answer);
    }

    private List<String> reservedTimes(int clinicId) {
        List<String> times = new ArrayList<>();
        for (JsonElement e : data("queue").getAsJsonArray()) {
            if (e.getAsJsonObject().get("hospital_id").getAsInt() == clinicId) {
                times.add(e.getAsJsonObject().get("apt_time").getAsString());
            }
        }
        return times;
    }

    /** The clinic's untaken slots after the time (a reservation may take one offered a slot ago). */
    private static JsonArray freeTimes(JsonObject queue, List<String> taken, ZonedDateTime after) {
        int minutes = queue.get("SlotMinutes").getAsInt();
        ZonedDateTime slot = after.truncatedTo(ChronoUnit.HOURS);
        JsonArray times = new JsonArray();
        while (times.size() < queue.get("Slots").getAsInt()) {
            slot = slot.plusMinutes(minutes);
            String time = slot.format(QUEUE_TIME);
            if (slot.isAfter(after) && !taken.contains(time)) {
                times.add(time);
            }
        }
        return times;
    }

    /** A reservation at an urgent care, for a free time it offers, with the patient's name. */
    private PortalServer.Reply queue(PortalServer.Request r) {
        JsonObject reservation = r.json();
        JsonObject clinic = null;
        for (JsonElement e : data("departments").getAsJsonObject().getAsJsonArray("uc")) {
            JsonObject queue = e.getAsJsonObject().getAsJsonObject("QueueSettings");
            if (queue != null && reservation.has("hospital_id") && queue.get("ClinicId").getAsInt() == reservation.get("hospital_id").getAsInt()) {
                clinic = e.getAsJsonObject();
            }
        }
        String message;
        if (clinic == null) {
            message = "That clinic takes no reservations.";
        } else if (reservation.get("first_name").getAsString().isBlank() || reservation.get("last_name").getAsString().isBlank()) {
            message = "A first and last name are required.";
        } else {
            int clinicId = reservation.get("hospital_id").getAsInt();
            List<String> taken = reservedTimes(clinicId);
            String time = ZonedDateTime.parse(reservation.get("apt_time").getAsString(), QUEUE_TIME)
                    .withZoneSameInstant(ZoneId.systemDefault()).format(QUEUE_TIME);
            reservation.addProperty("apt_time", time);
            JsonObject settings = clinic.getAsJsonObject("QueueSettings");
            if (!freeTimes(settings, taken, ZonedDateTime.now().minusMinutes(settings.get("SlotMinutes").getAsInt())).contains(reservation.get("apt_time"))) {
                message = "That time is no longer available.";
            } else {
                data("queue").getAsJsonArray().add(reservation);
                return result(true, "You are number " + (taken.size() + 1) + " in line at " + clinic.get("Name").getAsString() + " for " + time + ".");
            }
        }
        return result(false, message);
    }

    private static PortalServer.Reply result(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", success);
        answer.addProperty("Message", message);
        return PortalServer.Reply.json(answer);
    }

    private PortalServer.Reply preferredPharmacy(PortalServer.Request r) {
        JsonObject patient = bearerPatient(r);
        if (patient == null) {
            return PortalServer.Reply.status(401, "token required");
        }
        String pharmacyId = r.json().has("PharmacyId") ? r.json().get("PharmacyId").getAsString() : "";
        for (JsonElement e : data("departments").getAsJsonObject().getAsJsonArray("pharmacy")) {
            JsonObject pharmacy = e.getAsJsonObject();
            if (pharmacy.has("PharmacyId") && pharmacy.get("PharmacyId").getAsString().equals(pharmacyId)) {
                patient.addProperty("preferredPharmacy", pharmacyId);
                return result(true, pharmacy.get("Name").getAsString() + " is now your pharmacy.");
            }
        }
        return result(false, "No pharmacy " + pharmacyId + ".");
    }

    private PortalServer.Reply demographics(PortalServer.Request r) {
        JsonObject patient = bearerPatient(r);
        return patient == null ? PortalServer.Reply.status(401, "token required") : PortalServer.Reply.json(patient.get("demographics"));
    }

    /** An employer's verification PIN: a known PIN enrols the patient with that employer. */
    private PortalServer.Reply employerPin(PortalServer.Request r) {
        JsonObject patient = bearerPatient(r);
        if (patient == null) {
            return PortalServer.Reply.status(401, "token required");
        }
        JsonElement employer = data("employers").getAsJsonObject().get(r.json().has("Pin") ? r.json().get("Pin").getAsString() : "");
        if (employer == null) {
            return PortalServer.Reply.status(400, "unknown PIN");
        }
        patient.add("employer", employer);
        JsonObject answer = new JsonObject();
        answer.add("Employer", employer);
        return PortalServer.Reply.json(answer);
    }

    private PortalServer.Reply techSupport(PortalServer.Request r) {
        JsonObject ticket = r.json();
        for (String field : new String[]{"from", "sendTo", "subject", "memo"}) {
            if (!ticket.has(field) || ticket.get(field).getAsString().isBlank()) {
                return PortalServer.Reply.text("text/plain", "error: " + field + " is missing");
            }
        }
        data("tickets").getAsJsonArray().add(ticket);
        return PortalServer.Reply.text("text/plain", "success: ticket " + data("tickets").getAsJsonArray().size());
    }

    /** A patient's appointments, each on its day counted from today, at its point in the venue. */
    private PortalServer.Reply appointments(PortalServer.Request r) {
        JsonElement patient = data("patients").getAsJsonObject().get(r.groups.group(1));
        JsonArray answer = new JsonArray();
        if (patient != null) {
            for (JsonElement e : patient.getAsJsonObject().getAsJsonArray("appointments")) {
                JsonObject appointment = e.getAsJsonObject().deepCopy();
                ZonedDateTime time = LocalDate.now().plusDays(appointment.remove("day").getAsInt())
                        .atTime(LocalTime.parse(appointment.remove("time").getAsString())).atZone(ZoneId.systemDefault());
                appointment.addProperty("AppointmentTime", time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                answer.add(appointment);
            }
        }
        return PortalServer.Reply.json(answer);
    }

    private PortalServer.Reply file(PortalServer.Request r) throws IOException {
        Path file = dataDir.resolve("files").resolve(r.groups.group(1));
        if (!Files.isRegularFile(file)) {
            return PortalServer.Reply.status(404, "no such file");
        }
        String name = file.getFileName().toString();
        return new PortalServer.Reply(200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file));
    }

    /** A web page, greeting the patient of the bearer token by first name; /sliver?page=x shows page x. */
    private PortalServer.Reply page(PortalServer.Request r) {
        String name = r.groups.group(1) != null ? r.groups.group(1) : r.query.getOrDefault("page", "sliver");
        JsonElement page = data("pages").getAsJsonObject().get(name);
        if (page == null) {
            return PortalServer.Reply.status(404, "no such page");
        }
        JsonObject patient = bearerPatient(r);
        String who = patient == null ? "guest" : patient.getAsJsonObject("demographics").get("FirstName").getAsString();
        return PortalServer.Reply.text("text/html", "<html><body>" + page.getAsString().replace("{name}", who) + "</body></html>");
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("app stand-in at " + server.url() + " (config " + server.configUrl() + ")");
    }
}
