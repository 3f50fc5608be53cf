package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal stand-in's sign-in routes: the phonebook, each organization's login configuration
 * and branding, the authenticate endpoints (password, device and restricted-access tokens, SAML
 * tokens), the user's patients, two-factor codes, enrollment and opt-in, restricted-access
 * tokens, the legacy XML services (terms, devices, audit log), the web login and SAML sign-in
 * pages, and web pages opened with a one-time token. Answers come from organizations.json,
 * accounts.json and patients.json; what is posted (devices, tokens, accepted terms, contact
 * information, opt-in, audit entries) is kept in the accounts while it runs.
 */
final class LoginRoutes {
    private final PortalServer server;
    private final Map<String, JsonObject> tickets = new HashMap<>();
    private final Map<String, String[]> pageTokens = new HashMap<>();
    private final Map<String, Integer> webPatients = new HashMap<>();
    private final Map<String, Boolean> verified = new HashMap<>();
    private final Map<String, String> samlTokens = new HashMap<>();
    private final Set<String> reauthenticated = new HashSet<>();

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
        s.route("POST", "/(\\w+)/api_(?:2015/auth/twofactor/sendcode|2019/TwoFactorAuthentication/SendCode)", routes::sendCode);
        s.route("POST", "/(\\w+)/api_(2015/auth/twofactor/validatecode|2019/TwoFactorAuthentication/ValidateCode)", routes::validateCode);
        s.route("POST", "/(\\w+)/api_2019/TwoFactorAuthentication/GetInfo", routes::twoFactorInfo);
        s.route("POST", "/(\\w+)/api_2019/TwoFactorAuthentication/VerifyContactInfo", routes::verifyContactInfo);
        s.route("POST", "/(\\w+)/api_2019/TwoFactorAuthentication/UpdateOptInStatus", routes::updateOptIn);
        s.route("POST", "/(\\w+)/api_2020/auth/getRestrictedAccessToken", routes::restrictedToken);
        s.route("POST", "/(\\w+)/api_2020/-?\\d+/auth/removeRestrictedAccessTokens", routes::removeRestrictedTokens);
        s.route("POST", "/(\\w+)/api/(GetTermsConditions|AcceptTermsConditions|CompleteLogin|AddDevice|RemoveDevice|GetPatientPreferences|SaveAuditLog)", routes::legacy);
        s.route("GET", "/(\\w+)/mychart/login", r -> PortalServer.Reply.text("text/html", "<html><body><a href=\"/" + r.groups.group(1)
                + "/authentication/saml/login\">Sign in with your organization's ID</a> <a href=\"epicmychart://openlogin\">Sign in with MyChart</a></body></html>"));
        s.route("GET", "/(\\w+)/authentication/saml/login", r -> PortalServer.Reply.text("text/html",
                "<html><body><form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>"));
        s.route("POST", "/(\\w+)/authentication/saml/login", routes::samlLogin);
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
                    .append(home).append("/</BrandingUrl>");
            if (org.has("loginUrl")) {
                out.append("<LoginUrl>").append(xml(org.get("loginUrl").getAsString().replace("{base}", base(r)))).append("</LoginUrl>");
            }
            out.append("<AllowedHosts><AllowedHost>127.0.0.1</AllowedHost></AllowedHosts><Features>");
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
                .append("<IsWarningBanner>").append(banner.get("warning").getAsBoolean()).append("</IsWarningBanner></InfoBanner>");
        for (String[] section : new String[][]{{"Features", "links"}, {"LoginMethods", "methods"}}) {
            out.append('<').append(section[0]).append('>');
            for (JsonElement link : org.getAsJsonArray(section[1])) {
                out.append("<Feature>").append(localized("Name", link.getAsJsonObject().get("name").getAsString())).append("<Uri>")
                        .append(xml(link.getAsJsonObject().get("uri").getAsString().replace("{base}", base(r)))).append("</Uri></Feature>");
            }
            out.append("</").append(section[0]).append('>');
        }
        return PortalServer.Reply.text("text/xml", out.append("</LoginConfiguration>").toString());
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

    /** The account's destinations for two-factor codes: 1 (email) and 2 (text message) where it has them. */
    private static String destinations(JsonObject account) {
        List<String> destinations = new ArrayList<>();
        if (account.has("email")) {
            destinations.add("1");
        }
        if (account.has("phone")) {
            destinations.add("2");
        }
        return String.join(",", destinations);
    }

    /** Whether the secret is one the account logs in with: its password, a device or restricted-access token it was given, or a single sign-on token issued to it. */
    private boolean accepts(JsonObject account, JsonObject body) {
        if (body.has("Password")) {
            return account.get("password").getAsString().equals(body.get("Password").getAsString());
        }
        if (body.has("Token")) {
            return account.get("username").getAsString().equals(samlTokens.remove(body.get("Token").getAsString()));
        }
        String token = body.get("AuthenticationToken").getAsString();
        for (String list : new String[]{"devices", "restrictedTokens"}) {
            for (JsonElement issued : account.has(list) ? account.getAsJsonArray(list) : new JsonArray()) {
                if (issued.getAsJsonObject().get("Token").getAsString().equals(token)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Status 1 with a new ticket for a secret the account logs in with at one of its organizations,
     * else 2 (4002 for a device or single sign-on token it never issued). A password login asks for
     * two-factor codes or enrollment where the account has them on, and for terms not yet accepted.
     */
    private PortalServer.Reply authenticate(PortalServer.Request r) {
        String orgId = r.groups.group(1);
        JsonObject body = r.json();
        JsonObject account = account(body.has("Username") ? body.get("Username").getAsString() : "");
        JsonObject reply = new JsonObject();
        boolean passwordLogin = body.has("Password");
        boolean ok = account != null && accepts(account, body) && account.getAsJsonArray("orgs").toString().contains("\"" + orgId + "\"");
        if (!ok) {
            reply.addProperty("Status", passwordLogin ? 2 : 4002);
            reply.add("FeatureInformation", new JsonObject());
            return PortalServer.Reply.json(reply);
        }
        String ticket = UUID.randomUUID().toString();
        String twoFactor = passwordLogin ? account.get("twoFactor").getAsString() : "off";
        tickets.put(ticket, account);
        verified.put(ticket, twoFactor.equals("off"));
        for (String key : new String[]{"AccountID", "Name", "DisplayName", "IsPatient", "Available2019Features", "NowContextID"}) {
            reply.add(key, account.get(key));
        }
        reply.addProperty("Status", 1);
        reply.addProperty("Ticket", ticket);
        reply.addProperty("TicketTimeout", 30);
        reply.addProperty("DeviceTimeout", 15);
        reply.addProperty("AuthUsername", account.get("username").getAsString());
        reply.addProperty("Method", 1);
        reply.addProperty("HomeURL", base(r) + "/" + orgId + "/api");
        reply.addProperty("ShowTerms", account.has("showTerms") ? account.get("showTerms").getAsInt() : 0);
        reply.addProperty("TwoFactorStatus", twoFactor.equals("on") ? 1 : twoFactor.equals("enroll") ? 8 : 2);
        if (twoFactor.equals("on")) {
            reply.addProperty("TwoFactorAllowedDestinations", destinations(account));
        }
        JsonObject features = new JsonObject();
        JsonArray enabled = new JsonArray();
        if (account.getAsJsonArray("proxies").size() > 0) {
            enabled.add("PROXYACCESS");
        }
        enabled.addAll(account.getAsJsonArray("securityPoints"));
        if (account.has("availableFeatures")) {
            account.getAsJsonObject("availableFeatures").entrySet().forEach(flags -> reply.add(flags.getKey(), flags.getValue()));
        }
        features.add("EnabledFeatures", enabled);
        reply.add("FeatureInformation", features);
        return PortalServer.Reply.json(reply);
    }

    /** A device the user trusts joins the user's devices that PushRoutes lists, pushes off until it registers for them. */
    private void pushDevice(JsonObject account, JsonObject device) {
        JsonObject push = server.data("push").getAsJsonObject();
        String username = account.get("username").getAsString();
        if (!push.has(username)) {
            push.add(username, new JsonObject());
            push.getAsJsonObject(username).add("devices", new JsonArray());
        }
        JsonArray devices = push.getAsJsonObject(username).getAsJsonArray("devices");
        if (devices.asList().stream().noneMatch(d -> d.getAsJsonObject().get("ID").equals(device.get("ID")))) {
            JsonObject known = device.deepCopy();
            known.remove("Token");
            known.addProperty("PushNotificationsEnabled", false);
            devices.add(known);
        }
    }

    /** The signed-in (and, if asked for, verified) account of the request's ticket, or null. */
    private JsonObject signedIn(PortalServer.Request r) {
        return Boolean.TRUE.equals(verified.get(ticket(r))) ? tickets.get(ticket(r)) : null;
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
            features.add("EnabledFeatures", patient.remove("securityPoints"));
            patient.add("FeatureInformation", features);
            patient.addProperty("HomeURL", base(r) + "/" + r.groups.group(1) + "/api");
            patients.add(patient);
        }
        return PortalServer.Reply.json(patients);
    }

    /** The ticket of the request's "MyChart user:ticket:method" Authorization header, or "". */
    private static String ticket(PortalServer.Request r) {
        String authorization = r.header("Authorization");
        String[] parts = authorization == null || !authorization.startsWith("MyChart ") ? new String[0] : authorization.substring(8).split(":");
        return parts.length > 1 ? parts[1] : "";
    }

    /** The signed-in account of the request's ticket, verified or not. */
    private JsonObject twoFactorAccount(PortalServer.Request r) {
        return tickets.get(ticket(r));
    }

    private static JsonObject reply(String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.add(key, PortalServer.GSON.toJsonTree(value));
        return reply;
    }

    /** The code goes to the account's destination, which it remembers: 1 (delivered) when the destination is one the account has. */
    private PortalServer.Reply sendCode(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        String destination = r.json().has("Destination") ? r.json().get("Destination").getAsString() : "";
        boolean sent = account != null && !destination.isEmpty() && destinations(account).contains(destination);
        if (sent) {
            account.addProperty("codeSentTo", destination);
        }
        return PortalServer.Reply.json(reply("SendCodeStatus", sent ? 1 : 2));
    }

    /**
     * 1 (success) for the account's code once one was sent (good once), which verifies the ticket,
     * 2 (incorrect) otherwise. A right code of enrollment turns two-factor on; one given to opt in
     * or out lets the opt-in change.
     */
    private PortalServer.Reply validateCode(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        JsonObject body = r.json();
        boolean ok = account != null && account.has("codeSentTo") && account.get("twoFactorCode").getAsString().equals(body.get("Code").getAsString());
        if (ok) {
            account.remove("codeSentTo");
            verified.put(ticket(r), true);
            if (body.has("IsForReauthentication") && body.get("IsForReauthentication").getAsBoolean()) {
                reauthenticated.add(ticket(r));
            } else if (r.groups.group(2).startsWith("2019")) {
                account.addProperty("twoFactor", "on");
            }
        }
        return PortalServer.Reply.json(reply("ValidateCodeStatus", ok ? 1 : 2));
    }

    /** The account's destinations and contact information, the organization's delivery methods, and whether it may opt in or out. */
    private PortalServer.Reply twoFactorInfo(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        JsonObject org = organization(r.groups.group(1));
        JsonObject info = reply("UserDeliveryMethods", destinations(account).isEmpty() ? new String[0] : destinations(account).split(","));
        info.add("SystemDeliveryMethods", org.get("twoFactorMethods"));
        info.addProperty("CanTrustDevice", false);
        info.addProperty("IsOptedIn", account.get("twoFactor").getAsString().equals("on"));
        info.addProperty("AllowOptIn", org.getAsJsonArray("features").contains(new JsonPrimitive(23)));
        info.add("Email", account.get("email"));
        info.add("Phone", account.get("phone"));
        return PortalServer.Reply.json(info);
    }

    /**
     * Checks the password (enrollment needs none) and keeps the email address and phone number
     * given; an address without @ or a number of fewer than ten digits is refused.
     */
    private PortalServer.Reply verifyContactInfo(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        JsonObject body = r.json();
        String email = body.get("Email").getAsString();
        String phone = body.get("Phone").getAsString();
        JsonObject reply = reply("PasswordVerified", account != null && (body.get("IsForEnrollment").getAsBoolean()
                || account.get("password").getAsString().equals(body.get("Password").getAsString())));
        reply.addProperty("EmailInvalid", !email.isEmpty() && !email.contains("@"));
        reply.addProperty("PhoneInvalid", !phone.isEmpty() && phone.replaceAll("\\D", "").length() < 10);
        boolean ok = reply.get("PasswordVerified").getAsBoolean() && !reply.get("EmailInvalid").getAsBoolean() && !reply.get("PhoneInvalid").getAsBoolean();
        if (ok && !email.isEmpty()) {
            account.addProperty("email", email);
        }
        if (ok && !phone.isEmpty()) {
            account.addProperty("phone", phone);
        }
        reply.addProperty("Success", ok);
        return PortalServer.Reply.json(reply);
    }

    /** After a code given to opt in or out, two-factor turns over; otherwise (enrollment skipped) it stays off and the login goes on. */
    private PortalServer.Reply updateOptIn(PortalServer.Request r) {
        JsonObject account = twoFactorAccount(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        boolean optedIn = reauthenticated.remove(ticket(r)) && account.get("twoFactor").getAsString().equals("off");
        account.addProperty("twoFactor", optedIn ? "on" : "off");
        verified.put(ticket(r), true);
        return PortalServer.Reply.json(reply("OptInStatus", optedIn ? 1 : 2));
    }

    /** A new token that signs the user in from this device without a password, kept with the account. */
    private PortalServer.Reply restrictedToken(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        JsonObject token = r.json();
        token.addProperty("Token", UUID.randomUUID().toString());
        if (!account.has("restrictedTokens")) {
            account.add("restrictedTokens", new JsonArray());
        }
        account.getAsJsonArray("restrictedTokens").add(token);
        JsonObject reply = reply("Token", token.get("Token"));
        reply.add("UserId", account.get("AccountID"));
        return PortalServer.Reply.json(reply);
    }

    private PortalServer.Reply removeRestrictedTokens(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        JsonArray removed = r.json().getAsJsonArray("Tokens");
        boolean any = account.has("restrictedTokens") && account.getAsJsonArray("restrictedTokens").asList()
                .removeIf(token -> removed.contains(token.getAsJsonObject().get("Token")));
        return PortalServer.Reply.json(reply("Success", any));
    }

    /** The text of the first element of the name in the XML, unescaped, or "". */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&") : "";
    }

    /**
     * The legacy XML services of the signed-in user: the organization's terms (or its proxy
     * disclaimer) and their acceptance, the login's completion, this device's registration for
     * passcode login (with the account's password), a device's removal (its token and pushes
     * with it), the account's contact preferences, and audit entries.
     */
    private PortalServer.Reply legacy(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        String ok = "<OkResponse><Status>1</Status></OkResponse>";
        switch (r.groups.group(2)) {
            case "GetTermsConditions":
                String terms = organization(r.groups.group(1)).get(tag(r.body, "ForProxies").equals("true") ? "proxyDisclaimer" : "terms").getAsString();
                return PortalServer.Reply.text("text/xml", "<TermsConditions>" + xml(terms) + "</TermsConditions>");
            case "AcceptTermsConditions":
                account.addProperty("showTerms", 0);
                return PortalServer.Reply.text("text/xml", ok);
            case "AddDevice":
                boolean added = account.get("username").getAsString().equalsIgnoreCase(tag(r.body, "Username"))
                        && account.get("password").getAsString().equals(tag(r.body, "Password"));
                JsonObject device = new JsonObject();
                for (String key : new String[]{"ID", "Name", "Description"}) {
                    device.addProperty(key, tag(tag(r.body, "Device"), key));
                }
                device.addProperty("Token", UUID.randomUUID().toString());
                if (added) {
                    if (!account.has("devices")) {
                        account.add("devices", new JsonArray());
                    }
                    account.getAsJsonArray("devices").asList().removeIf(d -> d.getAsJsonObject().get("ID").equals(device.get("ID")));
                    account.getAsJsonArray("devices").add(device);
                    pushDevice(account, device);
                }
                return PortalServer.Reply.text("text/xml", "<AddDeviceResponse><Status>ADD_DEVICE_" + (added ? "SUCCEEDED" : "FAILED")
                        + "</Status><Token>" + (added ? device.get("Token").getAsString() : "") + "</Token></AddDeviceResponse>");
            case "RemoveDevice":
                String id = tag(tag(r.body, "Device"), "ID");
                JsonObject push = server.data("push").getAsJsonObject().getAsJsonObject(account.get("username").getAsString());
                boolean removed = false;
                for (JsonArray devices : new JsonArray[]{account.has("devices") ? account.getAsJsonArray("devices") : new JsonArray(),
                        push == null ? new JsonArray() : push.getAsJsonArray("devices")}) {
                    removed |= devices.asList().removeIf(d -> d.getAsJsonObject().get("ID").getAsString().equals(id));
                }
                return PortalServer.Reply.text("text/xml", "<RemoveDeviceResponse><Success>" + removed + "</Success></RemoveDeviceResponse>");
            case "GetPatientPreferences":
                StringBuilder preferences = new StringBuilder("<GetPatientPreferencesResponse>");
                if (account.has("preferences")) {
                    account.getAsJsonObject("preferences").entrySet().forEach(p -> preferences.append("<Preference Name=\"").append(xml(p.getKey()))
                            .append("\">").append(xml(p.getValue().getAsString())).append("</Preference>"));
                }
                return PortalServer.Reply.text("text/xml", preferences.append("</GetPatientPreferencesResponse>").toString());
            case "SaveAuditLog":
                if (!account.has("auditLog")) {
                    account.add("auditLog", new JsonArray());
                }
                Matcher items = Pattern.compile("<AuditLogItem>(.*?)</AuditLogItem>", Pattern.DOTALL).matcher(r.body);
                while (items.find()) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"LogType", "CommandActionType", "Description"}) {
                        item.addProperty(key, tag(items.group(1), key));
                    }
                    account.getAsJsonArray("auditLog").add(item);
                }
                return PortalServer.Reply.text("text/xml", ok);
            default:
                return PortalServer.Reply.text("text/xml", ok);
        }
    }

    /**
     * The identity provider's sign-in form, posted: for the right password of an account of the
     * organization, a one-time token for the app's token login, else the error page with its code
     * (4, invalid credential; 9, no account).
     */
    private PortalServer.Reply samlLogin(PortalServer.Request r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : r.body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String orgId = r.groups.group(1);
        JsonObject account = account(form.getOrDefault("username", ""));
        String page = base(r) + "/" + orgId + "/authentication/saml/";
        if (account == null || !account.getAsJsonArray("orgs").toString().contains("\"" + orgId + "\"")) {
            page += "showmobileerrorpage?message=" + URLEncoder.encode("No such account", StandardCharsets.UTF_8) + "&status=9";
        } else if (!account.get("password").getAsString().equals(form.get("password"))) {
            page += "showmobileerrorpage?message=" + URLEncoder.encode("Wrong password", StandardCharsets.UTF_8) + "&status=4";
        } else {
            String token = UUID.randomUUID().toString();
            samlTokens.put(token, account.get("username").getAsString());
            page += "showmobileloginpage?token=" + token + "&username=" + account.get("username").getAsString();
        }
        return PortalServer.Reply.status(302, "").header("Location", page);
    }

    /** A one-time address of the page of the mode for the patient at the path's index (without one, the user's own, or for GetMyChartUrl the web session's). */
    private PortalServer.Reply pageToken(PortalServer.Request r) {
        JsonObject account = signedIn(r);
        if (account == null) {
            return PortalServer.Reply.status(401, "not signed in");
        }
        List<String> patients = new ArrayList<>();
        if (account.get("IsPatient").getAsBoolean()) {
            patients.add(account.get("AccountID").getAsString());
        }
        account.getAsJsonArray("proxies").forEach(p -> patients.add(p.getAsString()));
        Matcher m = r.groups;
        // GetMyChartUrl names no patient: it opens the session's web session, the patient's the last token named
        int index = m.group(2) != null ? Integer.parseInt(m.group(2)) : r.path.endsWith("GetMyChartUrl") ? webPatients.getOrDefault(ticket(r), 0) : 0;
        webPatients.put(ticket(r), index);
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
