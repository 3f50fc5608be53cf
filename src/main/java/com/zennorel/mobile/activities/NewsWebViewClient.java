/*
 * The web client for the main screen's news page. It is an inner subclass of
 * MainActivity.UCHMainWebView, so it is created through an activity instance. Its openLink is also
 * used by SliverWebViewClient, which passes its own token flag.
 */
package com.zennorel.mobile.activities;

import android.view.View;
import android.webkit.WebView;

import com.zennorel.mobile.R;
import com.zennorel.mobile.models.ActionWithParams;
import com.zennorel.mobile.models.WebActionProperties;
import com.zennorel.mobile.services.NavigationService;

/**
 * The main screen's news page: a link that names an app action runs it, any other link the user
 * opens shows in the app's browser, and the wait overlay lifts once the page has loaded.
 */
class NewsWebViewClient extends MainActivity.UCHMainWebView {
    private final MainActivity activity;

    NewsWebViewClient(MainActivity activity) {
        // The qualified super call supplies the enclosing MainActivity instance that the inner
        // superclass needs.
        activity.super();
        this.activity = activity;
    }

    @Override
    protected boolean handleUrl(String url, boolean isRedirect) {
        return openLink(activity, url, isRedirect, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.findViewById(R.id.wait_layout).setVisibility(View.GONE);
    }

    /** Shared with the sliver: redirects load in place; clicks go to an action or the browser. */
    static boolean openLink(MainActivity activity, String url, boolean isRedirect, boolean withToken) {
        if (isRedirect) {
            // Returning false lets the WebView load the redirect itself.
            return false;
        }
        ActionWithParams action = new ActionWithParams(url);
        if (action.isValid()) {
            NavigationService.INSTANCE.navigate(activity, action);
        } else {
            // withToken decides whether the browser screen gets the user's token; popups from that
            // page open externally.
            NavigationService.INSTANCE.launchGenericWebView(new WebActionProperties(url, null, true, withToken, true, com.zennorel.mobile.enums.AllowPopups.External), activity);
        }
        return true;
    }
}
