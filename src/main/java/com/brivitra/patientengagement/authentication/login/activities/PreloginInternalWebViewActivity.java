/*
 * Loads the URL from its intent in a WebView with JavaScript enabled and inspects each navigation.
 * An epicmychart link ends the activity with RESULT_OK and two booleans that tell the caller
 * whether passcode or biometric login was requested. createIntent packs the URL and host list that
 * onCreate reads back.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.Arrays;

/**
 * Shows an organization's own login page. The page asks for a passcode or biometric login by
 * opening epicmychart://openlogin or epicmychart://biologin, which ends this screen with that
 * request; pages off the allowed hosts open in the browser.
 */
public class PreloginInternalWebViewActivity extends AppCompatActivity {
    /**
     * Result extras: exactly one is true for openlogin or biologin, and both are false for any
     * other epicmychart host.
     */
    public static final String startPasscodeKey = "startPasscode";
    public static final String startBiometricKey = "startBiometric";
    private static final String URL_EXTRA = "url";
    private static final String HOSTS_EXTRA = "allowedHosts";

    public static Intent createIntent(Context context, String url, String[] allowedHosts) {
        return new Intent(context, PreloginInternalWebViewActivity.class).putExtra(URL_EXTRA, url).putExtra(HOSTS_EXTRA, allowedHosts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        String[] hosts = getIntent().getStringArrayExtra(HOSTS_EXTRA);
        String url = getIntent().getStringExtra(URL_EXTRA);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if ("epicmychart".equals(uri.getScheme())) {
                    setResult(RESULT_OK, new Intent().putExtra(startPasscodeKey, "openlogin".equals(uri.getHost()))
                            .putExtra(startBiometricKey, "biologin".equals(uri.getHost())));
                    finish();
                    // Returning true stops the WebView from trying to load a scheme it can't open.
                    return true;
                }
                if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(uri.toString(), Arrays.asList(hosts))
                        && WebUtil.applicationShouldHandleUrlWithAllowedHost(uri.toString(), url)) {
                    WebUtil.launchBrowser(PreloginInternalWebViewActivity.this, uri.toString());
                    // Returning true stops the WebView from also loading the URL that was handed
                    // to the browser.
                    return true;
                }
                // Every other URL loads inside the WebView.
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}
