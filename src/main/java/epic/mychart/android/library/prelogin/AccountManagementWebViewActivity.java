/*
 * Picks one of the server's account management URLs for the requested action and shows it full
 * screen in a WebView. makeIntent puts the URL in an extra and onCreate loads it, so the activity
 * must be started through makeIntent.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the organization's web page for signing up or recovering a username or password.
 */
public class AccountManagementWebViewActivity extends AppCompatActivity {
    public enum AcctManagementType {
        UsernameRecovery, PasswordRecovery, SignUp
    }

    private static final String EXTRA_URL = "AccountManagementWebViewActivity#url";

    public static Intent makeIntent(Context context, WebServer server, AcctManagementType type) {
        String url;
        switch (type) {
            case UsernameRecovery:
                url = server.getUsernameRecoveryUrl();
                break;
            case PasswordRecovery:
                url = server.getPasswordRecoveryUrl();
                break;
            // SignUp, and any value added later, falls through to the sign-up URL.
            default:
                url = server.getSignUpUrl();
                break;
        }
        return new Intent(context, AccountManagementWebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // A missing extra gives null here. The URL is read once, on creation.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
