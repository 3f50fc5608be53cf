package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A singleton that keeps track of the cookies/session information for a SAML session
 */
public class SamlSessionManager {

    private static final String SAML_SHARED_PREFS = "SAMLSession";
    public static final String SAML_LOGIN_PERSISTED_COOKIES_KEY = "PERSISTEDCOOKIESKEY";

    private static final Set<String> domainTriedLogin = new HashSet<>();
    private final Map<String,String> _domainCookies = new HashMap<>();
    private boolean _isCurrentlyLoggingOut = false;
    private String _logoutDomain;
    private WeakReference<LogoutListener> _listener;
    private WebView _webViewReference;
    private String _idpName;
    private static String cachedIdpName;
    private static String _externalJumpLogoutUrl = null;
    private static SamlSessionManager _instance;

    private static final String DEFAULT_PAGE = "default.asp";
    private static final String ACTION_KEY_IN_URL = "action";
    private static final String ACTION_LOGOUT_VALUE = "logout";
    private static final String SAML_LOGOUT_PATH = "/Authentication/SAML/Logout";
    private static final String HOME_LOGOUT_PATH = "/Home/Logout";


    private SamlSessionManager() {}

    /**
     * Keeps track of whether or not a given domain has tried to login to EGO previously by sending a user through a SAML flow
     * If a domain has previously tried logging in, and is returning back for SAML, we want to go down the SAML flow just as if we hadn't already gotten through it
     * @param domain Domain to log a previous EGO login against
     */
    public static void addDomainTriedLogin(@NonNull String domain) {
        domainTriedLogin.add(domain);
    }

    /**
     * Cache the external SAML logout url
     * @param externalSamlUrl the url to cache
     */
    public static void cacheExternalLogoutUrl(@NonNull String externalSamlUrl) {
        // Strip the login path and add the logout path
        String data = externalSamlUrl.toLowerCase();
        String logoutToken = "/authentication/saml/login";
        int loginIndex = data.indexOf(logoutToken);
        // Lowercasing happens before slicing, so the whole returned prefix is lowercase while the
        // appended logout path keeps its mixed case. If the login path is absent, indexOf gives -1
        // and substring throws.
        _externalJumpLogoutUrl = data.substring(0, loginIndex) + "/Authentication/Saml/Logout";
    }

    /**
     * Cache the SAML session cookies. This is so that they can be used when sending a logout request for SAML sessions.
     * @param context the context to make webview calls with
     * @param samlLoginDomainsToCache domains to cache cookies for (domains other than the one SAML login occurs on will be included if login goes across multiple domains)
     * @param samlLoginDomain the domain for the activity where SAML login occurs
     * @param logoutDomainWithScheme the domain that should be logged out of w/ the SAML logout url
     */
    public static void cacheSamlCookies(@NonNull Context context, List<String> samlLoginDomainsToCache, @NonNull String samlLoginDomain, @NonNull String logoutDomainWithScheme, IPEOrganization org) {
        // Every call replaces the singleton, which drops any idp name set on the earlier instance
        // and resets the logging-out flag.
        _instance = new SamlSessionManager();
        CookieManager cookieManager = CookieManager.getInstance();
        // clear the existing cookies in memory
        _instance._domainCookies.clear();

        // clear saved cookie data for this org
        SharedPreferences orgCookieSharePrefs = context.getSharedPreferences(SAML_SHARED_PREFS,Context.MODE_PRIVATE);
        SharedPreferences.Editor cookieClearEditor = orgCookieSharePrefs.edit();
        // Persisted cookies are keyed per organization by prefixing the org identifier, so one
        // org's clear or store never touches another org.
        String orgKeyForCookies = org.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY;
        cookieClearEditor.remove(orgKeyForCookies);
        // The old set is removed and committed before the loop, so an org whose domains yield
        // nothing to persist ends up with no stored set.
        cookieClearEditor.commit();

        // Get the SAML cookie for each of the domains used as part of SAML login / SAML-based flow
        for (String cookieDomain : samlLoginDomainsToCache) {
            String cookie = cookieManager.getCookie(cookieDomain);
            if (cookie == null) { // allow this to occur (if for some reason a cookie cannot be read)
                continue;
            }
            _instance._domainCookies.put(cookieDomain, cookie);

            // store cookies that may be needed for future use to the persistence storage
            storeCookiesForDomainToPersistentStorage(context, org, cookieDomain, cookie);
        }
        // Also cache the cookie of the login domain
        String samlLoginDomainCookie = cookieManager.getCookie(samlLoginDomain);
        // Unlike the loop above, this entry is stored even when the cookie is null, and it is
        // never persisted.
        _instance._domainCookies.put(samlLoginDomain, samlLoginDomainCookie);
        // Cache this as the place needed to clear the user's cookies
        _instance._logoutDomain = logoutDomainWithScheme;
    }

    /**
     * Check if the given domain has tried to login before through SAML
     * @param domain Domain to check for
     * @return True if login from this domain previously, False if this domain has never been used to login
     */
    public static boolean domainDidTryLogin(@NonNull String domain) {
        return domainTriedLogin.contains(domain);
    }

    /**
     * Fire the completion listener, if there is one
     */
    private void fireListener() {
        if (_listener != null) {

            LogoutListener listener = _listener.get();
            if (listener != null) {

                listener.onLogoutComplete();
            }
        }
    }

    /**
     * Return cookies within the cookie string that need to be persisted
     */
    public static ArrayList<String> getCookiesToPersist(IPEOrganization org, String savedCookieDomain, String cookieString) {
        // Null means nothing to persist: the org names no persistence domain, the host differs, or
        // the org lists no cookie names.
        String domainForPersistence = org.getSamlLoginDomainToUseForCookiesToPersist();
        // if proper data does not exist in the org, then return null
        if (StringUtils.isNullOrWhiteSpace(domainForPersistence)) {
            return null;
        }

        // only grab the cookies to persist present in the domain we are looking for
        URI domainURI = URI.create(savedCookieDomain);
        String savedDomain = domainURI.getHost();
        if (!StringUtils.isEqualIgnoreCase(savedDomain, domainForPersistence)) {
            return null;
        }

        ArrayList<String> cookiesToPersist = org.getSamlLoginCookiesToPersist();
        if (cookiesToPersist == null || cookiesToPersist.isEmpty()) {
            return null;
        }

        /* The string of cookies is made of key-val pairs separated by a semicolon:
         * ie. : A=123;B=456;C=abc;D=xyz;E=true
         * We want to only grab the values of cookies desired for persistence, so we will search for the key and if there is a match, append to the array list
         * **/
        String[] keyValueCookieArray = cookieString.split(";");
        ArrayList<String> cookiesToSend = new ArrayList<>();
        for (String cookie : keyValueCookieArray) {
            // match "A", "B", etc.
            String key = cookie.split("=")[0];
            if (cookiesToPersist.contains(key.trim())) {
                cookiesToSend.add(cookie.trim());
            }
        }

        // May be empty but not null when the string holds none of the wanted names.
        return cookiesToSend;
    }

    /**
     * Get the external jump's logout url, if there is one
     * @return The url, or null if there is not one
     */
    @Nullable
    public static String getExternalLogoutUrl() {
        return _externalJumpLogoutUrl;
    }

    /** Forgets the cached external logout url once a logout has used it. */
    public static void clearExternalLogoutUrl() {
        _externalJumpLogoutUrl = null;
    }

    /**
     * Get the identity provider used to login into the SAML session.
     * If there currently is no active SAML session, this will return null
     * @return Identity provider name, or null if no active SAML session
     */
    @Nullable
    private String getIdpName() {
        return _idpName;
    }

    /**
     * Get the identity provider used to login into the SAML session.
     * If there currently is no active SAML session, this will return the cached name
     * @return Identity provider name
     */
    @Nullable
    public static String getIdpNameForSAMLSession() {
        // if instance is null, then the cached IDP is the only data to return
        if (_instance == null) {
            // cachedIdpName outlives the instance, so the name survives logout and a fresh
            // cacheSamlCookies.
            return cachedIdpName;
        }
        return _instance.getIdpName();
    }

    /**
     * Gets the persisted set of cookies for SAML login flow
     *
     * @param context An Android context to access the storage.
     * @param orgId Org id to get cookies for
     *
     * @return Set of string for cookies to use for SAML login, or an empty set if none.
     */
    public static Set<String> getStoredCookiesForSAML(@NonNull Context context, @NonNull String orgId) {
        SharedPreferences orgCookieSharePrefs = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        String orgKeyForCookies = orgId + SAML_LOGIN_PERSISTED_COOKIES_KEY;
        // check if the set of cookies exists in shared prefs, return cookie set if it exists
        Set<String> cookieSet = orgCookieSharePrefs.getStringSet(orgKeyForCookies, new HashSet<String>());
        // The default passed in is a HashSet too, so a missing key also yields an empty new set.
        if (cookieSet instanceof HashSet<?>) {
            // Need to return a copy since there is no defensive copy.
            return new HashSet<>(cookieSet);
        } else {
            return new HashSet<>();
        }
    }

    /**
     * Check if there is an active SAML session
     * @return True if a session is active and logout is needed, False otherwise
     */
    public static boolean hasSessionToClear() {
        // All three must hold; an instance whose logout domain was never set counts as having no
        // session.
        return _instance != null && !StringUtils.isNullOrWhiteSpace(_instance._logoutDomain) && _instance._domainCookies.size() > 0;
    }

    /**
     * Log out of the SAML session, if there is one.
     * @param context Context to clear cookies with
     * @param listener Listener to notify of completion of logout
     */
    private void logoutOfSaml(@NonNull Context context, final LogoutListener listener, boolean shouldLogoutFromFullDomain) {
        if (listener != null) {
            // Kept weak so fireListener does not hold the caller alive; the strong copy captured
            // by the WebViewClient below is separate.
            _listener = new WeakReference<>(listener);
        }

        // If we don't have a domain to logout, or already logged out, assume that the logout completed successfully so don't hit SAML logout page.
        if (StringUtils.isNullOrWhiteSpace(_logoutDomain)) {
            // The logging-out flag stays true here and _instance is not cleared, so later logout
            // calls report completion at once.
            fireListener();
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // Restore the cached cookies for each domain
        for (String domain : _domainCookies.keySet()) {
            String cookieToClear = _domainCookies.get(domain);
            if (cookieToClear == null) {
                continue;
            }
            String[] splitCookie = cookieToClear.split(";");
            for (String cookie : splitCookie) {
                cookieManager.setCookie(domain, cookie);
            }
        }

        // The field keeps the WebView reachable while the logout redirects run.
        _webViewReference = new WebView(context);

        WebSettings settings = _webViewReference.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webViewReference.setWebChromeClient(new WebChromeClient());
        _webViewReference.setWebViewClient(new WebViewClient() {

            private boolean isLogoutUrl(Uri url) {
                // we get the last path segment here, because its possible that the site may be hosted under a sub directory.
                // We know the URL we are looking for will be .../default.asp?action=logout
                String lastPathSegment = url.getLastPathSegment();
                if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
                    return false;
                }
                String logoutValue = url.getQueryParameter(ACTION_KEY_IN_URL);
                return lastPathSegment.equalsIgnoreCase(DEFAULT_PAGE) && ACTION_LOGOUT_VALUE.equalsIgnoreCase(logoutValue);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Left empty on purpose
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Left empty on purpose
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Left empty on purpose
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Completion is detected only when navigation reaches default.asp?action=logout
                // under any path; if that page is never hit, the listener never fires and the flag
                // stays set.
                if (isLogoutUrl(request.getUrl())) {
                    // Logout was redirected successfully, and returned to MyChart's home page
                    if (listener != null) {
                        listener.onLogoutComplete();
                    }
                    // Clearing the singleton makes hasSessionToClear false and lets
                    // getIdpNameForSAMLSession fall back to the cached name.
                    _instance = null;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        String redirectUrl;
        if (shouldLogoutFromFullDomain) {
            // logout from the full domain
            redirectUrl = _logoutDomain + HOME_LOGOUT_PATH;
        }
        else {
        // Logout of the SAML session
            redirectUrl = _logoutDomain + SAML_LOGOUT_PATH;
        }
        _webViewReference.loadUrl(redirectUrl);
    }

    /**
     * Logout of the SAML session, if one is active.
     * If a SAML session is not active or already logging out, the listener is notified right away.
     * @param context Context to log out of the session with
     */
    public static void logoutOfSamlSession(@NonNull Context context, LogoutListener listener, boolean shouldLogoutFromFullDomain) {
        // A second call during a logout completes its own listener right away rather than starting
        // another WebView.
        if (_instance == null || _instance._isCurrentlyLoggingOut) {
            if (listener != null) {
                listener.onLogoutComplete();
            }
        } else {
            _instance._isCurrentlyLoggingOut = true;
            _instance.logoutOfSaml(context, listener, shouldLogoutFromFullDomain);
        }
    }

    /**
     * Remove domain from tracking for previous login.
     * @param domain Domain to remove
     */
    public static void removeDomainTriedLogin(@NonNull String domain) {
        domainTriedLogin.remove(domain);
    }

    /**
     * Set the identity provider being used in the SAML session.
     * @param idpName Identity provider name
     */
    private void setIdpName(String idpName) {
        _idpName = idpName;
    }

    /**
     * Set the identity provider used to login into the SAML session.
     * @param idpName Identity provider name
     */
    public static void setIdpNameForSAMLSession(@Nullable String idpName) {
        // The cache is updated even with no instance, so a name set before login is still
        // reported.
        cachedIdpName = idpName;
        if (_instance == null) {
            return;
        }
        _instance.setIdpName(idpName);
    }

    /**
     * Get the cookies for current domain and stores them the persistent storage
     */
    private static void storeCookiesForDomainToPersistentStorage(Context context, IPEOrganization org, String cookieDomain, String cookie) {
        ArrayList<String> cookiesToPersist = getCookiesToPersist(org, cookieDomain, cookie);
        // Nothing is written when no cookie qualifies, leaving whatever set an earlier domain in
        // the same loop stored.
        if (cookiesToPersist == null || cookiesToPersist.size() <= 0) {
            return;
        }

        SharedPreferences orgCookieSharePrefs = context.getSharedPreferences(SAML_SHARED_PREFS,Context.MODE_PRIVATE);
        SharedPreferences.Editor orgCookieShareEd = orgCookieSharePrefs.edit();
        String orgKeyForCookies = org.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY;
        Set<String> cookieSet = new HashSet<>(cookiesToPersist);
        // putStringSet replaces the whole set, so with several qualifying domains only the last
        // one's cookies remain. Only one host can match the persistence domain, though.
        orgCookieShareEd.putStringSet(orgKeyForCookies, cookieSet);
        // store and commit the cookie set to shared prefs
        orgCookieShareEd.commit();
    }

    /**
     * Interface for notifying logout completion
     */
    public interface LogoutListener {
        /**
         * Function called when logout completes
         */
        void onLogoutComplete();
    }
}
