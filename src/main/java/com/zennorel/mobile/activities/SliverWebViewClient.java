/*
 * Handles links the same way as the news page, through NewsWebViewClient.openLink. The only
 * difference is the token flag, which comes from whether the user is signed in, read afresh for
 * each link.
 */
package com.zennorel.mobile.activities;

/**
 * The main screen's sliver: its links run app actions (such as a sliver click), others open in
 * the app's browser, with the user's token when signed in.
 */
class SliverWebViewClient extends MainActivity.UCHMainWebView {
    private final MainActivity activity;

    SliverWebViewClient(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected boolean handleUrl(String url, boolean isRedirect) {
        return NewsWebViewClient.openLink(activity, url, isRedirect, activity.getUserViewModel().isLoggedIn());
    }
}
