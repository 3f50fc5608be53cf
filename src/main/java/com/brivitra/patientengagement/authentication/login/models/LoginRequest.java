/*
 * Base for login requests: it holds a username, one credential and device and screen details, and
 * writes them as parameters onto an authenticate web service call. Subclasses only name the
 * credential, so the same value is sent as Password, Token or AuthenticationToken depending on the
 * request class.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.core.webservice.WebService;

public abstract class LoginRequest {
    private final String username;
    private final String credential;
    private final String deviceId;
    private final String appId;
    /**
     * Subclasses pass their userAgentString argument here, and addParameters sends it as
     * WebsiteName.
     */
    private final String websiteName;
    private final int screenWidth;
    private final int screenHeight;
    private final boolean usernameEncrypted;

    public LoginRequest (String username, String credential, String deviceId, String appId, String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        this.username = username;
        this.credential = credential;
        this.deviceId = deviceId;
        this.appId = appId;
        this.websiteName = websiteName;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.usernameEncrypted = usernameEncrypted;
    }

    /**
     * Supplies the parameter name under which the credential value is sent.
     */
    public abstract String getCredentialType();

    /**
     * Adds eight parameters, one per field; only the credential's name varies, coming from
     * getCredentialType.
     */
    public void addParameters(WebService<AuthenticateResponse> authenticateWebService) {
        authenticateWebService.addParameter("Username", username);
        authenticateWebService.addParameter(getCredentialType(), credential);
        authenticateWebService.addParameter("DeviceID", deviceId);
        authenticateWebService.addParameter("AppID", appId);
        authenticateWebService.addParameter("WebsiteName", websiteName);
        authenticateWebService.addParameter("ScreenWidth", screenWidth);
        authenticateWebService.addParameter("ScreenHeight", screenHeight);
        authenticateWebService.addParameter("UsernameEncrypted", usernameEncrypted);
    }
}
