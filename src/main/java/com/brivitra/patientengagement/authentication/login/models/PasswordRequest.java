/*
 * Login request whose credential is a password, sent under the Password parameter; the user agent
 * string is sent as WebsiteName.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class PasswordRequest extends LoginRequest {
    public PasswordRequest(String username, String password, String deviceId, String appId, String userAgentString, int width, int height, boolean encrypted) {
        super(username, password, deviceId, appId, userAgentString, width, height, encrypted);
    }

    @Override
    public String getCredentialType() {
        return "Password";
    }
}
