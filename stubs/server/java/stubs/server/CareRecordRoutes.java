package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.function.BiFunction;

/**
 * Stand-in routes of the portal's care record: the care team and its hidden providers, the
 * treatment team of an encounter and its bios, education titles and what the patient records of
 * them, test results a page at a time, an encounter's medications and share codes. Each answers
 * for the patient in the path (the patient index), from the data files care_team, education,
 * test_results, medications and share_everywhere, and keeps what is posted.
 */
final class CareRecordRoutes {
    private static final int RESULTS_PAGE = 3;
    private static final long SHARE_CODE_MINUTES = 10;
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CareRecordRoutes() {
    }

    static void register(PortalServer s) {
        post(s, "_2016/(?<patient>\\d+)/ClinicalInfo/GetProviders", "care_team", (patient, body) -> {
            JsonArray providers = new JsonArray();
            for (JsonElement provider : patient.getAsJsonArray("providers")) {
                if (flag(body, "showExternal") || !flag(provider.getAsJsonObject().getAsJsonArray("orgInfo").get(0).getAsJsonObject(), "IsExternal")) {
                    providers.add(provider);
                }
            }
            return reply("Providers", providers);
        });
        post(s, "_20(18|19)/(?<patient>\\d+)/ClinicalInfo/GetEncounterSpecificProviders", "care_team", (patient, body) -> {
            JsonArray team = new JsonArray();
            for (JsonElement member : encounter(patient, body).getAsJsonArray("team")) {
                if (flag(body, "ShouldGetRTLSProviders") || !flag(member.getAsJsonObject(), "WasAddedViaRTLS")) {
                    team.add(member);
                }
            }
            return reply("Providers", team);
        });
        post(s, "_20(18|19)/(?<patient>\\d+)/ClinicalInfo/GetEncounterSpecificProviderBioDetails", "care_team",
                (patient, body) -> reply("Provider", find(encounter(patient, body).getAsJsonArray("team"), "ObjectID", text(body, "ProviderID"))));
        post(s, "_2020/(?<patient>\\d+)/ClinicalInfo/UpdateProviderCareTeamStatus", "care_team", (patient, body) -> {
            find(patient.getAsJsonArray("providers"), "ObjectID", text(body, "ProviderID")).addProperty("CareTeamStatus", text(body, "ProviderCareTeamStatus"));
            JsonObject result = new JsonObject();
            result.addProperty("Success", true);
            return PortalServer.Reply.json(result);
        });

        // One path gives the titles, or a title's topics and pages when a TitleId is sent
        post(s, "_2018/(?<patient>\\d+)/Education/GetEducationTitles", "education", (patient, body) -> {
            if (!text(body, "TitleId").isEmpty()) {
                return reply("PatientEducationList", find(patient.getAsJsonArray("titles"), "ElementId", text(body, "TitleId")));
            }
            JsonArray titles = new JsonArray();
            for (JsonElement title : patient.getAsJsonArray("titles")) {
                if (text(body, "NowEncounterCSN").isEmpty() || text(body, "NowEncounterCSN").equals(text(title.getAsJsonObject(), "EncounterCSN"))) {
                    titles.add(title);
                }
            }
            return reply("PatientEducationList", reply("ChildEducationElements", titles));
        });
        post(s, "_2018/(?<patient>\\d+)/Education/UpdateEducationStatus", "education", (patient, body) -> {
            for (JsonElement status : body.getAsJsonArray("Statuses")) {
                recordStatus(patient, text(status.getAsJsonObject(), "TitleKey"), text(status.getAsJsonObject(), "Status"));
            }
            return new JsonObject();
        });

        // A page begins where the lab map sent back says; the reply's lab map points past it
        post(s, "_2017/(?<patient>\\d+)/TestResults/List", "test_results", (patient, body) -> {
            JsonArray results = new JsonArray();
            for (JsonElement result : patient.getAsJsonArray("results")) {
                JsonObject item = result.getAsJsonObject();
                if ((text(body, "NowEncounterCSN").isEmpty() || text(body, "NowEncounterCSN").equals(text(item, "EncounterCSN")))
                        && (flag(body, "showExternal") || !flag(item.getAsJsonObject("Organization"), "IsExternal"))) {
                    results.add(item);
                }
            }
            JsonArray maps = body.has("nextLabMaps") ? body.getAsJsonArray("nextLabMaps") : new JsonArray();
            int start = maps.size() > 0 ? maps.get(0).getAsJsonObject().get("Start").getAsInt() : 0;
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(start + RESULTS_PAGE, results.size()); i++) {
                page.add(results.get(i));
            }
            JsonArray next = new JsonArray();
            if (start + RESULTS_PAGE < results.size()) {
                JsonObject map = new JsonObject();
                map.addProperty("OrganizationID", "");
                map.addProperty("Start", start + RESULTS_PAGE);
                next.add(map);
            }
            JsonObject reply = reply("TestList", page);
            reply.add("nextLabMap", next);
            return PortalServer.Reply.json(reply);
        });

        post(s, "_2019/(?<patient>\\d+)/Medications/GetEncounterSpecificMedications", "medications",
                (patient, body) -> PortalServer.Reply.json(encounter(patient, body)));

        post(s, "_2017/(?<patient>\\d+)/ShareEverywhere/GetShareToken", "share_everywhere", (patient, body) -> {
            if (text(body, "AccessorName").trim().isEmpty()) {
                return PortalServer.Reply.status(400, "AccessorName is required");
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
            }
            JsonObject share = new JsonObject();
            share.addProperty("AccessorName", text(body, "AccessorName"));
            share.addProperty("ShareEverywhereToken", code.toString());
            share.addProperty("Expiration", "/Date(" + (System.currentTimeMillis() + SHARE_CODE_MINUTES * 60000) + ")/");
            patient.getAsJsonArray("shares").add(share);
            return PortalServer.Reply.json(share);
        });
    }

    /**
     * A POST route answered for the patient in its path, from the named data file, for a request
     * that carries a MyChart session token.
     */
    private static void post(PortalServer s, String path, String file, BiFunction<JsonObject, JsonObject, Object> answer) {
        s.route("POST", ".*" + path, r -> {
            String authorization = r.header("Authorization");
            if (authorization == null || !authorization.startsWith("MyChart ")) {
                return PortalServer.Reply.status(401, "no session");
            }
            JsonObject patient = s.data(file).getAsJsonObject().getAsJsonObject(r.groups.group("patient"));
            if (patient == null) {
                return PortalServer.Reply.status(404, "no such patient");
            }
            try {
                Object reply = answer.apply(patient, r.json());
                return reply instanceof PortalServer.Reply ? (PortalServer.Reply) reply : PortalServer.Reply.json(reply);
            } catch (IllegalArgumentException e) {
                return PortalServer.Reply.status(404, e.getMessage());
            }
        });
    }

    /**
     * Appends the status to the element with that key, and marks its title complete when every
     * page of it is done (status "2").
     */
    private static void recordStatus(JsonObject patient, String elementKey, String status) {
        JsonObject title = find(patient.getAsJsonArray("titles"), "ElementKey", elementKey.split("\\^")[0]);
        JsonObject element = findElement(title, elementKey);
        if (element == null) {
            throw new IllegalArgumentException("no element " + elementKey);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("Status", status);
        entry.addProperty("EnteredAt", "/Date(" + System.currentTimeMillis() + ")/");
        element.getAsJsonArray("StatusList").add(entry);
        boolean complete = allPagesDone(title);
        title.addProperty("IsTitleComplete", complete);
        if (complete) {
            title.addProperty("TitleCompletedAt", "/Date(" + System.currentTimeMillis() + ")/");
        } else {
            title.remove("TitleCompletedAt");
        }
    }

    private static JsonObject findElement(JsonObject element, String elementKey) {
        if (elementKey.equals(text(element, "ElementKey"))) {
            return element;
        }
        JsonArray children = element.getAsJsonArray("ChildEducationElements");
        for (int i = 0; children != null && i < children.size(); i++) {
            JsonObject found = findElement(children.get(i).getAsJsonObject(), elementKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean allPagesDone(JsonObject element) {
        JsonArray children = element.getAsJsonArray("ChildEducationElements");
        if (children == null) {
            JsonArray statuses = element.getAsJsonArray("StatusList");
            return statuses != null && statuses.size() > 0 && "2".equals(text(statuses.get(statuses.size() - 1).getAsJsonObject(), "Status"));
        }
        for (JsonElement child : children) {
            if (!allPagesDone(child.getAsJsonObject())) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject encounter(JsonObject patient, JsonObject body) {
        JsonObject encounter = patient.getAsJsonObject("encounters").getAsJsonObject(text(body, "NowEncounterCSN"));
        if (encounter == null) {
            throw new IllegalArgumentException("no encounter " + text(body, "NowEncounterCSN"));
        }
        return encounter;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (value.equals(text(item.getAsJsonObject(), key))) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no " + key + " " + value);
    }

    private static JsonObject reply(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }
}
