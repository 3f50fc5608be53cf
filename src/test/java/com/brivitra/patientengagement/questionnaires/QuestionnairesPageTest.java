/*
 * Opens the questionnaires page through its component against a small HttpServer from TestSession.
 * The server answers with one fixed JSON reply and records what it received into a map. The
 * WebView is expected to load the reply's RedirectURL, and the recorded body shows which mode the
 * app asked for.
 */
package com.brivitra.patientengagement.questionnaires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The patient's questionnaires page, from the component, opened by a login token from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesPageTest {
    @Test
    public void questionnairesPageOpens() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // seen is filled as requests arrive, and its body entry is read only after the page has
        // loaded.
        HttpServer server = TestSession.server(200, "{\"RedirectURL\":\"http://127.0.0.1/mychart/questionnaires\",\"IsSSOPost\":false}", seen);
        try {
            PatientContext patient = TestSession.signIn(TestSession.baseUrl(server));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment page = new QuestionnairesComponentAPI().getPatientQuestionnairesFragment(patient, activity);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            WebView webView = page.requireView().findViewById(R.id.wp_mychart_webview);
            // The WebView loads only after the token reply returns, so the test waits for a loaded
            // URL instead of checking straight after commitNow.
            TestSession.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

            assertEquals("http://127.0.0.1/mychart/questionnaires", shadowOf(webView).getLastLoadedUrl());
            assertEquals("Questionnaires", JsonParser.parseString(seen.get("body")).getAsJsonObject().get("Mode").getAsString());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the finally
            // block runs it even when an assertion fails.
            server.stop(0);
        }
    }
}
