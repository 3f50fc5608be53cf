/*
 * Shared test plumbing: dynamic-proxy records whose getters answer from name/value pairs, and a
 * one-patient sign-in that pushes them into ContextProvider. It also provides a loopback HTTP
 * server that replies with one fixed status and body while noting what it received, and a wait
 * that pumps the Robolectric main looper. Point signIn at baseUrl(server) so requests made through
 * the session reach that server; idleUntil lets work posted to the main looper run while a test
 * waits for a reply.
 */
package com.brivitra.patientengagement.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: a session of stand-in records in ContextProvider, a loopback server, and waiting. */
public final class TestSession {
    private TestSession() {
    }

    /** An implementation of the interfaces whose getters answer from name/value pairs. */
    @SuppressWarnings("unchecked")
    public static <T> T record(Class<T> type, Class<?>[] more, Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        // Pairs alternate name and value, so ("getIdentifier", "u1", "getToken", "tok") makes
        // getIdentifier() answer "u1" and getToken() answer "tok"; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        // Methods are matched by name alone, so overloads share one value and call arguments are
        // ignored.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, (proxy, method, args) -> {
            // Identity equality and hash make each record equal only to itself and usable as a map
            // key.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            Object value = values.get(method.getName());
            // A proxy that returns null for a primitive return type throws NullPointerException,
            // so unlisted boolean and int getters answer false and 0; getters of other primitive
            // types must be listed.
            if (value == null && method.getReturnType() == boolean.class) return false;
            if (value == null && method.getReturnType() == int.class) return 0;
            return value;
        });
    }

    /** Signs a user with one patient (index 3) in to an organization served from baseUrl. */
    public static PatientContext signIn(String baseUrl) {
        IPEOrganization org = record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1", "getWebsiteName", "SITE", "getMyChartBrandName", "MyChart",
                "getTheme", record(IPETheme.class, new Class<?>[0]));
        // getPatientIndex answers 3, and the organization lists no isFeatureAvailable, so its
        // feature checks answer false.
        IPEPatient patient = record(IPEPatient.class, new Class<?>[]{IPEPatientIndex.class}, "getIdentifier", "p1", "getPatientIndex", 3);
        IPEUser user = record(IPEUser.class, new Class<?>[0], "getIdentifier", "u1", "getWebServiceUrl", baseUrl, "getToken", "tok",
                "getLocaleString", "en-US", "getDeviceID", "dev1", "getPatient", patient);
        ContextProvider.get().updateOrganization(org);
        ContextProvider.get().updateUser(org, Collections.singletonList(user));
        ContextProvider.get().updatePatients(org, user, Collections.singletonList(patient));
        return ContextProvider.get().getContext(org, user, patient);
    }

    public static HttpServer server(int status, String body, Map<String, String> seen) throws IOException {
        // Port 0 lets the system choose a free port, which baseUrl reads back; the single "/"
        // context below handles every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            // Header names are lowercased so lookups don't depend on the server's casing, only the
            // first value of each header is kept, and each new request overwrites the entries of
            // the one before.
            exchange.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            // The request body is read fully before the reply is sent.
            seen.put("body", read(exchange.getRequestBody()));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** Runs the main looper until the condition holds, as a reply from another thread is awaited. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s without failing, so it is the caller's assertions that report a
        // condition that never held.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the other thread time to work between idles.
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted just before the condition became true, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the stream and decodes the bytes as UTF-8.
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
