package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the patient-portal server, which can't be had here: a small HTTP server on
 * loopback that answers the requests the SDK makes, from the data files in stubs/server/data/portal,
 * keeping what is posted. Each area's routes are in a class of their own, registered below.
 * Run: PortalServer [port] (0 or none picks a free port); tests call start(0).
 */
public final class PortalServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    /** The app stand-in's root, which links to its pages name; set by whoever starts both. */
    public volatile String appUrl = "";

    private PortalServer(int port, Path dataDir) throws IOException {
        if (Files.isDirectory(dataDir)) {
            try (var files = Files.list(dataDir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(".json")) {
                        data.put(name.substring(0, name.length() - 5), JsonParser.parseString(Files.readString(file)));
                    }
                }
            }
        }
        // Listens only on the loopback address and serves plain HTTP without TLS, unlike the
        // public patient portal, which is reached over HTTPS from any network.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        // the routes of each area
        CareRecordRoutes.register(this);
        ScheduleRoutes.register(this);
        ToDoRoutes.register(this);
        LoginRoutes.register(this);
        HomeRoutes.register(this);
        NowRoutes.register(this);
        PushRoutes.register(this);
        ArrivalRoutes.register(this);
        LinkRoutes.register(this);
        MessageRoutes.register(this);
        AppointmentRoutes.register(this);
        FlowsheetRoutes.register(this);
        DocumentRoutes.register(this);
    }

    public static PortalServer start(int port) throws IOException {
        PortalServer server = new PortalServer(port, dataDir("portal"));
        server.http.start();
        return server;
    }

    /** The server's root, e.g. http://127.0.0.1:8081 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A data file's content by its name (without .json); changes to it are kept while running. */
    public JsonElement data(String name) {
        return data.get(name);
    }

    /** Routes a method and a path pattern (a regular expression; its groups reach the handler). */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    static Path dataDir(String name) {
        Path dir = Paths.get("stubs", "server", "data", name);
        return Files.isDirectory(dir) ? dir : Paths.get(System.getProperty("stubs.dir", "."), "stubs", "server", "data", name);
    }

    /**
     * Being synchronized, this answers one request at a time, so handlers can change the shared
     * data maps without further locking; the public portal answers many requests at once.
     */
    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = Reply.status(404, "no route");
        String path = exchange.getRequestURI().getPath();
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                try {
                    reply = ((Handler) route[2]).handle(new Request(exchange, matcher));
                } catch (Exception e) {
                    reply = Reply.status(500, String.valueOf(e));
                }
                break;
            }
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    /** A request: its path groups, query, headers and body. */
    public static final class Request {
        public final String path;
        public final Matcher groups;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, Matcher groups) throws IOException {
            this.path = exchange.getRequestURI().getPath();
            this.groups = groups;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        /** The JSON body, or an empty object. */
        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A reply: status, content type, body and extra headers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("portal stand-in at " + server.url());
    }
}
