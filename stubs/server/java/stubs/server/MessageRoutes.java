package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * The portal stand-in's message services (legacy XML under Messages/): a message of a folder
 * (read from then on), its attachments, moving it to the trash, whether it can be answered,
 * sending the answer and sending a new message to a provider of the care team (care_team.json),
 * each going to the sent folder. From messages.json: per user name, per
 * patient index, the folders INBOX, SENT and TRASH; a message's Attachment list is sent only when
 * asked for.
 */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", ".*/api/Messages/GetMessage", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject message = find(LegacyXml.patient(user, r), LegacyXml.field(r.body, "Folder"), LegacyXml.field(r.body, "ObjectID"));
            if (message == null) {
                return PortalServer.Reply.status(404, "no such message");
            }
            message.addProperty("Read", true);
            return LegacyXml.reply("<GetMessageResponse>" + LegacyXml.element("Message", message, Set.of("Attachment")) + "</GetMessageResponse>");
        }));
        s.route("POST", ".*/api/Messages/GetAttachments", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject message = find(LegacyXml.patient(user, r), "INBOX", LegacyXml.field(r.body, "ObjectID"));
            if (message == null) {
                return PortalServer.Reply.status(404, "no such message");
            }
            return LegacyXml.reply("<GetAttachmentsResponse>" + LegacyXml.element("Attachment", message.get("Attachment")) + "</GetAttachmentsResponse>");
        }));
        s.route("POST", ".*/api/Messages/DeleteMessage", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            String folder = LegacyXml.field(r.body, "Folder");
            JsonObject message = find(patient, folder, LegacyXml.field(r.body, "ObjectID"));
            if (message == null) {
                return PortalServer.Reply.status(404, "no such message");
            }
            patient.getAsJsonArray(folder).remove(message);
            message.addProperty("ObjectID", "T-" + message.get("ObjectID").getAsString());
            patient.getAsJsonArray("TRASH").add(message);
            return LegacyXml.reply("<DeleteMessageResponse>" + LegacyXml.element("NewMessageID", message.get("ObjectID")) + "</DeleteMessageResponse>");
        }));
        s.route("POST", ".*/api/Messages/CheckCanReply", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject message = find(LegacyXml.patient(user, r), "INBOX", LegacyXml.field(r.body, "ObjectID"));
            if (message == null) {
                return PortalServer.Reply.status(404, "no such message");
            }
            return LegacyXml.reply("<CheckCanReplyResponse>" + LegacyXml.element("CanReply", message.get("CanBeReplied"))
                    + "<NewMessageID>R-" + message.get("ObjectID").getAsString() + "</NewMessageID></CheckCanReplyResponse>");
        }));
        s.route("POST", ".*/api/Messages/SendReply", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            JsonObject original = find(patient, "INBOX", LegacyXml.field(r.body, "ObjectID"));
            if (original == null || !original.get("CanBeReplied").getAsBoolean()
                    || !original.getAsJsonObject("From").get("ObjectID").getAsString().equals(LegacyXml.field(r.body, "RecipientID"))) {
                return LegacyXml.reply("<SendReplyResponse><Status>0</Status></SendReplyResponse>");
            }
            JsonObject reply = send(patient, r, original.get("ObjectID").getAsString(), original.get("To"), original.get("From"));
            return LegacyXml.reply("<SendReplyResponse><Status>1</Status>" + LegacyXml.element("NewMessageID", reply.get("ObjectID")) + "</SendReplyResponse>");
        }));
        // A new message (a medical advice request) goes to a provider of the patient's care team who takes messages.
        s.route("POST", ".*/api/Messages/SendMessage", HomeRoutes.forUser(s, "messages", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            JsonElement team = s.data("care_team").getAsJsonObject().get(r.header("X-Epic-PatientIndex"));
            JsonObject provider = null;
            for (JsonElement member : team == null ? new JsonArray() : team.getAsJsonObject().getAsJsonArray("providers")) {
                JsonObject candidate = member.getAsJsonObject();
                if (candidate.get("ObjectID").getAsString().equals(LegacyXml.field(r.body, "RecipientID")) && candidate.has("CanMessage") && candidate.get("CanMessage").getAsBoolean()) {
                    provider = candidate;
                }
            }
            if (patient == null || provider == null) {
                return LegacyXml.reply("<SendMessageResponse><Status>0</Status></SendMessageResponse>");
            }
            JsonObject to = new JsonObject();
            to.add("Name", provider.get("Name"));
            to.add("ObjectID", provider.get("ObjectID"));
            JsonObject message = send(patient, r, provider.get("ObjectID").getAsString(), null, to);
            return LegacyXml.reply("<SendMessageResponse><Status>1</Status>" + LegacyXml.element("NewMessageID", message.get("ObjectID")) + "</SendMessageResponse>");
        }));
    }

    /** The request's subject and body, sent now to the person given (from the one given, if any), added to the sent folder. */
    private static JsonObject send(JsonObject patient, PortalServer.Request r, String about, JsonElement from, JsonElement to) {
        JsonArray sent = patient.getAsJsonArray("SENT");
        JsonObject message = new JsonObject();
        message.addProperty("ObjectID", "S-" + (sent.size() + 1) + "-" + about);
        message.addProperty("Subject", LegacyXml.field(r.body, "Subject"));
        message.addProperty("Body", LegacyXml.field(r.body, "Body"));
        JsonObject now = new JsonObject();
        now.addProperty("Day", 0);
        now.addProperty("Time", java.time.LocalTime.now().withSecond(0).withNano(0).toString());
        message.add("Date", now);
        if (from != null) {
            message.add("From", from);
        }
        message.add("To", to);
        message.addProperty("Read", true);
        message.addProperty("CanBeReplied", false);
        sent.add(message);
        return message;
    }

    private static JsonObject find(JsonObject patient, String folder, String id) {
        JsonElement messages = patient == null ? null : patient.get(folder);
        if (messages == null) {
            return null;
        }
        for (JsonElement message : messages.getAsJsonArray()) {
            if (message.getAsJsonObject().get("ObjectID").getAsString().equals(id)) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }
}
