/*
 * Builds the User-Agent header value from a settable prefix, a fixed app version and the device's
 * model and OS release. The model and release are read once, when the shared instance is first
 * created.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

/**
 * Gives an API for accessing/constructing User Agent Strings.
 */
public class UserAgentProvider {

    private final String _appVersion;
    private final String _modelName;
    private final String _osVersion;

    private static final String DEFAULT_USER_AGENT = "Epic";
    private String _userAgentPrefix;

    private static UserAgentProvider _instance;

    private UserAgentProvider(String appVersion, String modelName, String osVersion){
        _appVersion = appVersion;
        _modelName = modelName;
        _osVersion = osVersion;

        _userAgentPrefix = UserAgentProvider.DEFAULT_USER_AGENT;
    }

    public static UserAgentProvider getInstance() {
        if (_instance == null) {
            String modelName = "";
            String osVersion = "";
            if(Build.MODEL != null) {
                // Whitespace becomes underscores because the header separates its fields with
                // spaces, so a model such as "Model A" is sent as "Model_A"; a null value leaves
                // the field empty.
                modelName = Build.MODEL.replaceAll("\\s","_");
            }
            if(Build.VERSION.RELEASE != null) {
                osVersion = Build.VERSION.RELEASE.replaceAll("\\s","_");
            }
            UserAgentProvider userAgentProvider = new UserAgentProvider("9.8.3", modelName, osVersion);
            _instance = userAgentProvider;
        }

        return _instance;
    }

    /**
     * There is only one instance, so the new prefix applies to every later user-agent string in
     * the process.
     */
    public void setUserAgentPrefix(String userAgentPrefix){
        _userAgentPrefix = userAgentPrefix;
    }

    public String getUserAgentString() {
        // return Epic/1.0.0 model/XT1018 OS/4.4.4
        return _userAgentPrefix + "/" + _appVersion + " model/" + _modelName + " OS/" + _osVersion;
    }
}
