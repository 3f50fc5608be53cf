package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * The portal stand-in's sign-in routes: the phonebook, each organization's login configuration
 * and branding, the authenticate endpoints, the user's patients, two-factor codes, and web pages
 * opened with a one-time token. Answers come from organizations.json, accounts.json and
 * patients.json; the tickets and page tokens it hands out are kept while it runs.
 */
final class LoginRoutes {
    private final PortalServer server;
    private final Map<String, JsonObject> tickets = new HashMap<>();
    private final Map<String, String[]> pageTokens = new HashMap<>();
    private final Map<String, Boolean> verified = new HashMap<>();

    private LoginRoutes(PortalServer server) {
        this.server = server;
    }

    static void register(PortalServer s) {
        LoginRoutes routes = new LoginRoutes(s);
        s.route("GET", "/phonebook", routes::phonebook);
        s.route("GET", "/(\\w+)/loginconfig.xml", routes::loginConfiguration);
        s.route("POST", "/(\\w+)/api/MobileAssets/LoadMobileAssets", r -> PortalServer.Reply.json(assets()));
        s.route("GET", "/(\\w+)/styles/brandingsettings.css", routes::brandingCss);
        s.route("POST", "/(\\w+)/api(?:_2015/auth/device|_2016/token)?/authenticate", routes::authenticate);
        s.route("GET", "/(\\w+)/api/patientAccesses", routes::patientAccesses);
        s.route("POST", "/(\\w+)/api_2015/auth/twofactor/sendcode", routes::sendCode);
        s.route("POST", "/(\\w+)/api_2015/auth/twofactor/validatecode", routes::validateCode);
        s.route("POST", "/(\\w+)/api_(?:2015/(\\d+)/GetMyChartLoginToken|2018/GetMyChartLoginTokenForNpp|2018/GetMyChartUrl)", routes::pageToken);
        s.route("GET", "/(\\w+)/mychart/session", routes::page);
    }

    private static String base(PortalServer.Request r) {
        return "http://" + r.header("Host");
    }

    private JsonObject organization(String orgId) {
        for (JsonElement org : server.data("organizations").getAsJsonObject().getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("OrgId").getAsString().equals(orgId)) {
                return org.getAsJsonObject();
            }
        }
        return null;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private PortalServer.Reply phonebook(PortalServer.Request r) {
        JsonObject book = server.data("organizations").getAsJsonObject();
        StringBuilder out = new StringBuilder("<Phonebook MinAndroidVersion=\"" + book.get("minAndroidVersion").getAsString() + "\">");
        for (JsonElement element : book.getAsJsonArray("organizations")) {
            JsonObject org = element.getAsJsonObject();
            String id = org.get("OrgId").getAsString();
            String home = base(r) + "/" + id;
            out.append("<WebServer>");
            for (String key : new String[]{"OrgId", "Name", "OrganizationName", "BrandName", "WebsiteName", "Country", "UsernameLabel", "PasswordLabel"}) {
                out.append('<').append(key).append('>').append(xml(org.get(key).getAsString())).append("</").append(key).append('>');
            }
            out.append("<Url>").append(home).append("/api</Url><LoginConfigUrl>").append(home).append("/loginconfig.xml</LoginConfigUrl><BrandingUrl>")
                    .append(home).append("/</BrandingUrl><AllowedHosts><AllowedHost>127.0.0.1</AllowedHost></AllowedHosts><Features>");
            for (JsonElement feature : org.getAsJsonArray("features")) {
                out.append("<Feature>").append(feature.getAsInt()).append("</Feature>");
            }
            out.append("</Features></WebServer>");
        }
        return PortalServer.Reply.text("text/xml", out.append("</Phonebook>").toString());
    }

    private static String localized(String tag, String text) {
        return "<" + tag + "><String><Language>en</Language><Value>" + xml(text) + "</Value><Default>true</Default></String></" + tag + ">";
    }

    private PortalServer.Reply loginConfiguration(PortalServer.Request r) {
        JsonObject org = organization(r.groups.group(1));
        if (org == null) {
            return PortalServer.Reply.status(404, "no such organization");
        }
        JsonObject banner = org.getAsJsonObject("banner");
        StringBuilder out = new StringBuilder("<LoginConfiguration><InfoBanner>")
                .append(localized("ShortText", banner.get("short").getAsString())).append(localized("LongText", banner.get("long").getAsString()))
                .append("<IsWarningBanner>").append(banner.get("warning").getAsBoolean()).append("</IsWarningBanner></InfoBanner><Features>");
        for (JsonElement link : org.getAsJsonArray("links")) {
            out.append("<Feature>").append(localized("Name", link.getAsJsonObject().get("name").getAsString())).append("<Uri>")
                    .append(xml(link.getAsJsonObject().get("uri").getAsString().replace("{base}", base(r)))).append("</Uri></Feature>");
        }
        return PortalServer.Reply.text("text/xml", out.append("</Features><LoginMethods></LoginMethods></LoginConfiguration>").toString());
    }

    private static JsonObject assets() {
        JsonObject assets = new JsonObject();
        assets.addProperty("brandingSettings", "styles/brandingsettings.css");
        assets.addProperty("backgroundImage", "images/background_mobile.png");
        assets.addProperty("baseImageDirectory", "images/");
        assets.addProperty("hasAcordexLicense", false);
        return assets;
    }

    private PortalServer.Reply brandingCss(PortalServer.Request r) {
        JsonObject org = organization(r.groups.group(1));
        if (org == null) {
            return PortalServer.Reply.status(404, "no such organization");
        }
        StringBuilder css = new StringBuilder("#_BrandingSettings-Colors {\n");
        for (Map.Entry<String, JsonElement> color : org.getAsJsonObject("colors").entrySet()) {
            css.append("    --").append(color.getKey()).append(": ").append(color.getValue().getAsString()).append(";\n");
        }
        return PortalServer.Reply.text("text/css", css.append("}\n").toString());
    }

    private JsonObject account(String username) {
        for (JsonElement account : server.data("accounts").getAsJsonArray()) {
            if (account.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject patient(String accountId) {
        for (JsonElement patient : server.data("patients").getAsJsonArray()) {
            if (patient.getAsJsonObject().get("AccountID").getAsString().equals(accountId)) {
                return patient.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** Status 1 with a new ticket for the right password at one of the user's organizations, else 2 (4002 for a device or single sign-on token it never issued). */
    private PortalServer.Reply authenticate(PortalServer.Request r) {
        String orgId = r.groups.group(1);
        JsonObject body = r.json();
        JsonObject account = account(body.has("Username") ? body.get("Username").getAsString() : "");
        JsonObject reply = new JsonObject();
        boolean passwordLogin = body.has("Password");
        boolean ok = passwordLogin && account != null && account.get("password").getAsString().equals(body.get("Password").getAsString())
                && account.getAsJsonArray("orgs").toString().contains("\"" + orgId + "\"");
        if (!ok) {
            reply.addProperty("Status", passwordLogin ? 2 : 4002);
            reply.add("FeatureInformation", new JsonObject());
            return PortalServer.Reply.json(reply);
        }
        String ticket = UUID.randomUUID().toString();
        String destinations = account.get("twoFactorDestinations").getAsString();
        tickets.put(ticket, account);
        verified.put(ticket, destinations.isEmpty());
        for (String key : new String[]{"AccountID", "Name", "DisplayName", "IsPatient"}) {
            reply.add(key, account.get(key));
        }
        reply.addProperty("Status", 1);
        reply.addProperty("Ticket", ticket);
        reply.addProperty("TicketTimeout", 30);
        reply.addProperty("DeviceTimeout", 15);
        reply.addProperty("AuthUsername", account.get("username").getAsString());
        reply.addProperty("Method", 1);
        reply.addProperty("HomeURL", base(r) + "/" + orgId + "/api");
        reply.addProperty("ShowTerms", 0);
        reply.addProperty("TwoFactorStatus", destinations.isEmpty() ? 2 : 1);
        if (!destinations.isEmpty()) {
            reply.addProperty("TwoFactorAllowedDestinations", destinations);
        }
        JsonObject features = new JsonObject();
        JsonArray enabled = new JsonArray();
        if (account.getAsJsonArray("proxies").size() > 0) {
            enabled.add("PROXYACCESS");
        }
        if (account.has("codes")) {
            enabled.addAll(account.getAsJsonArray("codes"));
        }
        if (account.has("availableFeatures")) {
            account.getAsJsonObject("availableFeatures").entrySet().forEach(flags -> reply.add(flags.getKey(), flags.getValue()));
        }
        features.add("EnabledFeatures", enabled);
        reply.add("FeatureInformation", features);
        return PortalServer.Reply.json(reply);
    }

    /** The signed-in (and, if asked for, verified) account of the request's ticket, or null. */
    private JsonObject signedIn(PortalServer.Request r) {
        String authorization = r.header("Authorization");
        if (authorization == null || !authorization.startsWith("MyChart ")) {
            return null;
        }
        String[] parts = authorization.substring(8).split(":");
        String ticket = parts.length > 1 ? parts[1] : "";
        return Boolean.TRUE.equals(verified.get(ticket)) ? tickets.get(ticket) : null;
    }

    private PortalServer.Reply patientAccesses(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        JsonArray patients = new JsonArray();
        for (JsonElement proxy : account.getAsJsonArray("proxies")) {
            JsonObject patient = patient(proxy.getAsString());
            JsonObject features = new JsonObject();
            features.add("EnabledFeatures", new JsonArray());
            patient.add("FeatureInformation", features);
            patient.addProperty("HomeURL", base(r) + "/" + r.groups.group(1) + "/api");
            patients.add(patient);
        }
        return PortalServer.Reply.json(patients);
    }

    private JsonObject twoFactorAccount(PortalServer.Request r) {
        String authorization = r.header("Authorization");
        String[] parts = authorization == null ? new String[0] : authorization.substring(8).split(":");
        return parts.length > 1 ? tickets.get(parts[1]) : null;
    }

    /** The code goes to the account's destination: 1 (delivered) when the destination is one the account has. */
    private PortalServer.Reply sendCode(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        JsonObject reply = new JsonObject();
        String destination = r.json().has("Destination") ? r.json().get("Destination").getAsString() : "";
        reply.addProperty("SendCodeStatus", account != null && !destination.isEmpty()
                && account.get("twoFactorDestinations").getAsString().contains(destination) ? 1 : 2);
        return PortalServer.Reply.json(reply);
    }

    /** 1 (success) for the account's code, which verifies the ticket; 2 (incorrect) otherwise. */
    private PortalServer.Reply validateCode(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        boolean ok = account != null && account.has("twoFactorCode") && account.get("twoFactorCode").getAsString().equals(r.json().get("Code").getAsString());
        if (ok) {
            verified.put(r.header("Authorization").substring(8).split(":")[1], true);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ValidateCodeStatus", ok ? 1 : 2);
        return PortalServer.Reply.json(reply);
    }

    /** A one-time address of the page of the mode for the patient at the path's index (the user's own without one). */
    private PortalServer.Reply pageToken(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        List<String> patients = new java.util.ArrayList<>();
        if (account.get("IsPatient").getAsBoolean()) {
            patients.add(account.get("AccountID").getAsString());
        }
        account.getAsJsonArray("proxies").forEach(p -> patients.add(p.getAsString()));
        Matcher m = r.groups;
        int index = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        if (index < 0 || index >= patients.size()) {
            return PortalServer.Reply.status(400, "no such patient");
        }
        String token = UUID.randomUUID().toString();
        pageTokens.put(token, new String[]{account.get("AccountID").getAsString(), patients.get(index), r.json().get("Mode").getAsString()});
        JsonObject reply = new JsonObject();
        reply.addProperty("RedirectURL", base(r) + "/" + m.group(1) + "/mychart/session?token=" + token);
        reply.addProperty("IsSSOPost", false);
        JsonArray hosts = new JsonArray();
        hosts.add("127.0.0.1");
        reply.add("AllowedHosts", hosts);
        return PortalServer.Reply.json(reply);
    }

    /** The page a token opens, once: the user, the patient and the mode. */
    private PortalServer.Reply page(PortalServer.Request r) {
        String[] session = pageTokens.remove(r.query.getOrDefault("token", ""));
        if (session == null) {
            return PortalServer.Reply.status(403, "This link has expired.");
        }
        String html = "<html><body><h1>" + session[2] + "</h1><p>Signed in as " + patient(session[0]).get("Name").getAsString()
                + ", viewing the record of " + patient(session[1]).get("Name").getAsString() + ".</p></body></html>";
        return PortalServer.Reply.text("text/html", html);
    }
}
