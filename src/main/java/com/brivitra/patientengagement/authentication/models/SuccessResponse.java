package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a response related to the success or failure of the requested operation
 */
public class SuccessResponse {

    /**
     * Gson sets this from "Success"; it stays false when the key is absent.
     */
    @SerializedName("Success")
    private boolean success;
}
