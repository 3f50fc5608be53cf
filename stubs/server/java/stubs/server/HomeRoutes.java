package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The portal stand-in's home page endpoints: the feed and menus of the signed-in user and the
 * people they are proxy for, answers to appointment offers, and the explore-more audits, from
 * data/portal/homepage.json (one entry per user name).
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(PortalServer s) {
        s.route("POST", ".*_2019/homepage/(getmixeditemfeed|getfeedforuser)", forUser(s, "homepage", (user, r) -> reply("Subjects", user.get("Subjects"))));
        s.route("POST", ".*_2019/homepage/getfeeditems", forUser(s, "homepage", (user, r) -> {
            JsonObject subject = subject(user, r.json().get("AccountID").getAsString());
            return subject == null ? PortalServer.Reply.status(400, "no such account") : reply("FeedItems", subject.get("FeedItems"));
        }));
        s.route("POST", ".*_2019/homepage/getmenus", forUser(s, "homepage", (user, r) -> reply("Menus", user.get("Menus"))));
        s.route("POST", ".*_2019/homepage/-?\\d+/getfastpassstatus", forUser(s, "homepage", (user, r) -> answerOffer(user, r.json())));
        s.route("POST", ".*_2019/homepage/-?\\d+/AuditExploreMore(Action|View)", forUser(s, "homepage", (user, r) -> {
            JsonObject audit = r.json().getAsJsonObject("Request");
            audit.addProperty("Kind", r.groups.group(1));
            user.getAsJsonArray("Audits").add(audit);
            return PortalServer.Reply.json(new JsonObject());
        }));
    }

    /** Answers a request for the user of a data file. */
    interface UserHandler {
        PortalServer.Reply handle(JsonObject user, PortalServer.Request request) throws Exception;
    }

    /**
     * Hands the handler the entry of the data file for the user the request's session token names
     * ("user:ticket:method"); a token naming no user there is refused.
     */
    static PortalServer.Handler forUser(PortalServer s, String file, UserHandler handler) {
        return r -> {
            String authorization = r.header("Authorization");
            String token = authorization == null ? "" : authorization.replaceFirst("^MyChart ", "");
            JsonElement user = s.data(file).getAsJsonObject().get(token.split(":")[0]);
            return user == null ? PortalServer.Reply.status(401, "not signed in") : handler.handle(user.getAsJsonObject(), r);
        };
    }

    static PortalServer.Reply reply(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return PortalServer.Reply.json(reply);
    }

    private static JsonObject subject(JsonObject user, String accountId) {
        for (JsonElement subject : user.getAsJsonArray("Subjects")) {
            if (subject.getAsJsonObject().get("AccountID").getAsString().equalsIgnoreCase(accountId)) {
                return subject.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Accepting an offer makes it the upcoming visit in place of the one it replaces; declining
     * takes it out of the feed. An offer no longer in the feed can't be answered.
     */
    private static PortalServer.Reply answerOffer(JsonObject user, JsonObject request) {
        String csn = request.get("AppointmentCSN").getAsString();
        int requestType = request.get("RequestType").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("AppointmentCSN", csn);
        answer.addProperty("RequestType", requestType);
        answer.addProperty("ResponseStatus", 0);
        answer.addProperty("StatusDisplayText", "This offer is no longer available.");
        for (JsonElement subject : user.getAsJsonArray("Subjects")) {
            JsonArray items = subject.getAsJsonObject().getAsJsonArray("FeedItems");
            JsonObject offer = find(items, "FastPass", csn);
            if (offer != null) {
                items.remove(offer);
                if (requestType == 1) {
                    JsonElement replaced = offer.get("ExistingAppointmentCSN");
                    items.remove(find(items, "UpcomingVisit", replaced == null ? "" : replaced.getAsString()));
                    offer.addProperty("ItemType", "UpcomingVisit");
                    offer.remove("PrimaryAction");
                    offer.remove("SecondaryAction");
                    items.add(offer);
                }
                answer.addProperty("ResponseStatus", 1);
                answer.addProperty("StatusDisplayText", requestType == 1 ? "Your appointment was moved to the earlier time." : "You declined the earlier time.");
            }
        }
        return PortalServer.Reply.json(answer);
    }

    private static JsonObject find(JsonArray items, String itemType, String csn) {
        for (JsonElement item : items) {
            JsonObject card = item.getAsJsonObject();
            if (card.has("ItemType") && card.get("ItemType").getAsString().equals(itemType) && card.get("AppointmentCSN").getAsString().equals(csn)) {
                return card;
            }
        }
        return null;
    }
}
