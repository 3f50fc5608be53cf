/*
 * Routes a URL from the login page by its host and then its prefix, in that order. A saml host
 * wins even under the epichttp prefix. The epichttp prefix shows the text query parameter in a
 * LongTextDialogFragment. Anything else opens in the browser. Calls need an Activity context, and
 * the dialog also needs a FragmentActivity.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LongTextDialogFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

/**
 * Opens the links of the login page: a SAML login method opens its identity provider's page in
 * SAMLLoginActivity; a banner's long text, which travels as a link of its own, is shown in a
 * dialog; any other link opens in the browser.
 */
public final class LoginLinkHandler {
    /**
     * Links that start with this exact, case-sensitive prefix carry text to show rather than a
     * page to open.
     */
    public static final String deepLinkPrefix = "epichttp://";
    public static final String longStringKey = "longstring";
    public static final String longStringHtmlKey = "longstringhtml";
    public static final String stringKey = "text";

    private LoginLinkHandler() {
    }

    public static void handleLink(Context context, OrganizationLogin organizationLogin, String url) {
        // Blank URLs and non-Activity contexts are dropped without any message.
        if (StringUtils.isNullOrWhiteSpace(url) || !(context instanceof Activity)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The host match ignores case. The identity provider's address comes from the samlurl
        // parameter, and the phonebook entry must be an IPEOrganization or the cast throws.
        if ("saml".equalsIgnoreCase(uri.getHost())) {
            context.startActivity(SAMLLoginActivity.createIntent(context, uri.getQueryParameter("samlurl"),
                    (IPEOrganization) organizationLogin.getPhonebookEntry(), organizationLogin.getStatusBarColor()));
            return;
        }
        if (url.startsWith(deepLinkPrefix)) {
            String text = uri.getQueryParameter(stringKey);
            if (text != null && context instanceof FragmentActivity) {
                String html = longStringHtmlKey.equals(uri.getHost()) ? text : TextUtils.htmlEncode(text);
                LongTextDialogFragment.newInstance(html).show(((FragmentActivity) context).getSupportFragmentManager(), null);
            }
            // Text links never reach the browser, even when the text parameter is missing or the
            // context isn't a FragmentActivity.
            return;
        }
        WebUtil.launchBrowser((Activity) context, url);
    }
}
