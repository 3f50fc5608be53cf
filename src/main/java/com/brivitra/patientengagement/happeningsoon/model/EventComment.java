/*
 * Gson model that carries only the comment text of an event.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class EventComment {
    @SerializedName("Comments")
    private String comments;

    public String getComments() {
        return comments;
    }

}
