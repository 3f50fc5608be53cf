/*
 * Opens WebOnMyWayActivity from its link, then reads the URL the WebView was asked to load and
 * downloads that page directly, because Robolectric's WebView does not fetch or render content. It
 * finds the destination link by its visible department text and passes the link to the activity's
 * WebViewClient, expecting a geo ACTION_VIEW intent with the address URL-encoded.
 */
package epic.mychart.android.library.onmyway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.TestSession;

import epic.mychart.android.library.R;
import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.api.shared.WPAPIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.PortalServer;

/** On My Way from its link: the page of the patient's visits' departments, and a destination link handed to directions. */
@RunWith(RobolectricTestRunner.class)
public class OnMyWayTest {
    private PortalServer server;

    @Before
    public void signIn() throws Exception {
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    @Test
    public void thePageListsTheVisitsDepartmentsAndADestinationOpensDirections() throws Exception {
        Activity activity = Robolectric.buildActivity(WebOnMyWayActivity.class, WPAPIActivity.makeIntentForActivity("epichttp://onmyway", RuntimeEnvironment.getApplication())).setup().get();
        WebView web = activity.findViewById(R.id.wp_javascript_webview);
        // The WebView's URL is only set once the activity has asked for the page, which may happen
        // after setup.
        TestSession.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        URL pageUrl = new URL(shadowOf(web).getLastLoadedUrl());
        String page;
        try (InputStream in = pageUrl.openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose text is the department name.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">Brightvale Family Medicine<").matcher(page);
        assertTrue(page, link.find());

        // new URL(pageUrl, href) resolves a relative href against the page. A true return means
        // the client handled the link itself rather than loading it in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(pageUrl, link.group(1)).toString()));
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The address is percent-encoded in the query: a space becomes %20 and the comma becomes
        // %2C.
        assertEquals("geo:0,0?q=12%20Harbor%20Road%2C%20Brightvale", directions.getDataString());
    }
}
