/*
 * Request body describing a topic audit event, with Gson names taken from the annotations. It is
 * built once through the constructor and has no accessors.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TopicAuditRequest {

    @SerializedName("TopicID")
    private int topicId;

    @SerializedName("OrganizationID")
    private String organizationId;

    @SerializedName("UriId")
    private String uriId;

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("AuditLppId")
    private String auditLppId;

    /**
     * The extras map is converted by GsonUtil.ListToMapAdapter rather than by Gson's default map
     * handling.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("AuditExtras")
    private Map<String, String> auditExtras;

    public TopicAuditRequest(int topicId, String organizationId, String uriId, String identifier, String auditLppId, Map<String, String> auditExtras) {
        this.topicId = topicId;
        this.organizationId = organizationId;
        this.uriId = uriId;
        this.identifier = identifier;
        this.auditLppId = auditLppId;
        this.auditExtras = auditExtras;
    }
}
