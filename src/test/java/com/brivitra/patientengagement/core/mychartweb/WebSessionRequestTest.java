/*
 * Sends the login-token request from WebSessionWebServiceAPIHelper through a TestSession signed in
 * against a loopback server, and checks both ends of the exchange. On the server side it checks
 * the path, the headers and the single JSON body; on the client side it checks what reached the
 * listeners. A 200 reply's JSON arrives as a GetLoginTokenResponse at the complete listener, while
 * a 500 reply reaches only the error listener. Each test stops its server in finally, so the port
 * is released even when an assertion fails.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A login-token request, built by the generated web-session API, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebSessionRequestTest {
    @Test
    public void requestCarriesUrlHeadersAndOneJsonBodyAndItsReplyReachesTheListener() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer server = TestSession.server(200, "{\"RedirectURL\":\"http://127.0.0.1/page\",\"IsSSOPost\":false}", seen);
        try {
            PatientContext patient = TestSession.signIn(TestSession.baseUrl(server));
            // The same patient context fills both patient arguments; the mode is "messages" and
            // the one given parameter is id=7.
            MyChartWebArgs args = new MyChartWebArgs(patient, patient, "messages", new ArrayList<>(Collections.singletonList(new Parameter("id", "7"))));
            AtomicReference<GetLoginTokenResponse> reply = new AtomicReference<>();
            // run() returns before any reply arrives, and the listener stores it later, so the
            // test must wait.
            WebSessionWebServiceAPIHelper.getLoginToken(args).setCompleteListener(reply::set).run();
            // Pumping the main looper lets the reply reach the listener.
            TestSession.idleUntil(() -> reply.get() != null);

            assertEquals("http://127.0.0.1/page", reply.get().getRedirectURL());
            // The request goes to a sibling of baseUrl's "/api" path with "_2015" added; the 3 in
            // it is the same number TestSession.signIn gives as the patient index.
            assertEquals("/api_2015/3/GetMyChartLoginToken", seen.get("path"));
            // A fixed scheme word followed by the user record's token "tok".
            assertEquals("MyChart tok", seen.get("authorization"));
            // Locale and device ID come from the user record, and the website name from the
            // organization.
            assertEquals("en-US", seen.get("x-epic-locale"));
            assertEquals("dev1", seen.get("x-epic-deviceid"));
            assertEquals("SITE", seen.get("x-epic-websitename"));
            assertEquals("application/json", seen.get("content-type"));
            // The server stored the body as text, so it is parsed here to check single fields.
            JsonObject body = JsonParser.parseString(seen.get("body")).getAsJsonObject();
            assertEquals("messages", body.get("Mode").getAsString());
            assertEquals("2", body.get("Access").getAsString());
            assertEquals("SITE", body.get("WebsiteName").getAsString());
            assertEquals(false, body.get("IsExternal").getAsBoolean());
            // The given parameter is first, and the request adds two more, which makes the array 3
            // long.
            assertEquals("7", body.getAsJsonArray("Parameters").get(0).getAsJsonObject().get("Value").getAsString());
            assertEquals(3, body.getAsJsonArray("Parameters").size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failingStatusReachesTheErrorListener() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer server = TestSession.server(500, "{}", seen);
        try {
            PatientContext patient = TestSession.signIn(TestSession.baseUrl(server));
            AtomicReference<WebServiceFailedException> error = new AtomicReference<>();
            AtomicReference<Object> reply = new AtomicReference<>();
            // A null parameter list is accepted for this request.
            WebSessionWebServiceAPIHelper.getLoginToken(new MyChartWebArgs(patient, patient, "messages", null))
                    .setCompleteListener(reply::set).setErrorListener(error::set).run();
            TestSession.idleUntil(() -> error.get() != null);

            // A 500 status is reported with the WebServerError type.
            assertEquals(WebServiceExceptionType.WebServerError, error.get().getType());
            assertNull(reply.get());
            // The request did reach the server, so the failure comes from the status and not from
            // the connection.
            assertTrue(seen.containsKey("path"));
        } finally {
            server.stop(0);
        }
    }
}
