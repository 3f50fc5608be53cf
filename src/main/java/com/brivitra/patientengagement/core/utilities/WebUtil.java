package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WebUtil {

    /**
     * Boolean extras that launchInternalWebView sets to true on the custom tab intent, to hide the
     * tab's star and download buttons.
     */
    public static final String CustomTabsDisableDownloadButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON";
    public static final String CustomTabsDisableStarButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON";

    /**
     * Launches the device's browser to handle the given url.
     * @param activity The activity that is launching the web browser.
     * @param url The url to open.
     */
    public static void launchBrowser(Activity activity, String url) {
        // Null or blank urls, and urls for which IntentUtil gives no intent, do nothing. activity
        // is only dereferenced past this point.
        if (!StringUtils.isNullOrWhiteSpace(url)) {
            Intent intent = IntentUtil.getBrowserIntent(url);
            if (intent != null) {
                // setFlags replaces any flags IntentUtil put on the intent instead of adding to
                // them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any failure to start, such as no app able to view the url, shows this toast
                // instead of crashing.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * @return True, if the device has an internet connection. False otherwise.
     */
    public static boolean hasInternetConnection(Context context) {
        // False when the service is missing. A network counts only if it is both available and
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Encodes # signs in the given url to allow it to be loaded in a web view.
     * @param url The url to encode.
     * @return The encoded String, or an empty string if the given url is null or whitespace.
     */
    public static String safeEncode(String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return "";
        }

        // replaceAll takes a regex, but '#' has no special meaning there, so each sign is replaced
        // literally: "a#b#c" becomes "a%23b%23c". The fragment separator is encoded too, and
        // existing '%' signs are left as they are.
        return url.replaceAll("#", "%23");
    }

    /**
     * Checks the host of the given url against the host of a single allowed url.
     * @param url the url for which to verify the application's ability to handle.
     * @param allowedUrl the allowed url to check if the host is the same
     */
    public static boolean applicationShouldHandleUrlWithAllowedHost(String url, String allowedUrl) {
        List<String> allowedUrls = new ArrayList<>(1);
        // allowedUrl must not be null. Lowercasing does not change the result, since hosts are
        // compared ignoring case.
        allowedUrls.add(allowedUrl.toLowerCase(Locale.US));
        return applicationShouldHandleUrlWithAllowedHosts(url, allowedUrls);
    }

    /**
     * Determines whether the given url should be handled by another application, i.e. that the
     * given url is not hosted under one of the given allowedUrls.
     * @param url The url to verify.
     * @param allowedUrls The urls whose hosts are handled internally.
     * @return False, if the url is null, an embedded youtube video, has no host, or is hosted under
     * one of the allowed urls. True otherwise, including when no allowed urls are given.
     */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(String url, List<String> allowedUrls) {
        if (url == null) {
            return false;
        }

        // This check comes before the allowed-list check, so embedded YouTube videos stay in the
        // app even when no allowed urls are given.
        if (isEmbeddedYoutube(url)) {
            return false;
        }

        if (allowedUrls == null || allowedUrls.size() == 0) {
            return true;
        }

        String inputHost = getHostFromUrl(url);

        // The inputHost can be null for urls without a host, such as tel: or mailto: links
        if (StringUtils.isNullOrWhiteSpace(inputHost)) {
            return false;
        }

        for (String allowedUrl : allowedUrls) {
            String allowedHost = getHostFromUrl(allowedUrl);
            if (StringUtils.isNullOrWhiteSpace(allowedHost)) {
                continue;
            }

            if (inputHost.equalsIgnoreCase(allowedHost)) {
                return false;
            } else {
                // When the input host has more labels than the allowed host, the leftmost label is
                // dropped and the rest is checked again. This accepts subdomains at any depth.
                // Example: "a.b.example.com" against "example.com" recurses on "b.example.com",
                // then "example.com", which matches.
                String[] inputHostParts = inputHost.split("\\.");
                String[] allowedParts = allowedHost.split("\\.");
                if (inputHostParts.length > allowedParts.length) {
                    String restOfInputHost = dropFirstString(inputHostParts);
                    List<String> newList = new ArrayList<>();
                    newList.add(allowedHost);
                    if (!applicationShouldHandleUrlWithAllowedHosts(restOfInputHost, newList)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Determines if the given url is a youtube video that is trying to be embedded in the webview.
     */
    public static boolean isEmbeddedYoutube(String url) {
        // Using the URI class to get the host and path of the url.
        if (url == null) {
            return false;
        }

        String host = WebUtil.getHostFromUrl(url);
        if (host == null) {
            return false;
        }

        if (!host.equalsIgnoreCase("youtube.com") && !host.equalsIgnoreCase("youtube-nocookie.com")) {
            return false;
        }

        // Only paths starting with "/embed" count, such as "/embed/abc". A "/watch" page returns
        // false.
        String path = WebUtil.getPathFromUrl(url);
        if (path == null) {
            return false;
        }

        return path.startsWith("/embed");
    }

    /**
     * Return a concatenation of all the strings in the array, delimited by '.', except for the first word.
     * e.g. "com.blah.foo" --> "blah.foo"
     */
    private static String dropFirstString(String[] strings) {
        // Null for fewer than two parts, since nothing would remain.
        if (strings == null || strings.length < 2) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i=1; i<strings.length; i++) {
            builder.append(strings[i]);
            if (i < strings.length - 1) {
                builder.append(".");
            }
        }
        return builder.toString();
    }

    /**
     * Returns just the host of the given url.
     */
    public static String getHostFromUrl(String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }

        URI uri;
        try {
            // URI.create throws IllegalArgumentException on syntax it rejects, such as spaces, and
            // that case yields null.
            uri = URI.create(url);
        } catch (Exception e) {
            return null;
        }

        if (uri == null) {
            return null;
        }

        String host;
        if (StringUtils.isNullOrWhiteSpace(uri.getScheme())) {
            uri = URI.create("http://" + url);
            if (uri != null) {
                host = uri.getHost();
            } else {
                host = null;
            }
        } else {
            host = uri.getHost();
        }

        // Urls with a scheme but no authority, such as "mailto:" or "tel:" links, reach here with
        // a null host.
        if (StringUtils.isNullOrWhiteSpace(host)) {
            return null;
        }

        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /*
     * Returns just the path of the given url.
     */
    public static String getPathFromUrl(String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }

        URI uri;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            return null;
        }

        if (uri == null) {
            return null;
        }

        return uri.getPath();
    }

    /**
     * Appends a query parameter to the given url
     * @param url The url to add the parameter to
     * @param watermarkParamName the query param name
     * @param watermarkType the query param value
     * @return The String of the new url
     */
    public static String addQueryParamToUrl(String url, String watermarkParamName, String watermarkType) {
        String newQuery;
        // Any "?" in the url counts as an existing query. Name and value are appended without
        // encoding, and url must not be null.
        if (url.contains("?")) {
            newQuery = "&" + watermarkParamName + "=" + watermarkType;
        } else {
            newQuery = "?" + watermarkParamName + "=" + watermarkType;
        }
        return url + newQuery;
    }

    /**
     * Launches the url in a custom tab, colored with the current organization's theme or else the given theme
     * @param context Context
     * @param url The url to launch the browser for
     * @param currentTheme The theme of the currently signed-in app
     */
    public static void launchInternalWebView(Context context, String url, IPETheme currentTheme) {

        // Only an AppCompatActivity can host the listener. Any other context returns without
        // opening the tab.
        Lifecycle lifecycle = null;
        if (context instanceof AppCompatActivity) {
            lifecycle = ((AppCompatActivity) context).getLifecycle();
        }

        if(lifecycle == null)
            return;
        // If the activity is already resumed, addObserver delivers ON_RESUME to the new listener
        // at once. Adding the listener before the flag is set below keeps that catch-up call from
        // clearing the flag.
        lifecycle.addObserver(new CustomTabsListener());

        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

        // The organization's theme takes precedence over currentTheme. With neither, the tab keeps
        // the browser's default toolbar color.
        IPETheme chosenTheme = ContextProvider.getThemeForCurrentOrganization();

        if (chosenTheme == null)
           chosenTheme = currentTheme;

        if (chosenTheme != null) {
            customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(chosenTheme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
                    .build());
        }

        customTabsIntentBuilder.setShowTitle(false);
        customTabsIntentBuilder.setInstantAppsEnabled(false);
        customTabsIntentBuilder.setUrlBarHidingEnabled(true);

        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        // Stays true until the hosting activity resumes after the tab, when CustomTabsListener
        // clears it.
        DeviceUtil.setCustomtabsOpened(true);
        Uri webUri = Uri.parse(url);
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabsIntent.intent.putExtra(CustomTabsDisableStarButton, true); // disables the favorites/star button
        customTabsIntent.intent.putExtra(CustomTabsDisableDownloadButton, true);
        customTabsIntent.launchUrl(context, webUri);

    }

    /**
     * Clears the custom-tabs-opened flag each time the activity that launched the tab resumes.
     */
    private static class CustomTabsListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            if(DeviceUtil.getCustomTabsOpened())
                DeviceUtil.setCustomtabsOpened(false);
        }
    }

    private WebUtil() {
        //Private constructor to prevent instances from being created of this utility class.
    }

}
