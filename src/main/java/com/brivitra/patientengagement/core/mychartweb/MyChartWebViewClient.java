/*
 * Routes WebView navigations by sorting each URL into a Destination and handing the action to a
 * Client callback, stopping the WebView's own load when a route is handled. Sorting compares URLs
 * against the MyChart host from setMyChartHost and the list from setAllowedHosts, so both should
 * be set before pages load. shouldInterceptRequest sends a HEAD request to probe
 * "webblobfile.asp?" requests on the MyChart host: PDFs go to the client, and HTML is streamed
 * through a kept connection that onPageFinished closes. onPageStarted arms a timeout that
 * onPageFinished or stopTimer cancels; if it fires, onTimeout is posted to the UI thread.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

class MyChartWebViewClient extends WebViewClient implements DownloadListener {

    /**
     * Delay in milliseconds before onTimeout fires, unless onPageFinished or stopTimer cancels the
     * timer first.
     */
    private static final long PAGE_TIMEOUT = 20000; // 20 seconds

    private static final String TOKEN_KEY = "token";
    private static final String ACTION_KEY = "action";
    private static final String DESTINATION_KEY = "destination";
    private static final String ACTION_VALUE_LOGOUT = "logout";
    private static final String MODE_KEY = "mode";
    private static final String MODE_VALUE_ERROR = "error";
    private static final String LOGIN_PAGE = "login";
    private static final String DEFAULT_PAGE = "default.asp";
    private static final String ERROR_PAGE = "err.asp";
    private static final String BYE_PAGE = "bye.asp";
    private static final String INSIDE_PAGE = "inside.asp";
    private static final String MOPARAM_KEY = "moworkflow";
    private static final String HOMEPAGE_PAGE = "home";

    /**
     * Compared case-insensitively with each URL's host. It starts empty, so until setMyChartHost
     * runs no URL with a non-empty host counts as the MyChart site.
     */
    private String _myChartHost;
    private List<String> _allowedHosts;

    private Timer _timeoutTimer;
    private final Client _client;
    /**
     * Its input stream backs the HTML WebResourceResponse, so it stays open while the WebView
     * reads. onPageFinished closes it, and the next HTML blob request disconnects it before
     * replacing it.
     */
    private HttpURLConnection _webBlobFileHtmlConnection;

    MyChartWebViewClient(@NonNull Client client) {
        super();
        _myChartHost = "";
        _allowedHosts = new ArrayList<>();
        _client = client;
    }

    /**
     * The String overload parses the URL and shares the routing below with the request overload.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return shouldOverrideUrlLoading(webView, Uri.parse(url));
    }

    public boolean shouldOverrideUrlLoading(@NonNull WebView webView, @NonNull WebResourceRequest request) {
        return shouldOverrideUrlLoading(webView, request.getUrl());
    }

    /**
     * Destination redirects are rewritten before sorting, so a MyChart "destination" link is
     * routed as a geo URI. Returning true tells the WebView not to load the URL itself.
     */
    private boolean shouldOverrideUrlLoading(@NonNull final WebView webView, @NonNull Uri url) {
        url = convertDestinationRedirect(url);
        Destination destination = whereIsThisTakingMe(url);

        boolean handled = false;
        switch (destination) {
            case MyChartWebsite:
                // For MyChart and other allowed pages the client decides; false lets the WebView
                // load the page normally.
                handled = _client.shouldOverrideUrlLoadingInMyChart(url, true);
                break;
            case EpicHttp:
                _client.launchEpicHttpInMyChart(url);
                handled = true;
                break;
            case OtherAllowedWebsite:
                handled = _client.shouldOverrideUrlLoadingInMyChart(url, false);
                break;
            case DisallowedWebsite:
                _client.launchInExternalBrowser(url);
                handled = true;
                break;
            case DisallowedPdf:
            case ExternalApp:
                _client.launchInExternalApp(url);
                handled = true;
                break;
            case AllowedPdf:
                _client.launchAllowedPdf(url);
                handled = true;
                break;
            case Error:
                _client.onMyChartError();
                handled = true;
                break;
            // Examples: "default.asp" with no token lets the client decide in MyChart. "login" or
            // "bye.asp" falls through to onMyChartLoginRedirect. Any page with "action=logout"
            // logs out and closes.
            case LoginRedirect:
                String token;
                String action;
                String page = url.getLastPathSegment();
                token = url.getQueryParameter(TOKEN_KEY);
                action = url.getQueryParameter(ACTION_KEY);

                // The logout action is checked before the page name, so "bye.asp?action=logout"
                // closes the session rather than redirecting to login.
                boolean isLogoutAction = !isNullOrWhiteSpace(action) && ACTION_VALUE_LOGOUT.equalsIgnoreCase(action);
                boolean isDefaultPage = !isNullOrWhiteSpace(page) && DEFAULT_PAGE.equalsIgnoreCase(page);

                // Setting handled here only marks default.asp for the branch test below; every
                // branch then assigns handled again.
                if (isDefaultPage) {
                    handled = true;
                }

                if (isLogoutAction) {
                    _client.logoutAndClose();
                    handled = true;
                } else if (handled && isNullOrWhiteSpace(token)) {
                    // Default page without a token is loaded inside MyChart
                    handled = _client.shouldOverrideUrlLoadingInMyChart(url, true);
                } else {
                    _client.onMyChartLoginRedirect();
                    handled = true;
                }
                break;
        }
        // The load is stopped only when the route was taken over; unhandled URLs keep loading in
        // the WebView.
        if(handled) {
            webView.stopLoading();
        }
        return handled;
    }

    /**
     * WebView calls this off the UI thread, which is why the blocking network calls are allowed
     * here and why stopLoading has to be posted. The default super call returns null, which lets
     * the WebView fetch the resource itself.
     */
    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView webView, @NonNull WebResourceRequest request) {
        WebResourceResponse response;

        Uri uri = request.getUrl();
        // The match on "webblobfile.asp?" ignores case and applies only on the MyChart host. Every
        // other request takes the default path.
        if (isMyChartSite(uri) && uri.toString().toLowerCase().contains("webblobfile.asp?")) {
            // Returns null on a non-200 reply or an IO failure, and null falls through to default
            // handling.
            String mimeType = getWebBlobFileMimeType(uri);
            if (isMimeTypePdf(mimeType)) {
                // The empty response answers the intercepted request with no body while the PDF is
                // handed to the client.
                webView.post(webView::stopLoading);
                _client.launchAllowedPdf(request.getUrl());
                response = new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[]{}));
            } else if (isMimeTypeHtml(mimeType)) {
                // Disconnect from last connection, if need be.
                if (_webBlobFileHtmlConnection != null)
                    _webBlobFileHtmlConnection.disconnect();

                try {
                    // A second, GET, request fetches the body after the HEAD probe. Its stream is
                    // handed to the WebView, so the connection must not be closed here.
                    _webBlobFileHtmlConnection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                    _webBlobFileHtmlConnection.setRequestMethod("GET");
                    _webBlobFileHtmlConnection.connect();
                    if (_webBlobFileHtmlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Set only after a 200 reply, just before the HTML stream is served.
                        _client.setIsShowingWebBlobHtmlFile(true);
                        response = new WebResourceResponse(mimeType, null, _webBlobFileHtmlConnection.getInputStream());
                    } else {
                        response = super.shouldInterceptRequest(webView, request);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    response = super.shouldInterceptRequest(webView, request);
                }
            } else {
                response = super.shouldInterceptRequest(webView, request);
            }
        } else {
            response = super.shouldInterceptRequest(webView, request);
        }

        return response;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // A java.util.Timer cannot be rescheduled after cancel, so a fresh one is made for each
        // page. This keeps only one timeout pending.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        _timeoutTimer = new Timer();
        _timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //Schedule runs on background thread, so make sure to run on UI thread
                //This is the timeout of the page; time has run out
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        _client.onTimeout();
                    }
                });
            }
        }, PAGE_TIMEOUT);
        _client.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Cancels the timer without clearing the field; stopTimer is the method that clears it.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }

        Uri properUrl = Uri.parse(url);
        // The error pages and the home page report onMyChartError instead of onPageFinished. For
        // example, a bare "inside.asp" with no mode, action or moworkflow counts as the home page.
        if (isMyChartError(properUrl) || isMyChartHomePage(properUrl)) {
            _client.onMyChartError();
        } else {
            _client.onPageFinished(url);
        }

        // Closes the blob HTML stream and connection once the page that used it has finished.
        if(_webBlobFileHtmlConnection != null) {
            try {
                _webBlobFileHtmlConnection.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _webBlobFileHtmlConnection.disconnect();
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        _client.onPageCommitVisible(url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Reported without inspecting the request or the error, so every error the WebView passes
        // here triggers onHttpError.
        super.onReceivedError(webView, request, error);
        _client.onHttpError();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (url == null) { return; }
        Uri uri = Uri.parse(url);
        if (uri == null) { return; }
        // Hands the download details to the client; null URLs are dropped before this.
        _client.downloadFile(new FileDownloadArgs(uri, userAgent, contentDisposition, mimetype, contentLength));
    }

    void setMyChartHost(String hostUrl) {
        _myChartHost = hostUrl;
    }

    /**
     * Replaces the contents but keeps the same list instance.
     */
    void setAllowedHosts(Collection<String> hosts) {
        _allowedHosts.clear();
        _allowedHosts.addAll(hosts);
    }

    Set<String> getAllowedHosts() {
        // Returns a copy, so callers cannot change the routing list, and duplicate hosts collapse
        // to one.
        return new HashSet<>(_allowedHosts);
    }

    Destination whereIsThisTakingMe(@NonNull Uri url) {
        if (url.toString().toLowerCase().startsWith("epichttp://")) {
            return Destination.EpicHttp;
        }
        if (!URLUtil.isNetworkUrl(url.toString())) {
            return Destination.ExternalApp;
        }
        if (url.toString().toLowerCase().endsWith(".txt")) {
            return Destination.DisallowedWebsite;
        }

        if (isMyChartSite(url)) {
            if (isMyChartError(url)) {
                return Destination.Error;
            }
            if (isLoginPage(url)) {
                return Destination.LoginRedirect;
            }
            if (isPdf(url)) {
                return Destination.AllowedPdf;
            }
            return Destination.MyChartWebsite;
        }
        // A non-MyChart host passes when WebUtil reports it against the current allowed list; a
        // ".pdf" URL there is still an allowed PDF.
        if (isHostInAllowedList(url)) {
            if (isPdf(url)) {
                return Destination.AllowedPdf;
            }
            return Destination.OtherAllowedWebsite;
        }
        return Destination.DisallowedWebsite;
    }

    /**
     * Clears the field as well, so a later onPageStarted starts from a fresh timer.
     */
    void stopTimer() {
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
    }

    @VisibleForTesting
    public boolean testIsMyChartHomePage(Uri url) {
        return isMyChartHomePage(url);
    }

    /**
     * The routing outcomes that shouldOverrideUrlLoading dispatches to Client callbacks.
     */
    enum Destination {
        MyChartWebsite, OtherAllowedWebsite, DisallowedWebsite, AllowedPdf, DisallowedPdf,
        ExternalApp,
        LoginRedirect,
        Error,
        EpicHttp
    }

    /**
     * A MyChart URL with a "destination" parameter becomes a geo URI whose "q" holds the
     * destination, with spaces replaced by '+'. That URI then sorts as ExternalApp. URLs
     * containing "askfrompatientinitiated?destination" are exempt and returned as they are.
     */
    private Uri convertDestinationRedirect(@NonNull Uri url) {
        if (isMyChartSite(url) && url.getQueryParameterNames().contains(DESTINATION_KEY)) {
            // ".../askfrompatientinitiated?destination=..." is left unchanged
            if (!isNullOrWhiteSpace(url.toString()) && url.toString().toLowerCase().contains("askfrompatientinitiated?destination")) {
                return url;
            }
            String destination = url.getQueryParameter(DESTINATION_KEY);
            if (destination != null) {
                destination = destination.replaceAll(" ", "+");
            }
            url = new Uri.Builder().scheme("geo").appendQueryParameter("q", destination).build();
        }
        return url;
    }

    /**
     * Null or hostless URIs, such as "mailto:" links, are never the MyChart site.
     */
    private boolean isMyChartSite(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.getHost() == null) {
            return false;
        }
        return uri.getHost().equalsIgnoreCase(_myChartHost);
    }

    private boolean isPdf(@NonNull Uri url) {
        return url.toString().toLowerCase().endsWith(".pdf");
    }

    /**
     * "err.asp" is always an error page. "inside.asp" is one only when the first comma-separated
     * item of "mode" is "error": "mode=error,12" gives true, while "mode=x,error" gives false.
     */
    private boolean isMyChartError(@NonNull Uri url) {
        String pageName = url.getLastPathSegment();
        String mode = null;
        // getQueryParameter throws on opaque URIs, so query values are read only for hierarchical
        // ones.
        if (url.isHierarchical()) {
            mode = url.getQueryParameter(MODE_KEY);
        }

        if (pageName == null) {
            return false;
        }

        if (pageName.equalsIgnoreCase(ERROR_PAGE)) {
            return true;
        }

        if (pageName.equalsIgnoreCase(INSIDE_PAGE) && mode != null) {
            String[] modeArgs = mode.split(",");
            if (modeArgs.length > 0 && modeArgs[0].equalsIgnoreCase(MODE_VALUE_ERROR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "bye.asp" and a logout action count as login pages even with a token. Otherwise any
     * non-blank token rules the page out, so "default.asp?token=x" gives false and a bare
     * "default.asp" gives true.
     */
    private boolean isLoginPage(@NonNull Uri url) {
        if (!isMyChartSite(url)) {
            return false;
        }
        String pageName = url.getLastPathSegment();
        if (isNullOrWhiteSpace(pageName)) {
            return false;
        }
        String action = null;
        String token = null;
        if (url.isHierarchical()) {
            token = url.getQueryParameter(TOKEN_KEY);
            action = url.getQueryParameter(ACTION_KEY);
        }

        if (pageName.equalsIgnoreCase(BYE_PAGE)) {
            return true;
        }
        if (ACTION_VALUE_LOGOUT.equalsIgnoreCase(action)) {
            return true;
        }

        if (!isNullOrWhiteSpace(token)) {
            return false;
        }

        if (pageName.equalsIgnoreCase(LOGIN_PAGE)) {
            return true;
        }
        if (pageName.equalsIgnoreCase(DEFAULT_PAGE)) {
            return true;
        }

        return false;
    }

    /**
     * True for "inside.asp" with no mode, action or moworkflow, or for "home" unless moworkflow is
     * "completeandclose". So "home?moworkflow=completeandclose" gives false, and
     * "inside.asp?mode=x" gives false.
     */
    private boolean isMyChartHomePage(@NonNull Uri url) {
        String pageName = url.getLastPathSegment();
        String mode = null;
        String action = null;
        String moworkflow = null;
        if (url.isHierarchical()) {
            mode = url.getQueryParameter(MODE_KEY);
            action = url.getQueryParameter(ACTION_KEY);
            moworkflow = url.getQueryParameter(MOPARAM_KEY);
        }

        if (isNullOrWhiteSpace(pageName))
            return false;

        boolean isInsidePage = pageName.equalsIgnoreCase(INSIDE_PAGE) && mode == null
                && action == null && moworkflow == null;
        boolean isHomePage = pageName.equalsIgnoreCase(HOMEPAGE_PAGE);

        boolean isCompleteAndClose = moworkflow != null && moworkflow.equalsIgnoreCase("completeandclose");

        return isInsidePage || (isHomePage && isCompleteAndClose == false);
    }

    private boolean isHostInAllowedList(@NonNull Uri url) {
        if (isMyChartSite(url)) {
            return true;
        }
        return !WebUtil.applicationShouldHandleUrlWithAllowedHosts(url.toString(), _allowedHosts);
    }

    /**
     * Compares the whole string, so a Content-Type with parameters, such as "application/pdf;
     * x=y", does not match.
     */
    private boolean isMimeTypePdf(@Nullable String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    private boolean isMimeTypeHtml(@Nullable String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    @Nullable
    private String getWebBlobFileMimeType(@NonNull Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getContentType();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Callbacks through which the routing and page events above act on the hosting screen.
     */
    interface Client {
        void onPageStarted(String newUrl);
        void onPageFinished(String newUrl);
        void onPageCommitVisible(String url);
        void onHttpError();
        void onMyChartError();
        void onMyChartLoginRedirect();
        void onTimeout();
        void launchEpicHttpInMyChart(@NonNull Uri url);

        /**
         * @param isMyChartDomain true if the site is on the MyChart domain, false if it is another
         *                        allowed site.
         * @return True if handled
         */
        boolean shouldOverrideUrlLoadingInMyChart(@NonNull Uri url, boolean isMyChartDomain);
        void launchInExternalBrowser(@NonNull Uri url);
        void launchAllowedPdf(@NonNull Uri url);
        void launchInExternalApp(@NonNull Uri url);
        void logoutAndClose();
        void downloadFile(FileDownloadArgs downloadArgs);
        boolean isShowingWebBlobHtmlFile();
        void setIsShowingWebBlobHtmlFile(boolean showing);
    }
}
