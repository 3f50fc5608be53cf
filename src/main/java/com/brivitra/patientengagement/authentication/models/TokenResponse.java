package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a response with a token and user id
 */
public class TokenResponse {

    /**
     * Token and UserId are filled by Gson from the matching JSON keys; either may be null.
     */
    @SerializedName("Token")
    private String token;

    @SerializedName("UserId")
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() { return userId; }
}
