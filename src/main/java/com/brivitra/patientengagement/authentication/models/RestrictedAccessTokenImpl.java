/*
 * Holds a restricted-access token together with its type, username and organization id as plain
 * immutable values, and can report whether the values needed to use it are present.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Basic implementation of an IRestrictedAccessToken
 */
public class RestrictedAccessTokenImpl implements IAuthenticationComponentAPI.IRestrictedAccessToken {

    private IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType;
    private String token;
    private String username;
    private String orgId;

    public RestrictedAccessTokenImpl(IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType, String token, String username, String orgId) {
        this.tokenType = tokenType;
        this.token = token;
        this.username = username;
        this.orgId = orgId;
    }

    @Override
    public String getOrgId() { return orgId; }

    @Override
    public IAuthenticationComponentAPI.RestrictedAccessTokenType getTokenType() {
        return tokenType;
    }

    /**
     * This accessor is not part of the interface, so callers need this concrete type to read the
     * raw token.
     */
    public String getTokenValue() {
        return token;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean hasValues() {
        // True only when the token, username and org id all have visible text. The token type is
        // not checked.
        return !StringUtils.isNullOrWhiteSpace(token) && !StringUtils.isNullOrWhiteSpace(username) && !StringUtils.isNullOrWhiteSpace(orgId);
    }
}
