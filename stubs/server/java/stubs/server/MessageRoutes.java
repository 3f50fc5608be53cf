package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * The portal stand-in's message services (legacy XML under Messages/): a message of a folder
 * (read from then on), its attachments, moving it to the trash, whether it can be answered and
 * sending the answer, which goes to the sent folder. From messages.json: per user name, per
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
            JsonArray sent = patient.getAsJsonArray("SENT");
            JsonObject reply = new JsonObject();
            reply.addProperty("ObjectID", "S-" + (sent.size() + 1) + "-" + original.get("ObjectID").getAsString());
            reply.addProperty("Subject", LegacyXml.field(r.body, "Subject"));
            reply.addProperty("Body", LegacyXml.field(r.body, "Body"));
            JsonObject now = new JsonObject();
            now.addProperty("Day", 0);
            now.addProperty("Time", java.time.LocalTime.now().withSecond(0).withNano(0).toString());
            reply.add("Date", now);
            reply.add("From", original.get("To"));
            reply.add("To", original.get("From"));
            reply.addProperty("Read", true);
            reply.addProperty("CanBeReplied", false);
            sent.add(reply);
            return LegacyXml.reply("<SendReplyResponse><Status>1</Status>" + LegacyXml.element("NewMessageID", reply.get("ObjectID")) + "</SendReplyResponse>");
        }));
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
