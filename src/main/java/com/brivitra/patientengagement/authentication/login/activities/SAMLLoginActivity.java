/*
 * Runs a SAML sign-in inside a WebView and watches each navigation to detect a finished login, an
 * error page or a logout page. createIntent puts the start URL and status bar color in the intent
 * and stores the organization in a static field. onCreate closes at once when that field is empty;
 * otherwise it sets up the WebView, and loadInitialUrl restores stored cookies before the first
 * load. The navigation client records each intermediate page and, on the mobile login page, caches
 * cookies through SamlSessionManager and sends a local broadcast with the organization id,
 * username and token. The static helpers classify a LoginMethod URL by its "saml" host and its
 * samlurl query parameter.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.dto.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.SamlError;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SAMLLoginActivity extends AppCompatActivity {

    private WebView webView;
    private View loadingView;
    /**
     * Holds scheme, host and path of each intermediate page seen in the flow. It is passed to
     * cacheSamlCookies, then each entry's cookies are cleared and the list is emptied.
     */
    private final List<String> pendingCookieUrls = new ArrayList<>(1); // Most cases we have 1 domain.
    /**
     * Static, so every instance in the process shares the value set by the last createIntent call;
     * onCreate, cookie restore, brand name and identifier lookups all read it.
     */
    private static IPEOrganization organization;

    public static Intent createIntent(final Context context, final String url, final IPEOrganization org, final int statusBarColor) {
        Intent intent = new Intent(context, SAMLLoginActivity.class);
        intent.putExtra(SAMLURL_KEY, url);
        intent.putExtra(STATUS_BAR_KEY, statusBarColor);
        // createIntent must run before the activity starts, or the activity closes at once.
        organization = org;
        return intent;
    }

    /**
     * Receivers of this local broadcast read the organization id, username and token under the
     * three extra keys below.
     */
    public static String LOGIN_REQUEST_ACTION = "SAML_LOGIN_REQUEST";
    private static final String SAMLURL_KEY = "SAMLURL_KEY";
    private static final String STATUS_BAR_KEY = "STATUS_BAR_KEY";
    public static String ORG_ID_EXTRA = "OrgId";
    public static String USERNAME_EXTRA = "Username";
    public static String TOKEN_EXTRA = "Token";

    /**
     * Checks every parameter name case-insensitively, so "SamlUrl" also matches; if several match,
     * the last value wins, and null comes back when none does.
     */
    private static String getSamlUrlParameter(final Uri uri) {
        String samlUrl = null;
        Iterator<String> parameterIterator = uri.getQueryParameterNames().iterator();
        while (parameterIterator.hasNext()) {
            String key = parameterIterator.next();
            if (key.equalsIgnoreCase("samlurl")) {
                samlUrl = uri.getQueryParameter(key);
            }
        }
        return samlUrl;
    }

    private static boolean isSamlLoginUrl(final String url) {
        final Uri uri = Uri.parse(url);
        if (isSamlHost(uri)) {
            final String samlUrl = getSamlUrlParameter(uri);
            if (StringUtils.isNullOrWhiteSpace(samlUrl)) {
                return false;
            }
            return samlUrl.toLowerCase().contains("/authentication/saml/login");
        }
        return false;
    }

    /**
     * Uses the same host and samlurl rules as the login check, but accepts any of three logout
     * paths.
     */
    private static boolean isSamlLogoutUrl(final String url) {
        final Uri uri = Uri.parse(url);
        if (isSamlHost(uri)) {

            final String samlUrl = getSamlUrlParameter(uri);
            if (StringUtils.isNullOrWhiteSpace(samlUrl)) {
                return false;
            }
            final String lowercaseUrl = samlUrl.toLowerCase();
            return lowercaseUrl.contains("/authentication/saml/logout") ||
                    lowercaseUrl.contains("/home/logout") ||
                    lowercaseUrl.contains("/logout.ashx");
        }
        return false;
    }


    /**
     * A null URI or a missing or blank host gives false; the host must equal "saml" ignoring case.
     */
    private static boolean isSamlHost(final Uri uri) {
        if (uri == null) {
            return false;
        }

        final String host = uri.getHost();

        if (StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }

        return host.toLowerCase().equalsIgnoreCase("saml");
    }

    public static boolean isSamlNavigation(LoginMethod loginMethod) {
        return isSamlLoginUrl(loginMethod.getUrl()) || isSamlLogoutUrl(loginMethod.getUrl());
    }

    /**
     * True for a login URL whose samlurl has an idp matching the session's IdP name, or for a
     * logout URL whose samlurl has none. With no stored IdP name, every SAML logout URL counts and
     * no login URL does.
     */
    public static boolean isNonSamlNavigation(LoginMethod loginMethod) {
        return (isSamlLoginUrl(loginMethod.getUrl()) && hasIdpQueryParameter(SAMLLoginActivity.getSamlUrlParameter(Uri.parse(loginMethod.getUrl())))) ||
                (isSamlLogoutUrl(loginMethod.getUrl()) && !hasIdpQueryParameter(SAMLLoginActivity.getSamlUrlParameter(Uri.parse(loginMethod.getUrl()))));
    }

    /**
     * Gives false without parsing when the session has no IdP name; otherwise it stops at the
     * first parameter named idp, in any case, whose value equals that name ignoring case.
     */
    private static boolean hasIdpQueryParameter(String url) {
        boolean hasIdpParameter = false;
        String idPName = SamlSessionManager.getIdpNameForSAMLSession();

        if (!StringUtils.isNullOrWhiteSpace(idPName)) {
            Uri uri = Uri.parse(url);
            Set<String> parameterNames = uri.getQueryParameterNames();

            Iterator<String> parameterItr = parameterNames.iterator();
            while (parameterItr.hasNext()) {
                String key = parameterItr.next();

                if ("idp".equalsIgnoreCase(key) && idPName.equalsIgnoreCase(uri.getQueryParameter(key))) {
                    hasIdpParameter = true;
                    break;
                }
            }
        }

        return hasIdpParameter;
    }

    /**
     * @return whether or not this activity is running on a Nexus 7 with Android 5.0, whose WebView
     * gets a software layer.
     */
    private boolean isAffectedLayerDevice() {
        return "flo".equals(Build.DEVICE) &&
                "razor".equals(Build.PRODUCT) &&
                "Nexus 7".equals(Build.MODEL) &&
                (Build.VERSION.SDK_INT == 21);
    }


    /**
     * Returning true stops the WebView from loading the URL; false lets it load.
     */
    private final WebViewClient navigationClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Hides the loading view that loadInitialUrl shows, after every page that finishes.
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String stringUrl) {
            // Lowercasing with a fixed locale makes the path checks case-insensitive; stringUrl
            // keeps the original case for reading query values.
            final String url = stringUrl.toLowerCase(Locale.US);
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }

            //this check is to avoid a null pointer exception.
            if (uri.getScheme() == null) {
                return false;
            }

            // Needs both a domain marked by loadInitialUrl and the bye.asp page. The mark is
            // removed so a later bye.asp is not treated as a logout again, and the stored IdP name
            // is shown, or the brand name if none, and then cleared.
            if (SamlSessionManager.domainDidTryLogin(uri.getScheme() + "://" + uri.getHost()) && url.contains("/bye.asp")) {
                SamlSessionManager.removeDomainTriedLogin(uri.getScheme() + "://" + uri.getHost());
                String idpName = SamlSessionManager.getIdpNameForSAMLSession();

                if (StringUtils.isNullOrWhiteSpace(idpName)) {
                    idpName = getBrandName();
                }

                showLogoutDialog(getResources().getString(R.string.wp_saml_logout_popup_message, idpName));
                SamlSessionManager.setIdpNameForSAMLSession(null);
                return true;
            } else if (url.contains("/authentication/saml/showmobileloginpage")) {
                String authenticationToken = null;
                String userEmail = null;
                boolean loginHandled = false;

                // No parameter is registered, so unregistered ones must be allowed or token and
                // username would be dropped; the original-case URL is parsed.
                final UrlQuerySanitizer parsedQuery = new UrlQuerySanitizer();
                parsedQuery.setAllowUnregisteredParamaters(true);
                parsedQuery.parseUrl(stringUrl);

                authenticationToken = parsedQuery.getValue("token");
                userEmail = parsedQuery.getValue("username");

                if (!StringUtils.isNullOrWhiteSpace(userEmail) && !StringUtils.isNullOrWhiteSpace(authenticationToken)) {
                    SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, pendingCookieUrls, uri.getScheme() + "://" + uri.getHost(), url.substring(0, url.indexOf("/authentication/saml/showmobileloginpage")), organization);
                    broadcastLoginSuccess(userEmail, authenticationToken);
                    loginHandled = true;
                }
                // Runs whether or not the login was handled, so every recorded domain is cleared;
                // a missing token or username returns false and lets the page load.
                for (String url1 : pendingCookieUrls) {
                    ComponentAPIProvider.getComponentAPIProvider()
                            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                            .clearCookiesInDomain(url1, true);
                }
                pendingCookieUrls.clear();
                return loginHandled;
            } else {
                // The message is non-empty only for a default.asp or error page URL that carries a
                // status or message.
                String errorMessage = resolveMessage(stringUrl, url);
                if (!StringUtils.isNullOrWhiteSpace(errorMessage)) {
                    final Uri parsedUri = Uri.parse(stringUrl);
                    // Read from the original URL because query parameter names are matched
                    // case-sensitively here.
                    String idpName = parsedUri.getQueryParameter("samlLoggedIn");

                    if (!StringUtils.isNullOrWhiteSpace(idpName)) {
                        // The base is the prefix before the error page path, or before the
                        // default.asp path when the error comes from that page.
                        int errorPathIndex = url.indexOf("/authentication/saml/showmobileerrorpage");
                        // A non-empty message means one of these two paths was matched, so the
                        // index found is not negative.
                        if (errorPathIndex < 0) {
                            errorPathIndex = url.indexOf("/default.asp");
                        }
                        SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, pendingCookieUrls, uri.getScheme() + "://" + uri.getHost(), url.substring(0, errorPathIndex), organization);
                    }
                    // Rewinds history, clears cookies and stores the IdP name before the dialog
                    // hides the WebView.
                    navigateBackAfterLogin(webView, idpName);
                    showLogoutDialog(errorMessage);
                    return true;
                } else {
                    // It's an intermediate url
                    pendingCookieUrls.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath()); //remove query parameters
                    return false;
                }
            }
        }
    };

    /**
     * default.asp is checked first, so a URL with both paths uses "msg"; the error page must have
     * a query, given by the trailing "?".
     */
    private String getErrorParameterName(String stringUrl) {
        if(stringUrl.contains("/default.asp")) {
            return "msg";
        } else if(stringUrl.contains("/authentication/saml/showmobileerrorpage?")) {
            return "message";
        } else {
            return null;
        }
    }

    /**
     * A status parameter takes priority over the message text, and a non-numeric status such as
     * status=abc falls to UNKNOWN_ERROR through the catch. The result is "" when neither page
     * matches, and it can be null when the named parameter is absent; callers test it with
     * isNullOrWhiteSpace.
     */
    private String resolveMessage(String stringUrl, String url) {
        String messageString = "";
        final String parameterName = getErrorParameterName(url);
        if (!StringUtils.isNullOrWhiteSpace(parameterName)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            // Registering the message parameter with the space-legal sanitizer keeps spaces in its
            // text.
            sanitizer.registerParameter(parameterName, UrlQuerySanitizer.getSpaceLegal());
            sanitizer.parseUrl(stringUrl);
            final String errorCode = sanitizer.getValue("status");
            if (StringUtils.isNullOrWhiteSpace(errorCode)) {
                messageString = sanitizer.getValue(parameterName);
            } else {
                SamlError errorValue;
                try {
                    errorValue = SamlError.toSamlError(Integer.parseInt(errorCode));
                } catch (Exception ex) {
                    errorValue = SamlError.UNKNOWN_ERROR;
                }
                String idpName = Uri.parse(stringUrl).getQueryParameter("samlLoggedIn");
                messageString = errorValue.getErrorMessageWithCode(this, idpName);
            }
        }
        return messageString;
    }

    /**
     * Going back by the current index returns to the first history entry, e.g. index 3 steps back
     * 3 to entry 0. The IdP name is stored only when it is not blank, so an existing name is not
     * overwritten.
     */
    private void navigateBackAfterLogin(WebView webView, String idPName) {
        for(String url : pendingCookieUrls) {
            ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                    .clearCookiesInDomain(url, true);
        }
        pendingCookieUrls.clear();
        webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
        if (!StringUtils.isNullOrWhiteSpace(idPName)) {
            SamlSessionManager.setIdpNameForSAMLSession(idPName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen restored in a new process has no organization, so it closes and the login
        // starts again from the previous screen.
        if (organization == null) {
            finish();
            return;
        }

        // The layout must provide the WebView and loading view ids read below.
        setContentView(R.layout.wp_saml_login_activity);
        webView = findViewById(R.id.wp_webview);
        loadingView = findViewById(R.id.wp_loading_view);

        // Uses the color from createIntent; the default tint is used when the intent or its extra
        // is missing.
        if (getIntent() != null && getIntent().hasExtra(STATUS_BAR_KEY)) {
            int statusBarColor = getIntent().getIntExtra(STATUS_BAR_KEY, getResources().getColor(R.color.wp_DefaultLoginStatusBarTint));
            getWindow().setStatusBarColor(statusBarColor);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.wp_DefaultLoginStatusBarTint));
        }

        // configureWebView ends with the first load, so settings and the client are in place
        // before any navigation.
        configureWebView();
    }

    private void loadInitialUrl() {
        String url = getIntent().getStringExtra(SAMLURL_KEY);
        if (!hasIdpQueryParameter(url)) {// If IdP is already sent then we should not call these methods again.
            Uri parsedUri = Uri.parse(url);
            restoreSamlCookies();
            SamlSessionManager.addDomainTriedLogin(parsedUri.getScheme() + "://" + parsedUri.getHost());
        }
        loadingView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void restoreSamlCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie in the WebView store, not only SAML ones, and flushes before the
        // restore.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        Set<String> cookiesToRestore = SamlSessionManager.getStoredCookiesForSAML(this, getOrganizationIdentifier());
        if (cookiesToRestore != null && cookiesToRestore.size() > 0) {
            final CookieManager cookieManagerForRestore = CookieManager.getInstance();
            cookieManagerForRestore.setAcceptCookie(true);
            // Load the stored cookies into the organization's SAML login domain.
            String testUrl = organization.getSamlLoginDomainToUseForCookiesToPersist();
            for (String s : cookiesToRestore) {
                cookieManagerForRestore.setCookie(testUrl, s);
            }
            cookieManagerForRestore.flush();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process get it; the
     * activity then finishes.
     */
    private void broadcastLoginSuccess(String email, String token) {
        final Intent broadcastIntent = new Intent(LOGIN_REQUEST_ACTION);
        broadcastIntent.putExtra(ORG_ID_EXTRA, getOrganizationIdentifier());
        broadcastIntent.putExtra(USERNAME_EXTRA, email);
        broadcastIntent.putExtra(TOKEN_EXTRA, token);
        LocalBroadcastManager.getInstance(SAMLLoginActivity.this).sendBroadcast(broadcastIntent);
        finish();
    }

    private void configureWebView() {

        // The software layer applies only on the device the check above matches.
        if (isAffectedLayerDevice()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings settings = webView.getSettings();
        // JavaScript is on for the sign-in pages, and no cache means each load hits the network;
        // wide viewport with overview mode fits the page to the screen, and zoom works by gesture
        // without on-screen buttons.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(navigationClient);
        loadInitialUrl();
    }

    private String getBrandName() {
        return organization.getMyChartBrandName();
    }

    /**
     * Hides the WebView so only the alert shows; the alert has no theme or title, and its OK
     * button finishes the activity.
     */
    private void showLogoutDialog(String message) {
        webView.setVisibility(View.GONE);
        final AlertUtil.AlertDialogFragment popup = AlertUtil.makeAlertFragment(this.getBaseContext(), (IPETheme) null, (String) null, message, Boolean.FALSE);
        popup.addOKButton(SAMLLoginActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                SAMLLoginActivity.this.finish();
            }
        });
        popup.show(getSupportFragmentManager(), null);
    }

    /**
     * Relies on organization being set, which onCreate's early finish ensures for any code that
     * runs after it.
     */
    private String getOrganizationIdentifier() {
        return organization.getIdentifier();
    }
}
