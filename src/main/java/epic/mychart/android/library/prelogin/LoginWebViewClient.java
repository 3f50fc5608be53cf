package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CookieHelper;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.UriIntentFactory;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

    /**
     * WebView client for one login session: routes in-app commands, SAML steps, mail/phone links
     * and off-site URLs, and keeps the back history and navigation state in step with the start
     * URL.
     */
    class LoginWebViewClient extends WebViewClient {
    private final LoginViewHandler.LoginViewHolder viewContainers;
    private final LoginActivity loginActivity;
    private boolean clearHistoryPending;
    private Uri currentUrl;
    /**
     * Hosts the app may show in-page; when empty, links are instead judged against the host of
     * currentUrl.
     */
    private final ArrayList<String> allowedHosts = new ArrayList<>(1);
    private final WebServer webServer;

    private boolean samlLoginPending;
    private final List<String> samlCookieUrls = new ArrayList<>(1);

    /**
     * Login index this client was made for; compared with the activity's current index so a stale
     * client shows no error dialog.
     */
    private final int sessionId;


    /**
     * Constructor passing in the LoginActivity, the LoginViewHolder, the WebServer and the login index.
     * The allowed hosts of the WebServer are copied for later URL checks.
     * @param loginViewHolder the LoginViewHolder which contains the WebView, ScrollView, and urlLoadingBar.
     * @param activity the LoginActivity
     * @param webServer the web server
     * @param id the login index this client belongs to
     */
    LoginWebViewClient(LoginActivity activity, LoginViewHandler.LoginViewHolder loginViewHolder, WebServer webServer, int id) {
        viewContainers = loginViewHolder;
        loginActivity = activity;
        this.webServer = webServer;
        sessionId = id;

        Collection<String> newAllowedHosts = webServer.getAllowedHosts();
        if (newAllowedHosts != null && newAllowedHosts.size() > 0) {
            allowedHosts.addAll(newAllowedHosts);
        }
        samlLoginPending = false;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // The URL is lower-cased with a fixed locale so comparisons with the lower-cased
        // currentUrl do not depend on the device language.
        boolean isReturningToStartUrl = isReturnToStartUrl(url.toLowerCase(Locale.US), view);
        if (isReturningToStartUrl) {
            view.clearHistory();
        }
        loginActivity.updateNavigationState(view, !isReturningToStartUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        viewContainers.urlLoadingBar.setVisibility(View.GONE);
        loginActivity.updateNavigationState(view, !isReturnToStartUrl(url.toLowerCase(Locale.US), view));
        //If clear history is pending or we reach a start URL then clear the webView navigation history.
        if (clearHistoryPending || url.equals(webServer.getStartUrl(loginActivity))) {
            clearHistoryPending = false;
            view.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Only the first page seen sets currentUrl; later starts leave it alone because
        // forceUpdate is false.
        updateCurrentUrl(url, false);

        // Show the "loading url" progress bar.
        viewContainers.urlLoadingBar.setVisibility(View.VISIBLE);
    }

    // API level 21+
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        showLoadFailedDialog(view, request.getUrl().toString());
    }

    // API level 23+
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only an HTTP error on the server's own URL raises the dialog; errors on sub-resources
        // such as images or scripts are ignored.
        if (request.getUrl().toString().equals(webServer.getUrl())) {
            showLoadFailedDialog(view, request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean urlOverridden = false;

        // Make it lower case locale-insensitive.
        String lowerUrl = url.toLowerCase(Locale.US);
        // Matching below uses the lower-cased URL; the original url is kept for launching and
        // query parsing, where case of values matters.
        Uri uri = Uri.parse(lowerUrl);
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        // Before we lose track of the hostname, store it now.
        String hostname = uri.getAuthority();

        boolean isHttpScheme = scheme.equals("http") || scheme.equals("https");

        // A URL without an authority, such as mailto:x or tel:123, can only be handed to another
        // app, never loaded here.
        if (hostname == null) {
            // Without a host only mail, phone and SMS links are handled.
            if (!scheme.equals("mailto") && !scheme.equals("tel") && !scheme.equals("sms")) {
                return false;
            }
            Intent intent = UriIntentFactory.create(Uri.parse(url), null);
            ActivityLauncher.launch(loginActivity, intent, "UNKNOWN", false, 0,
                                    CustomFeature.WPFeatureType.UNKNOWN);
            urlOverridden = true;
        } else {
            if (scheme.equals("epicmychart")) {
                // Internal app scheme. The host contains the desired command.

                if (hostname.equals("openlogin")) {
                    // Show a UI animation.
                    final Animation webFadeAnim = AnimationUtils.loadAnimation(viewContainers.webView.getContext(),
                                                                               R.anim.wp_pseudo_opening_activity);
                    webFadeAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewContainers.webView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewContainers.webView.startAnimation(webFadeAnim);

                    Animation loginFadeAnim = AnimationUtils.loadAnimation(viewContainers.webView.getContext(),
                                                                           R.anim.wp_pseudo_opened_activity);
                    loginFadeAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Show the login scroll view.
                            viewContainers.scrollView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewContainers.webView.setTag(
                                    LoginViewHandler.WebViewAnimationState.DONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The login view starts fading in halfway through the web view fade, so the
                    // two animations overlap.
                    loginFadeAnim.setStartOffset(webFadeAnim.getDuration() / 2);
                    // The tag lets other code tell the web view is mid-transition; it becomes DONE
                    // when the login fade ends.
                    viewContainers.webView.setTag(
                            LoginViewHandler.WebViewAnimationState.BECOMING_INVISIBLE);
                    viewContainers.scrollView.setAnimation(loginFadeAnim);
                    loginActivity.updateNavigationState(view, true);
                    urlOverridden = true;

                } else if (hostname.equals("biologin")) {

                    // Prompt for a biometric login.
                    viewContainers.getLoginViewHandler().promptBiometricLogin(viewContainers, webServer);

                    urlOverridden = true;

                } else if (hostname.equals("googleplay")) {
                    List<String> pathSegments = uri.getPathSegments();
                    int segmentCount = pathSegments.size();
                    String storeId = "";
                    String appCategory = "";
                    if (segmentCount > 0) {
                        // The last path segment has the storeId.
                        storeId = pathSegments.get(segmentCount - 1);
                        // If there is a second last path segment, that has the appCategory.
                        if (segmentCount > 1) {
                            appCategory = pathSegments.get(segmentCount - 2);
                        }
                    }

                    // Start the Google Play store with the given app ID.
                    Intent intent = ActivityLauncher.createIntent(loginActivity,
                                                                  storeId,
                                                                  "");

                    ActivityLauncher.launch(loginActivity, intent, appCategory, false, -1,
                                            CustomFeature.WPFeatureType.APP);

                    urlOverridden = true;
                } else {
                    // Unknown command, let another application handle it.
                    Intent intent = UriIntentFactory.create(uri, null);
                    ActivityLauncher.launch(loginActivity, intent, "UNKNOWN", false, 0,
                                            CustomFeature.WPFeatureType.UNKNOWN);
                    urlOverridden = true;
                }

            } else if(lowerUrl.contains("launchsamlexternal=true")) {
                // The unmodified url is passed so the query values keep their case; the
                // lower-cased form is only cached as the logout URL.
                String samlUrl = addOrgParams(url);
                WebUtil.launchBrowser(loginActivity, samlUrl);
                SamlSessionManager.cacheExternalLogoutUrl(lowerUrl);
                urlOverridden = true;
            } else if(lowerUrl.contains("/authentication/saml/login")) {//If SamlLogin is starting.
                //First we restore any cookies we had previously stored
                restorePersistedCookies();
                samlLoginPending = true;
                SamlSessionManager.addDomainTriedLogin(uri.getScheme() + "://" + uri.getHost());
                return false;
            } else if(isLogoutUrl(lowerUrl)) {
                samlLoginPending = false;
                SamlSessionManager.logoutOfSamlSession(loginActivity, null, false);
                return false;
            } else if(SamlSessionManager.domainDidTryLogin(uri.getScheme() + "://" + uri.getHost()) && lowerUrl.contains("/bye.asp")) {
                SamlSessionManager.removeDomainTriedLogin(uri.getScheme() + "://" + uri.getHost());
                loginActivity.showErrorDialog(loginActivity.getString(R.string.wp_generic_logout_popup_message),
                        "",
                        false);
                view.loadUrl(webServer.getStartUrl(loginActivity));
                urlOverridden  = true;
            } else if(lowerUrl.contains("/authentication/saml/showmobileloginpage")) { //We're at token/username handling page for Saml
                //Handle token Authentication for Saml via native Login
                UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
                urlQuerySanitizer.registerParameter("username", UrlQuerySanitizer.getAllButNulLegal());
                urlQuerySanitizer.setAllowUnregisteredParamaters(true);
                // The original url is parsed so the token and username keep their case;
                // getAllButNulLegal keeps almost any character in the username.
                urlQuerySanitizer.parseUrl(url);
                String token = urlQuerySanitizer.getValue("token");
                String username = urlQuerySanitizer.getValue("username");

                // If we received a token and a username from SAML
                if (!StringUtils.isNullOrWhiteSpace(username) && !StringUtils.isNullOrWhiteSpace(token)) {
                    loginActivity.startSamlLogin(webServer, username, token, false);
                    SamlSessionManager.cacheSamlCookies(loginActivity, samlCookieUrls, uri.getScheme() + "://" + uri.getHost(), lowerUrl.substring(0, lowerUrl.indexOf("/authentication/saml/showmobileloginpage")), webServer);
                    finishSamlLogin(view, "");
                    urlOverridden = true;
                }
                // Remove persisted cookies and the list of cookies used for persistence
                for (String cookieBaseUrl : samlCookieUrls) {
                    CookieHelper.removeCookie(cookieBaseUrl, true);
                }
                samlCookieUrls.clear();
                return urlOverridden;

            } else if(samlLoginPending) { //While First Party SAML login in progress...
                //Handle Error messaging
                String errorMessage = getSamlErrorMessage(url, lowerUrl);
                if (!StringUtils.isNullOrWhiteSpace(errorMessage)) {
                    // samlLoggedIn is read from the original url; when present it names the brand
                    // passed to finishSamlLogin.
                    String loggedIn = Uri.parse(url).getQueryParameter("samlLoggedIn");

                    if(!StringUtils.isNullOrWhiteSpace(loggedIn)) {
                        //cache SamlCookies if provided. The base ends before the error page path, or before default.asp.
                        int errorPathIndex = lowerUrl.indexOf("/authentication/saml/showmobileerrorpage");
                        if (errorPathIndex < 0) {
                            errorPathIndex = lowerUrl.indexOf("/default.asp");
                        }
                        SamlSessionManager.cacheSamlCookies(loginActivity, samlCookieUrls, uri.getScheme() + "://"
                                + uri.getHost(), lowerUrl.substring(0, errorPathIndex), webServer);
                    }
                    loginActivity.showErrorDialog(errorMessage, "", false);
                    finishSamlLogin(view, loggedIn);
                    urlOverridden = true;
                } else if(!isHttpScheme){ //Handle special Saml cases
                    Intent intent = UriIntentFactory.create(Uri.parse(url), null);
                    ActivityLauncher.launch(loginActivity, intent, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                    urlOverridden = true;
                } else { //We still need to cache the other cookies that may be coming through.
                    // Each http page passed during SAML login is recorded (scheme, host and path)
                    // so its cookies can later be cached and removed.
                    samlCookieUrls.add(uri.getScheme() + "://"
                            + uri.getHost() + uri.getPath());
                    return false;
                }
            } else if (isHttpScheme && (!allowedHosts.isEmpty() &&
                    WebUtil.applicationShouldHandleUrlWithAllowedHosts(lowerUrl, allowedHosts) ||
                    (allowedHosts.isEmpty() && currentUrl != null &&
                            WebUtil.applicationShouldHandleUrlWithAllowedHost(lowerUrl, currentUrl.getHost())))) {
                // A page off the allowed hosts (the helpers return true) is offered to the browser;
                // pages on them load in the web view.

                // This will be picked up by the next page completion.
                loginActivity.setPendingUrl(url);

                loginActivity.showGoToBrowserDialog(R.string.wp_web_gotobrowser,
                        0,
                        R.string.wp_web_yes,
                        R.string.wp_web_no,
                        url,
                        loginActivity.getResources().getString(R.string.app_name));
                urlOverridden = true;
            } else if (!isHttpScheme) {
                // Attempt to open a web application.
                Intent intent = UriIntentFactory.create(Uri.parse(url), null);
                ActivityLauncher.launch(loginActivity, intent, "UNKNOWN", false, 0,
                                        CustomFeature.WPFeatureType.UNKNOWN);
                // Since launch was successful don't load the url
                urlOverridden = true;
            }
        }

        // If it wasn't overridden, then update navigation state.
        if (!urlOverridden) {
            // The web view is passed as null so this check never resets currentUrl to this URL.
            loginActivity.updateNavigationState(view, !isReturnToStartUrl(lowerUrl, null));
        }
        return urlOverridden;
    }

    /**
     * Returns an empty string unless the URL is a known SAML error page carrying a message or a
     * status.
     */
    private String getSamlErrorMessage(String url, String lUrl) {
        String samlErrorMessage = "";
        String paramName = getErrorParamName(lUrl);
        if(!StringUtils.isNullOrWhiteSpace(paramName)) {
            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
            urlQuerySanitizer.setAllowUnregisteredParamaters(true);
            urlQuerySanitizer.registerParameter(paramName, UrlQuerySanitizer.getSpaceLegal());
            urlQuerySanitizer.parseUrl(url);
            String status = urlQuerySanitizer.getValue("status");
            if (StringUtils.isNullOrWhiteSpace(status)) {
                samlErrorMessage = urlQuerySanitizer.getValue(paramName);
            } else {
                SamlError error;
                try {
                    // A status that is not a number falls back to UNKNOWN_ERROR so a message is
                    // still shown.
                    error = SamlError.toSamlError(Integer.parseInt(status));
                } catch (Exception e) {
                    error = SamlError.UNKNOWN_ERROR;
                }

                String nvp = Uri.parse(url).getQueryParameter("samlLoggedIn");
                samlErrorMessage = error.getErrorMessageWithCode(loginActivity, nvp);
            }
        }
        return samlErrorMessage;
    }

    /**
     * Returns null for URLs that are not error pages; callers treat null as "no message".
     */
    private String getErrorParamName(String aUrl) {
        String paramName = null;
        if(aUrl.contains("/default.asp")) {
            paramName = "msg";
        } else if(aUrl.contains("/authentication/saml/showmobileerrorpage?")) {
            paramName = "message";
        }

        return paramName;
    }

    private static boolean isLogoutUrl(String url ) {
        String lurl = url.toLowerCase();
        return lurl.contains("/authentication/saml/logout") ||
                lurl.contains("/home/logout") ||
                lurl.contains("/logout.ashx");
    }

    private void showLoadFailedDialog(final WebView view, String url) {
        final LoginViewHandler.LoginViewHolder viewHolder = viewContainers;
        // Only show the alert if the login activity is still active
        if (loginActivity.getLoginIndex() != sessionId) {
            view.setVisibility(View.INVISIBLE);
            viewHolder.scrollView.setVisibility(View.VISIBLE);
            return;
        }

        // The tag check keeps repeated load errors from stacking several identical alerts.
        if ((DialogFragment)loginActivity.getSupportFragmentManager()
                .findFragmentByTag("loadFailedErrorAlertFragmentTag") != null) {
            // Dialog already displayed
            return;
        }

        final AlertUtil.AlertDialogFragment alertFragment =
                AlertUtil.makeAlertFragment(
                        loginActivity,
                        webServer,
                        "",
                        loginActivity.getString(
                                R.string.wp_extensibility_login_page_loadfailed,
                                webServer.getMyChartBrandName()),
                        Boolean.FALSE);
        alertFragment.addNeutralButton(loginActivity.getString(R.string.wp_extensibility_login_page_loadfailed_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertFragment.dismissAllowingStateLoss();
                viewHolder.webView.loadUrl(webServer.getStartUrl(loginActivity));
            }
        });

        // The Go To Login button is left out when the failing URL marks SSO use, as the native
        // login form would not apply.
        if (!"1".equals(Uri.parse(url).getQueryParameter("usesSSO")))
        {
            alertFragment.addPositiveButton(loginActivity.getString(R.string.wp_extensibility_login_page_loadfailed_gotoLogin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hide the web view
                    alertFragment.dismissAllowingStateLoss();
                    view.setVisibility(View.INVISIBLE);
                    viewHolder.scrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        if (!MyChartManager.isBrandedApp() ||
                (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
            alertFragment.addNegativeButton(loginActivity.getString(R.string.wp_switch_organizations_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertFragment.dismissAllowingStateLoss();
                    loginActivity.showOrganizationSwitcher();
                }
            });
        }

        FragmentManager fm = loginActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(alertFragment, "loadFailedErrorAlertFragmentTag");
        // State loss is allowed because errors can arrive after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    // Clears the SAML cookies and the navigation history once a SAML login attempt has finished.
    private void finishSamlLogin(WebView aView, String aSingleLoginBrandName) {
        //Erase all cookies adjacent to the first party URL and SAML IdP.
        for (String cookieBaseUrl : samlCookieUrls) {
            CookieHelper.removeCookie(cookieBaseUrl, true);
        }
        samlCookieUrls.clear();

        samlLoginPending = false;
        // Stepping back by the current index returns to the first history entry, e.g. index 3
        // gives goBackOrForward(-3).
        int currentBackForwardListIndex = aView.copyBackForwardList().getCurrentIndex();
        aView.goBackOrForward(-currentBackForwardListIndex);

        // With a brand name the start page is reloaded with samlloggedin, so it can show the
        // signed-in state.
        if (! StringUtils.isNullOrWhiteSpace(aSingleLoginBrandName)) {
            aView.loadUrl(WebUtil.addQueryParamToUrl(webServer.getStartUrl(loginActivity), "samlloggedin", aSingleLoginBrandName));
            SamlSessionManager.setIdpNameForSAMLSession(aSingleLoginBrandName);
        }

        loginActivity.updateNavigationState(aView, false);

    }

    /**
     * Returns true if the given URL equals the currently visited initial URL.
     * Will always return true if the web view has no back history.
     * @param url url to run checks on
     * @param view the webview the url is using
     * @return true if the url is the same as the initial URL or if the web view has no back history, otherwise return false.
     */
    private boolean isReturnToStartUrl(String url, WebView view) {
        Uri uri = Uri.parse(url);

        // If this webView was created and never visited then consider this to be the currentUrl.
        if (view != null && !view.canGoBack()) {
            setCurrentUrl(uri, true);
            return true;
        }

        setCurrentUrl(uri, false);
        // currentUrl is only set here when still null, so this compares against the first recorded
        // page.
        return currentUrl.equals(uri);
    }


    /**
     * Takes in a url and if the currentUrl needs to be updated, will update it accordingly.
     * @param url the url to potentially update with
     * @param forceUpdate whether or not to force an update to the currentUrl
     */
    private void updateCurrentUrl(String url, boolean forceUpdate) {
        if (forceUpdate || currentUrl == null) {
            setCurrentUrl(Uri.parse(url.toLowerCase(Locale.US)), true);
        }
    }

    private void setCurrentUrl(Uri uri, boolean forceUpdate) {
        if (forceUpdate || currentUrl == null) {
            currentUrl = uri;
        }
    }

    //We need to restore the cookies (if any) before starting the SAML login flow.
    private void restorePersistedCookies() {
        // All cookies are wiped first, so only the persisted set for this organization is present
        // when SAML starts.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Persisted cookies are kept per organization under a key prefixed with the org id.
        Set<String> cookies = PreferenceStore.getStringSet(webServer.getOrgId() + "PERSISTEDCOOKIESKEY");
        if(cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieUrl = webServer.getSamlLoginDomainToUseForCookiesToPersist();
            for (String cookie : cookies) {
                cookieManager.setCookie(cookieUrl, cookie);
            }
            cookieManager.flush();
        }
    }

    public void setClearHistoryPending(boolean clearHistoryPending) {
        this.clearHistoryPending = clearHistoryPending;
    }

    /**
     * Adds organization id and scheme used by the application to the SAML launch URL.
     *
     * @param loginUrl SAML login URL
     * @return SAML launch URL with organization params
     */
    private String addOrgParams(String loginUrl) {
        String orgIdParam = "orgid";
        String schemeParam = "scheme";
        // Values are encoded so characters such as & or = in them cannot break the query string.
        String orgId = Uri.encode(webServer.getOrgId());
        String appScheme = Uri.encode(loginActivity.getResources().getString(R.string.Branding_Launch_Scheme));
        loginUrl = WebUtil.addQueryParamToUrl(loginUrl, orgIdParam, orgId);
        return WebUtil.addQueryParamToUrl(loginUrl, schemeParam, appScheme);
    }
}
