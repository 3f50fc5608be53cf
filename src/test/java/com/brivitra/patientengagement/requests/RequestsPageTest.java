/*
 * Opens the requests page for one encounter, against the same fixed-reply HttpServer the
 * questionnaires page uses. The test builds its own encounter: it records an IPEEncounter, adds it
 * to ContextProvider for the signed-in patient and makes the EncounterContext from it. It then
 * checks that the WebView loaded the redirect and that the request body carried the requests mode
 * and the encounter's identifier.
 */
package com.brivitra.patientengagement.requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The bedside requests page of an encounter, from the component, opened by a login token from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestsPageTest {
    @Test
    public void requestsPageOpensForTheEncounter() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer server = TestSession.server(200, "{\"RedirectURL\":\"http://127.0.0.1/mychart/requests\",\"IsSSOPost\":false}", seen);
        try {
            PatientContext patient = TestSession.signIn(TestSession.baseUrl(server));
            // getIdentifier and getUniversalIdentifier return different values, so the parameter
            // check below can tell which one was sent. It expects 7001, the plain identifier.
            IPEEncounter stay = TestSession.record(IPEEncounter.class, new Class<?>[0], "getIdentifier", "7001", "getUniversalIdentifier", "UCI-7001");
            // The encounter is added to the provider before getContext is called, so the context
            // is built for an encounter the provider already holds for this patient.
            ContextProvider.get().updateEncounters(patient.getOrganization(), patient.getUser(), patient.getPatient(), Collections.singletonList(stay));
            EncounterContext encounter = ContextProvider.get().getContext(patient.getOrganization(), patient.getUser(), patient.getPatient(), stay);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment page = new RequestsComponentAPI().getRequestsFragment(encounter, activity, "Requests");
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            WebView webView = page.requireView().findViewById(R.id.wp_mychart_webview);
            // Nothing is loaded until the login token reply comes back, hence the wait for the
            // shadow's last loaded URL.
            TestSession.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

            assertEquals("http://127.0.0.1/mychart/requests", shadowOf(webView).getLastLoadedUrl());
            JsonObject body = JsonParser.parseString(seen.get("body")).getAsJsonObject();
            assertEquals("requests", body.get("Mode").getAsString());
            // Parameters is an array of objects with a Value field. The first holds the encounter
            // identifier, so a request built without the encounter fails here.
            assertEquals("7001", body.getAsJsonArray("Parameters").get(0).getAsJsonObject().get("Value").getAsString());
        } finally {
            server.stop(0);
        }
    }
}
