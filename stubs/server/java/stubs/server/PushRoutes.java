package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal stand-in's push routes, from push.json (one entry per user name): a device registering
 * its push token (kept while running), the user's devices with whether each gets pushes, and the
 * details (the deep link) of a push the user was sent.
 */
final class PushRoutes {
    private PushRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", "/\\w+/api/SaveDevice", HomeRoutes.forUser(s, "push", PushRoutes::saveDevice));
        s.route("POST", "/\\w+/api/GetDevices", HomeRoutes.forUser(s, "push", PushRoutes::devices));
        s.route("POST", ".*_2019/pushnotification/pushnotificationDetails", HomeRoutes.forUser(s, "push", (user, r) -> {
            String id = r.json().get("PushNotificationID").getAsString();
            JsonObject details = user.getAsJsonObject("notifications").getAsJsonObject(id);
            JsonObject reply = new JsonObject();
            if (details != null) {
                details = details.deepCopy();
                details.addProperty("PushNotificationID", id);
                reply.add("PushNotification", details);
            }
            return PortalServer.Reply.json(reply);
        }));
    }

    /** The text of the element of the XML, or "". */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** A device with a token is kept (in place of the one of its id); without one it is not saved. */
    private static PortalServer.Reply saveDevice(JsonObject user, PortalServer.Request r) {
        boolean saved = !tag(r.body, "RegistrationID").isEmpty();
        if (saved) {
            JsonArray devices = user.getAsJsonArray("devices");
            devices.asList().removeIf(d -> d.getAsJsonObject().get("ID").getAsString().equals(tag(r.body, "ID")));
            JsonObject device = new JsonObject();
            for (String key : new String[]{"ID", "Name", "Description", "RegistrationID"}) {
                device.addProperty(key, tag(r.body, key));
            }
            device.addProperty("PushNotificationsEnabled", Boolean.parseBoolean(tag(r.body, "PushNotificationsEnabled")));
            devices.add(device);
        }
        return PortalServer.Reply.text("text/xml", "<SaveDeviceResponse><Success>" + saved + "</Success></SaveDeviceResponse>");
    }

    private static PortalServer.Reply devices(JsonObject user, PortalServer.Request r) {
        StringBuilder xml = new StringBuilder("<GetDevicesResponse>");
        for (JsonElement element : user.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            xml.append("<Device>");
            for (String key : new String[]{"ID", "Name", "Description", "PushNotificationsEnabled"}) {
                xml.append('<').append(key).append('>').append(device.get(key).getAsString()).append("</").append(key).append('>');
            }
            xml.append("</Device>");
        }
        return PortalServer.Reply.text("text/xml", xml.append("</GetDevicesResponse>").toString());
    }
}
