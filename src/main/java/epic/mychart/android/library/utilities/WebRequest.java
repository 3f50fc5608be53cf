/*
 * Each public call opens an HttpURLConnection through open. open applies the method and the
 * redirect choice, sets 15-second connect and read timeouts, and adds the headers from addHeader
 * before the per-call headers. send and load go through request, which records the status and
 * response text in the shared LoadError, while download returns the body bytes instead. Any
 * exception is caught and recorded in that LoadError with status -1.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.LoadError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One blocking HTTP request (call it off the main thread); its outcome is kept in getLoadError().
 */
public class WebRequest {
    private final String method;
    /**
     * Sent with every request from this object. A later addHeader with the same name replaces the
     * earlier value.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final LoadError loadError = new LoadError();

    public WebRequest(String method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public LoadError getLoadError() {
        return loadError;
    }

    /** Sends the body (none when null) with this request's method and the extra headers. */
    public void send(String url, String body, Map<String, String> extraHeaders) {
        try {
            // send always follows redirects.
            request(new URL(url), method, body, extraHeaders, true);
        } catch (Exception e) {
            // A failure while reading the body also lands here, so -1 with the exception is
            // recorded even after a status was received.
            loadError.set(-1, null, e);
        }
    }

    /** A GET of the URL, following redirects if asked. */
    public void load(URL url, boolean followRedirects) {
        try {
            // With followRedirects false, a 3xx response comes back as the status instead of the
            // target page.
            request(url, "GET", null, null, followRedirects);
        } catch (Exception e) {
            loadError.set(-1, null, e);
        }
    }

    /** The bytes of a GET of the URL, or null. */
    public byte[] download(String url) {
        try {
            HttpURLConnection connection = open(new URL(url), "GET", null, true);
            // getInputStream throws for a status of 400 or more, so an error response gives null
            // here instead of its body.
            try (InputStream in = connection.getInputStream()) {
                return read(in);
            } finally {
                // disconnect runs after the stream is closed, whether reading succeeded or not.
                connection.disconnect();
            }
        } catch (Exception e) {
            loadError.set(-1, null, e);
            return null;
        }
    }

    private void request(URL url, String requestMethod, String body, Map<String, String> extraHeaders, boolean followRedirects) throws Exception {
        HttpURLConnection connection = open(url, requestMethod, extraHeaders, followRedirects);
        try {
            if (body != null) {
                // setDoOutput has to be set before getOutputStream. The stream is closed before
                // getResponseCode, so the whole body is sent first.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Below 400 the body comes from getInputStream, and from 400 up it comes from
            // getErrorStream. A 404 with an HTML page records that HTML. getErrorStream can be
            // null when there is no body, which records null text.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? null : new String(read(in), StandardCharsets.UTF_8);
            loadError.set(status, text, null);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(URL url, String requestMethod, Map<String, String> extraHeaders, boolean followRedirects) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Per-object headers go first, so a per-call header with the same name overrides them.
        // addHeader("Accept", "text/xml") followed by an extra Accept of application/json sends
        // application/json.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at end of stream, and the stream is closed here.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
