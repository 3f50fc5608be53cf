package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The portal stand-in's external links, from links.json (each integration id's page): the
 * extensible-link service answers a signed-in user's request for an id with the address of its
 * page for the user's patient at the path's index, with a token of its own, also given as the
 * integration's launch token ("patient:token", which the app stand-in reads). A link with a "url"
 * leads to a page of the app stand-in ("{app}"). An inline education request (the info icon of a
 * problem or a medication) names its item in its context list instead, "EducationKeyINI^<INI>" with
 * the item's ID, and gets the link kept as "<INI>^<ID>". A page of the organization's is served for
 * the patient and token its link was given.
 */
final class LinkRoutes {
    private LinkRoutes() {
    }

    static void register(PortalServer s) {
        Map<String, String[]> issued = new ConcurrentHashMap<>();
        s.route("POST", "/(\\w+)/api_2016/(\\d+)/Extensibility/GetExtensibleLink", r -> {
            String patient = ArrivalRoutes.patientAt(s, r.header("Authorization"), Integer.parseInt(r.groups.group(2)));
            if (patient == null) {
                return PortalServer.Reply.status(401, "no such patient of a signed-in user");
            }
            JsonObject link = s.data("links").getAsJsonObject().getAsJsonObject(r.json().has("FDI") ? r.json().get("FDI").getAsString() : educationItem(r.json()));
            if (link == null) {
                return PortalServer.Reply.status(404, "no such link");
            }
            JsonObject reply = new JsonObject();
            String page = link.has("url") ? link.get("url").getAsString().replace("{app}", s.appUrl)
                    : "http://" + r.header("Host") + "/" + r.groups.group(1) + "/external/" + link.get("page").getAsString();
            UUID token = UUID.randomUUID();
            issued.put(token.toString(), new String[]{patient, link.has("page") ? link.get("page").getAsString() : "", link.get("name").getAsString()});
            reply.addProperty("Url", page + "?patient=" + patient + "&token=" + token + "&launch=" + patient + ":" + token);
            JsonArray hosts = new JsonArray();
            hosts.add("127.0.0.1");
            reply.add("allowedHosts", hosts);
            return PortalServer.Reply.json(reply);
        });
        s.route("GET", "/(\\w+)/external/([\\w-]+)", r -> {
            String[] link = issued.get(r.query.getOrDefault("token", ""));
            if (link == null || !link[0].equals(r.query.get("patient")) || !link[1].equals(r.groups.group(2))) {
                return PortalServer.Reply.status(403, "This link has expired.");
            }
            String name = "";
            for (JsonElement p : s.data("patients").getAsJsonArray()) {
                if (p.getAsJsonObject().get("AccountID").getAsString().equals(link[0])) {
                    name = p.getAsJsonObject().get("Name").getAsString();
                }
            }
            return PortalServer.Reply.text("text/html", "<html><body><h1>" + link[2] + "</h1><p>For " + name + ".</p></body></html>");
        });
    }

    private static String educationItem(JsonObject body) {
        for (JsonElement item : body.has("ContextDictionary") ? body.getAsJsonArray("ContextDictionary") : new JsonArray()) {
            String name = item.getAsJsonObject().get("Name").getAsString();
            if (name.startsWith("EducationKeyINI^")) {
                return name.substring("EducationKeyINI^".length()) + "^" + item.getAsJsonObject().get("Value").getAsString();
            }
        }
        return "";
    }
}
