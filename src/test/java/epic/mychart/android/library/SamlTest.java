/*
 * Tests SAML sign-in in the SDK under Robolectric, against the server at server.url().
 * identityProvider posts a username and password to the SAML login URL over real HTTP and returns
 * the redirect's Location without following it. Each test then passes that URL to the WebView's
 * client through shouldOverrideUrlLoading, as if the page had navigated there. The tests cover the
 * org's SAML button on its login page, a SAML screen restored in a new process, coded errors and
 * messages shown in a dialog, and how the web login page routes SAML pages, its own pages and a
 * mailto link.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;

import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** SAML sign-in at Lakeview, whose login page offers it and whose web login leads to it, against the portal stand-in's identity provider. */
@RunWith(RobolectricTestRunner.class)
public class SamlTest extends PortalSignIn {
    /**
     * Passed with the LKV org id to brandedLoginPage in both tests that open the branded login
     * page.
     */
    private static final int LKV_PRIMARY = 0xFF2E7D32;

    /** Signs in at the identity provider's page, as its form posts; the page it sends the browser on to. */
    private static String identityProvider(String samlUrl, String username, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(samlUrl).openConnection();
        // Redirects are not followed, so the Location header, which is the page the identity
        // provider sends the browser to next, can be returned. Following the redirect would lose
        // that URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Closing the stream finishes the form body; getHeaderField then waits for the response
        // and reads it.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Null when the response carries no Location header.
        return connection.getHeaderField("Location");
    }

    private static String alertText() throws InterruptedException {
        // Waits for any dialog, then reads its standard message view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void samlLoginMethodSignsInWithTheTokenOfTheIdentityProvider() throws Exception {
        // The reference is created before signing in, so it is already in place when the login
        // event arrives.
        AtomicReference<Intent> event = loginEvents();
        Activity login = brandedLoginPage("LKV", LKV_PRIMARY);
        ComponentHostActivity.click(login.getWindow().getDecorView(), "Sign in with Lakeview ID");
        // The SAML screen is built from the intent the login page started, since that intent is
        // only recorded and not launched.
        SAMLLoginActivity saml = Robolectric.buildActivity(SAMLLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView webView = saml.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_webview);
        String samlUrl = shadowOf(webView).getLastLoadedUrl();
        // The SAML screen's first load is the server's /LKV/authentication/saml/login page.
        assertEquals(server.url() + "/LKV/authentication/saml/login", samlUrl);

        // The identity provider's redirect goes to the client. A true return means the screen
        // handles it itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, identityProvider(samlUrl, "jdoe", "Sunny-Day-42")));
        idleUntil(() -> event.get() != null);

        // On success the SAML screen finishes, and the session holds the user and the LKV server.
        assertTrue(saml.isFinishing());
        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
        assertEquals("Jane Doe", SessionStore.getUser().getName());
        assertEquals("LKV", SessionStore.getServer().getOrgId());
    }

    @Test
    public void samlLoginScreenRestoredInANewProcessClosesBackToTheLoginPage() throws Exception {
        Activity login = brandedLoginPage("LKV", LKV_PRIMARY);
        ComponentHostActivity.click(login.getWindow().getDecorView(), "Sign in with Lakeview ID");
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<SAMLLoginActivity> open = Robolectric.buildActivity(SAMLLoginActivity.class, intent).setup();
        Bundle saved = new Bundle();
        // pause, saveInstanceState and stop mirror the screen going to the background, and they
        // fill saved with its state.
        open.pause().saveInstanceState(saved).stop();

        // The system ends the process while the screen is in the background; the new process has no organization handed over.
        ReflectionHelpers.setStaticField(SAMLLoginActivity.class, "organization", null);
        // Rebuilt from the same intent and saved state while organization is null, the screen must
        // finish at once rather than stay open.
        SAMLLoginActivity restored = Robolectric.buildActivity(SAMLLoginActivity.class, intent).setup(saved).get();

        assertTrue(restored.isFinishing());
    }

    @Test
    public void codedSamlErrorShowsTheTextOfItsCode() throws Exception {
        String samlUrl = server.url() + "/LKV/authentication/saml/login";
        // The screen is built straight from createIntent with phonebook entry 1, which skips the
        // login page.
        Intent intent = SAMLLoginActivity.createIntent(app, samlUrl, (IPEOrganization) phonebook().get(1), 0);
        SAMLLoginActivity saml = Robolectric.buildActivity(SAMLLoginActivity.class, intent).setup().get();
        WebView webView = saml.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_webview);

        // An unlinked user gets a coded error, and the dialog shows its text with the code
        // appended, here 9.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, identityProvider(samlUrl, "nobody", "Sunny-Day-42")));

        assertEquals("No account is linked to this login. (code 9)", alertText());
    }

    @Test
    public void homePageErrorAfterTheIdentityProviderShowsItsMessage() throws Exception {
        String samlUrl = server.url() + "/LKV/authentication/saml/login";
        Intent intent = SAMLLoginActivity.createIntent(app, samlUrl, (IPEOrganization) phonebook().get(1), 0);
        SAMLLoginActivity saml = Robolectric.buildActivity(SAMLLoginActivity.class, intent).setup().get();
        WebView webView = saml.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_webview);

        // A home-page URL with msg and samlLoggedIn parameters is handled as an error after the
        // identity provider; the dialog shows the form-decoded msg value.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                server.url() + "/LKV/default.asp?msg=Your+session+has+ended&samlLoggedIn=Lakeview+ID"));

        assertEquals("Your session has ended", alertText());
    }

    @Test
    public void webLoginRoutesTheSamlPagesToATokenLogin() throws Exception {
        AtomicReference<Intent> event = loginEvents();
        List<WebServer> servers = new ArrayList<>();
        servers.add((WebServer) phonebook().get(1));
        // The login page is given a one-entry server list built from phonebook entry 1.
        Activity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.makeIntent(app, 0, new ArrayList<>(servers))).setup().get();
        // The web view is added later, so the test waits for it before reading the URL it loaded.
        idleUntil(() -> login.findViewById(R.id.wp_LoginItem_WebView) != null);
        WebView webView = login.findViewById(R.id.wp_LoginItem_WebView);
        assertEquals(server.url() + "/LKV/mychart/login", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String samlUrl = server.url() + "/LKV/authentication/saml/login";

        // The SAML page itself loads in the web view (false); only the identity provider's
        // redirect is taken over.
        assertFalse(client.shouldOverrideUrlLoading(webView, samlUrl));
        // A wrong password comes back as code 4. The same page then accepts a second try, which
        // succeeds.
        assertTrue(client.shouldOverrideUrlLoading(webView, identityProvider(samlUrl, "jdoe", "Rainy-Day-42")));
        assertEquals("Login through your identity provider failed. (code 4)", alertText());

        assertFalse(client.shouldOverrideUrlLoading(webView, samlUrl));
        assertTrue(client.shouldOverrideUrlLoading(webView, identityProvider(samlUrl, "jdoe", "Sunny-Day-42")));
        idleUntil(() -> event.get() != null);

        assertEquals(LoginHelper.LoginEventCode.LOGIN_SUCCESS, LoginHelper.getLoginEventCode(event.get()));
        // On success the login page itself finishes.
        assertTrue(login.isFinishing());
    }

    @Test
    public void webLoginKeepsTheServersPagesAndHandsMailLinksOnAsWritten() throws Exception {
        List<WebServer> servers = new ArrayList<>();
        servers.add((WebServer) phonebook().get(1));
        Activity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.makeIntent(app, 0, new ArrayList<>(servers))).setup().get();
        idleUntil(() -> login.findViewById(R.id.wp_LoginItem_WebView) != null);
        WebView webView = login.findViewById(R.id.wp_LoginItem_WebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The server's own pages load in the web view as usual.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "/LKV/mychart/signup"));
        String mail = "mailto:Help@Lakeview.example?subject=Locked%20Out%20ID%20X7Q";
        // A mailto link is taken over and handed on in a started intent whose data string matches
        // the link exactly, with its case and percent-escapes kept.
        assertTrue(client.shouldOverrideUrlLoading(webView, mail));
        assertEquals(mail, shadowOf(login).getNextStartedActivity().getDataString());
    }
}
