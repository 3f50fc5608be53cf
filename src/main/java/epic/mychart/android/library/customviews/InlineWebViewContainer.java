/*
 * Wraps one WebView that fills the width and wraps its height, and routes every navigation the
 * page attempts through openLink. The constructors fix link handling and the external organization
 * for the life of the view. loadHtml is the only way content enters.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * HTML shown inside a screen, as tall as its content. With link handling on, a tapped link leaves
 * the page for the app that opens it; for another organization's content it is not opened and
 * an alert names that organization.
 */
public class InlineWebViewContainer extends FrameLayout {
    private final WebView webView;
    /**
     * false lets the WebView follow links itself.
     */
    private final boolean handleLinks;
    /**
     * Set when the HTML belongs to another organization; its links are then blocked with an alert.
     */
    private final String externalOrganizationName;

    public InlineWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, links are handled and the content is treated as this
        // organization's.
        handleLinks = true;
        externalOrganizationName = null;
        webView = addWebView(context);
    }

    public InlineWebViewContainer(Context context, boolean handleLinks) {
        this(context, handleLinks, null);
    }

    public InlineWebViewContainer(Context context, boolean handleLinks, String externalOrganizationName) {
        super(context);
        this.handleLinks = handleLinks;
        this.externalOrganizationName = externalOrganizationName;
        webView = addWebView(context);
    }

    private WebView addWebView(Context context) {
        WebView view = new WebView(context);
        // Every navigation, including tapped links, passes through openLink before the WebView
        // loads it.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return openLink(url);
            }
        });
        // A WRAP_CONTENT height lets the container grow with the page.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private boolean openLink(String url) {
        if (!handleLinks) {
            // Returning false from shouldOverrideUrlLoading lets the WebView load the URL in
            // place.
            return false;
        }
        if (externalOrganizationName != null) {
            // The message names the app's brand and the other organization, and the link is
            // dropped.
            AlertDialogHelper.showAlert(getContext(), getContext().getString(R.string.wp_shared_h2g_deeplink_error_message, SessionStore.getBrandName(), externalOrganizationName));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no app can open the URL, nothing happens, but the link is still consumed.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        }
        // Returning true in both branches keeps the page from navigating inside the view.
        return true;
    }

    public void loadHtml(String html) {
        // With no base URL, relative links in the HTML have no page origin to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
