package com.brivitra.patientengagement.shareeverywhere;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

// The model from the body of the response for a share token request
@SuppressWarnings("unused")
public class ShareTokenResponse {
    /**
     * Gson maps these JSON keys to the fields; renaming the keys breaks parsing, while field names
     * can change freely.
     */
    @SerializedName("ShareEverywhereToken")
    private String token;

    @SerializedName("Expiration")
    private Date expiration;

    public Date getExpiration() {
        return expiration;
    }

    public String getToken() {
        return token;
    }
}
