/*
 * Request body that wraps a list of encrypted identifiers, which Gson serializes under the key
 * EncryptedCctIds.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EncryptedCctIdsRequest {

    @SerializedName("EncryptedCctIds")
    List<String> encryptedCctIds;

    public EncryptedCctIdsRequest(List<String> encryptedCctIds) {
        this.encryptedCctIds = encryptedCctIds;
    }
}
