/*
 * Request body pairing two encrypted identifiers with free-form string extras. Gson writes them
 * under the PascalCase names in the annotations. Note that the constructor takes the Lpp id first.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ActionAuditRequest {

    @SerializedName("EncryptedCctId")
    private String encryptedCctId;

    @SerializedName("EncryptedLppId")
    private String encryptedLppId;

    @SerializedName("ActionAuditExtras")
    private Map<String, String> actionAuditExtras;

    public ActionAuditRequest(String encryptedLppId, String encryptedCctId, Map<String, String> actionAuditExtras) {
        this.encryptedCctId = encryptedCctId;
        this.encryptedLppId = encryptedLppId;
        this.actionAuditExtras = actionAuditExtras;
    }
}
