/*
 * Extends a person with the signed-in account's app, device, locale and username, its session
 * tokens by type, a web-service address for each URL type, its security points, and whether the
 * session has timed out.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * The signed-in account: its session token, device and the web-service address it uses.
 */
public interface IPEUser extends IPEPerson {
    String getAppID();

    String getDeviceID();

    String getLocaleString();

    IPEPatient getPatient();

    String getToken(TokenType tokenType);

    /**
     * Tokens are kept per TokenType; the video web service reads one from here into its
     * Authorization header.
     */
    void setToken(String token, TokenType tokenType);

    String getUsername();

    String getWebServiceUrl(UrlType urlType);

    boolean hasSecurityPoint(String securityPoint);

    boolean isTimeout();
}
