/*
 * Gson-mapped result of the login-token calls. It holds a redirect URL, flags for posting SSO data
 * or opening outside the app, allowed hosts, and SSO name/value pairs that
 * getUriEncodedSsoPostData turns into a form-encoded string.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The response object for fetching a token for external SSO.
 */

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class GetLoginTokenResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL;
    @SerializedName("IsSSOPost")
    private boolean _isSSOPost;
    //Default the launch outside app parameter to false
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;
    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;
    @SerializedName("SSOParams")
    private List<Parameter> _ssoParams;

    public String getRedirectURL() {
        return _redirectURL;
    }

    public boolean isSSOPost() {
        return _isSSOPost;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public String getUriEncodedSsoPostData() {
        if (_ssoParams != null && !_ssoParams.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            // Each pair is percent-encoded and joined in list order, so (a, x y) and (b, 1) give
            // a=x%20y&b=1; a null or empty list gives an empty string.
            for (Parameter param : _ssoParams) {
                builder.appendQueryParameter(param.getName(), param.getValue());
            }
            return builder.build().getEncodedQuery();
        }
        return "";
    }

    public boolean shouldLaunchOutsideApp() {
        return _launchOutsideApp;
    }
}
