package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal stand-in's legacy XML services: their data is JSON shaped like the XML (an object is
 * an element with its fields as children, an array repeats the element, {"Day": n, "Time": "hh:mm"}
 * is a date n days from the day the server runs), and requests are read field by field.
 */
final class LegacyXml {
    private LegacyXml() {
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The element of the value, leaving out the fields named. */
    static String element(String tag, JsonElement value, Set<String> skip) {
        if (value == null || value.isJsonNull()) {
            return "<" + tag + "/>";
        }
        if (value.isJsonArray()) {
            StringBuilder out = new StringBuilder();
            value.getAsJsonArray().forEach(item -> out.append(element(tag, item, skip)));
            return out.toString();
        }
        if (value.isJsonPrimitive()) {
            return "<" + tag + ">" + escape(value.getAsString()) + "</" + tag + ">";
        }
        JsonObject object = value.getAsJsonObject();
        if (object.has("Day")) {
            return "<" + tag + ">" + date(object) + "</" + tag + ">";
        }
        StringBuilder out = new StringBuilder("<" + tag + ">");
        object.entrySet().forEach(field -> {
            if (!skip.contains(field.getKey())) {
                out.append(element(field.getKey(), field.getValue(), skip));
            }
        });
        return out.append("</").append(tag).append(">").toString();
    }

    static String element(String tag, JsonElement value) {
        return element(tag, value, Set.of());
    }

    /** A date of the data, "yyyy-MM-ddTHH:mm:ss". */
    static String date(JsonObject day) {
        LocalTime time = day.has("Time") ? LocalTime.parse(day.get("Time").getAsString()) : LocalTime.MIDNIGHT;
        return LocalDate.now().plusDays(day.get("Day").getAsInt()).atTime(time).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** The texts of the request's elements of the name, in order. */
    static List<String> fields(String body, String tag) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        while (matcher.find()) {
            values.add(matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return values;
    }

    /** The text of the request's first element of the name, or "". */
    static String field(String body, String tag) {
        List<String> values = fields(body, tag);
        return values.isEmpty() ? "" : values.get(0);
    }

    static PortalServer.Reply reply(String xml) {
        return PortalServer.Reply.text("text/xml", xml);
    }

    /** The data of the patient at the request's index ("X-Epic-PatientIndex") of the user, or null. */
    static JsonObject patient(JsonObject user, PortalServer.Request r) {
        String index = r.header("X-Epic-PatientIndex");
        JsonElement patient = index == null ? null : user.get(index);
        return patient == null ? null : patient.getAsJsonObject();
    }
}
