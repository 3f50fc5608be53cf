package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

/**
 * The portal stand-in's Track My Health services (legacy XML): the patient's flowsheets, a
 * flowsheet's readings and adding the readings of a time, numbers for rows of the flowsheet only
 * (Flowsheets/); the organization's Google Fit information and taking back a device's link
 * (GoogleFit/). From flowsheets.json, per user name, per patient index.
 */
final class FlowsheetRoutes {
    private FlowsheetRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", ".*/api/Flowsheets/GetFlowsheets", HomeRoutes.forUser(s, "flowsheets", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            if (patient == null) {
                return PortalServer.Reply.status(400, "no such patient");
            }
            return LegacyXml.reply("<GetFlowsheetsResponse>" + LegacyXml.element("Flowsheet", patient.get("Flowsheets"), Set.of("Readings")) + "</GetFlowsheetsResponse>");
        }));
        s.route("POST", ".*/api/Flowsheets/GetReadings", HomeRoutes.forUser(s, "flowsheets", (user, r) -> {
            JsonObject flowsheet = flowsheet(LegacyXml.patient(user, r), LegacyXml.field(r.body, "FlowsheetID"));
            if (flowsheet == null) {
                return PortalServer.Reply.status(404, "no such flowsheet");
            }
            return LegacyXml.reply("<GetReadingsResponse>" + LegacyXml.element("Reading", flowsheet.get("Readings")) + "</GetReadingsResponse>");
        }));
        s.route("POST", ".*/api/Flowsheets/AddReadings", HomeRoutes.forUser(s, "flowsheets", (user, r) -> {
            JsonObject flowsheet = flowsheet(LegacyXml.patient(user, r), LegacyXml.field(r.body, "FlowsheetID"));
            if (flowsheet == null || !flowsheet.get("IsActive").getAsBoolean()) {
                return PortalServer.Reply.status(404, "no such active flowsheet");
            }
            String date = LegacyXml.field(r.body, "Date");
            List<String> readings = LegacyXml.fields(r.body, "Reading");
            if (date.isEmpty() || readings.isEmpty()) {
                return PortalServer.Reply.status(400, "no readings");
            }
            JsonArray added = new JsonArray();
            for (String reading : readings) {
                String rowId = LegacyXml.field(reading, "RowID");
                String value = LegacyXml.field(reading, "Value");
                if (!hasRow(flowsheet, rowId) || !value.matches("-?\\d+(\\.\\d+)?")) {
                    return PortalServer.Reply.status(400, "not a reading of the flowsheet: " + rowId + " " + value);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("RowID", Integer.parseInt(rowId));
                entry.addProperty("Date", date);
                entry.addProperty("Value", value);
                entry.addProperty("IsReadOnly", false);
                added.add(entry);
            }
            JsonArray stored = flowsheet.getAsJsonArray("Readings");
            for (JsonElement entry : added) {
                JsonElement same = null;
                for (JsonElement old : stored) {
                    if (old.getAsJsonObject().get("RowID").equals(entry.getAsJsonObject().get("RowID")) && old.getAsJsonObject().get("Date").isJsonPrimitive()
                            && old.getAsJsonObject().get("Date").getAsString().equals(date)) {
                        same = old;
                    }
                }
                stored.remove(same);
                stored.add(entry);
            }
            return LegacyXml.reply("<AddReadingsResponse><Status>1</Status></AddReadingsResponse>");
        }));
        s.route("POST", ".*/api/GoogleFit/GetGoogleFitInfo", HomeRoutes.forUser(s, "flowsheets", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            return patient == null ? PortalServer.Reply.status(400, "no such patient")
                    : LegacyXml.reply("<GetGoogleFitInfoResponse>" + LegacyXml.element("GoogleFitInfo", patient.get("GoogleFit")) + "</GetGoogleFitInfoResponse>");
        }));
        s.route("POST", ".*/api/GoogleFit/DisconnectDevice", HomeRoutes.forUser(s, "flowsheets", (user, r) -> {
            JsonObject patient = LegacyXml.patient(user, r);
            JsonArray devices = patient == null ? new JsonArray() : patient.getAsJsonObject("GoogleFit").getAsJsonObject("Devices").getAsJsonArray("Device");
            String deviceId = LegacyXml.field(r.body, "DeviceID");
            for (JsonElement device : devices) {
                if (device.getAsJsonObject().get("DeviceID").getAsString().equals(deviceId)) {
                    devices.remove(device);
                    return LegacyXml.reply("<OkResponse><Status>1</Status></OkResponse>");
                }
            }
            return PortalServer.Reply.status(404, "no such device");
        }));
    }

    private static JsonObject flowsheet(JsonObject patient, String id) {
        for (JsonElement flowsheet : patient == null ? new JsonArray() : patient.getAsJsonArray("Flowsheets")) {
            if (flowsheet.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return flowsheet.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasRow(JsonObject flowsheet, String rowId) {
        for (JsonElement row : flowsheet.getAsJsonArray("Row")) {
            if (row.getAsJsonObject().get("ID").getAsString().equals(rowId)) {
                return true;
            }
        }
        return false;
    }
}
