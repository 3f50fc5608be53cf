package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The portal stand-in's document center: a document of the patient at the path's index by its ID
 * ("DcsID"), with its name, extension and content (Base64). From documents.json, per user name,
 * per patient index; a document's content there is its text.
 */
final class DocumentRoutes {
    private DocumentRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", ".*_2019/(\\d+)/Document/getDocument", HomeRoutes.forUser(s, "documents", (user, r) -> {
            JsonElement patient = user.get(r.groups.group(1));
            String id = r.json().has("DcsID") ? r.json().get("DcsID").getAsString() : "";
            for (JsonElement document : patient == null ? new com.google.gson.JsonArray() : patient.getAsJsonArray()) {
                JsonObject found = document.getAsJsonObject();
                if (found.get("DcsID").getAsString().equals(id)) {
                    JsonObject reply = new JsonObject();
                    reply.add("Name", found.get("Name"));
                    reply.add("Extension", found.get("Extension"));
                    reply.addProperty("Content", Base64.getEncoder().encodeToString(found.get("Text").getAsString().getBytes(StandardCharsets.UTF_8)));
                    return PortalServer.Reply.json(reply);
                }
            }
            return PortalServer.Reply.status(404, "no such document");
        }));
    }
}
