/*
 * Gson-mapped result of the GetMyChartUrl calls. The field initializers mean an omitted key yields
 * an empty string, false or an empty list rather than null.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class GetMyChartUrlResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL = "";
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;
    @SerializedName("AllowedHosts")
    private final List<String> _allowedHosts = new ArrayList<>();

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public String getRedirectURL() {
        return _redirectURL;
    }

    public boolean shouldLaunchOutsideApp() {
        return _launchOutsideApp;
    }
}
