/*
 * Login request whose credential is a token, sent as the Token parameter; the base class adds the
 * rest.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class TokenRequest extends LoginRequest {
    public TokenRequest(String username, String token, String deviceId, String appId, String userAgentString, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        super(username, token, deviceId, appId, userAgentString, screenWidth, screenHeight, usernameEncrypted);
    }

    @Override
    public String getCredentialType() {
        // Parameter name for the credential value in addParameters.
        return "Token";
    }
}
