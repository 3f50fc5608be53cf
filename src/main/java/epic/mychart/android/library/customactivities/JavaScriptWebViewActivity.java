/*
 * Sets up a WebView with JavaScript on and a client that offers every navigation to handleUri
 * first. The subclass then reads its intent and builds its views. loadFeature asks for the current
 * patient's link for a feature key, shows a loading view while waiting and loads the returned URL.
 * A failure shows an error that closes the screen.
 */
package epic.mychart.android.library.customactivities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibleLinkLoader;
import epic.mychart.android.library.springboard.ExtensibleLinkParameter;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.List;

/**
 * A screen showing a feature's web page with JavaScript on. Subclasses read their intent in
 * setUpFromIntent (before setUpViews), may take the page's links in handleUri, and hear of the
 * screen closing in onFinishing.
 */
public abstract class JavaScriptWebViewActivity extends TitledMyChartActivity {
    protected int contentType;
    protected String title;
    protected View loadingContainer;
    /**
     * getClass() gives the runtime class, so this holds the subclass's simple name.
     */
    protected String sourceTag = getClass().getSimpleName();
    private WebView webView;

    protected abstract void setUpFromIntent(android.content.Intent data);

    protected abstract void setUpViews();

    /** A link the page opens; true when it was handled here and the page stays. */
    protected boolean handleUri(Uri uri) {
        return false;
    }

    protected void onFinishing() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_javascript_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initializeViews() {
        webView = findViewById(R.id.wp_javascript_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning handleUri's result means false, the default, lets the WebView load the
                // URL itself.
                return handleUri(Uri.parse(url));
            }
        });
        // Runs after webView is set, and in this order, so the views can use what was read from
        // the intent.
        setUpFromIntent(getIntent());
        setUpViews();
    }

    /** Asks for the feature's page and shows it. */
    protected void loadFeature(String featureKey, List<ExtensibleLinkParameter> parameters, boolean showLoading) {
        // loadingContainer is set by the subclass and may be null, in which case no loading view
        // is shown.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
        ExtensibleLinkLoader.getExtensibleLink(this, SessionStore.getCurrentPatient(), CustomFeature.create(featureKey, false), parameters,
                new ExtensibleLinkLoader.OnExtensibleLinkListener() {
                    @Override
                    public void onFailGetExtensibleLink(LoadError error) {
                        // A failed request shows the error and closes the screen when the alert is
                        // dismissed.
                        handleLoadError(error, true);
                    }

                    @Override
                    public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                        // The loading view is hidden before the page starts loading.
                        if (loadingContainer != null) {
                            loadingContainer.setVisibility(View.GONE);
                        }
                        webView.loadUrl(response.getUrl());
                    }
                }, null);
    }

    @Override
    public void finish() {
        // Runs on every finish, including those started by error alerts.
        onFinishing();
        super.finish();
    }
}
