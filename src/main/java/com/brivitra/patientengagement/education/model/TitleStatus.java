package com.brivitra.patientengagement.education.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * TitleStatus is a tuple with (titleKey, status (as a code))
 * </p>
 */

public class TitleStatus {

    @SerializedName("TitleKey")
    private String titleKey;

    /**
     * Holds a status code string such as those from ElementStatus.getStatusCode, not the enum
     * itself.
     */
    @SerializedName("Status")
    private String status;

    public TitleStatus(String titleKey, String status) {
        this.titleKey = titleKey;
        this.status = status;
    }
}
