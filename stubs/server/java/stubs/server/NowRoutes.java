package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The portal stand-in's MyChart Now endpoints: a patient's current encounter in the hospital with
 * its features (none for a patient who is not in), clearing a feature's badge, and the encounter's
 * problem list, from data/portal/mychartnow.json (per user name, per patient index).
 */
final class NowRoutes {
    private NowRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", ".*_2019/mychartnow/(-?\\d+)/GetNowContext", HomeRoutes.forUser(s, "mychartnow", (user, r) -> {
            JsonObject patient = patient(user, r);
            if (patient == null) {
                return PortalServer.Reply.status(400, "no such patient");
            }
            JsonObject reply = new JsonObject();
            reply.add("NowContext", patient.get("NowContext"));
            reply.add("OnboardingVideoURL", patient.get("OnboardingVideoURL"));
            return PortalServer.Reply.json(reply);
        }));
        s.route("POST", ".*_2019/mychartnow/(-?\\d+)/ClearFeatureBadge", HomeRoutes.forUser(s, "mychartnow", (user, r) -> {
            JsonObject encounter = encounter(patient(user, r), r.json());
            if (encounter != null) {
                for (JsonElement feature : encounter.getAsJsonArray("Features")) {
                    if (feature.getAsJsonObject().get("Activity").getAsString().equals(r.json().get("FeatureID").getAsString())) {
                        feature.getAsJsonObject().addProperty("BadgeCount", 0);
                        JsonObject badge = new JsonObject();
                        badge.addProperty("BadgeCount", 0);
                        return PortalServer.Reply.json(badge);
                    }
                }
            }
            return PortalServer.Reply.status(400, "no such feature");
        }));
        s.route("POST", ".*_2019/(-?\\d+)/ProblemList/GetEncounterProblems", HomeRoutes.forUser(s, "mychartnow", (user, r) -> {
            JsonObject patient = patient(user, r);
            if (encounter(patient, r.json()) == null) {
                return PortalServer.Reply.status(400, "not in this encounter");
            }
            JsonObject reply = new JsonObject();
            reply.add("HospitalProblems", patient.get("HospitalProblems"));
            reply.add("OtherProblems", patient.get("OtherProblems"));
            return PortalServer.Reply.json(reply);
        }));
    }

    private static JsonObject patient(JsonObject user, PortalServer.Request r) {
        JsonElement patient = user.get(r.groups.group(1));
        return patient == null ? null : patient.getAsJsonObject();
    }

    /**
     * The patient's current encounter, if it is the one the request names.
     */
    private static JsonObject encounter(JsonObject patient, JsonObject request) {
        JsonElement encounter = patient == null ? null : patient.get("NowContext");
        if (encounter == null || encounter.isJsonNull()
                || !encounter.getAsJsonObject().get("ContactSerialNumber").getAsString().equals(request.get("NowEncounterCSN").getAsString())) {
            return null;
        }
        return encounter.getAsJsonObject();
    }
}
