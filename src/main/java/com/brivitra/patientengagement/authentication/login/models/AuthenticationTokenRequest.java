/*
 * Login request whose credential is an authentication token; the base class sends every parameter
 * to the authenticate web service.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class AuthenticationTokenRequest extends LoginRequest {
    public AuthenticationTokenRequest(String username, String authenticationToken, String deviceId, String appId, String userAgentString, int width, int height, boolean encrypted) {
        super(username, authenticationToken, deviceId, appId, userAgentString, width, height, encrypted);
    }

    @Override
    public String getCredentialType() {
        // LoginRequest.addParameters uses this string as the parameter name for the credential
        // value.
        return "AuthenticationToken";
    }
}
