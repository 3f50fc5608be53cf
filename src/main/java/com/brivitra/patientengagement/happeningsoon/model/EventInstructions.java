/*
 * Holds an event's instructions in plain text and HTML, together with the procedures and providers
 * read from JSON. The has methods let callers check for content before showing a section, and
 * getUniqueProviders removes repeated providers.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Model representing Event Instructions, with their procedures and providers.
 */
public class EventInstructions {
    @SerializedName("InstructionsPlainText")
    private String instructionsPlainText;

    @SerializedName("InstructionsHTML")
    private String instructionsHtml;

    @SerializedName("Procedures")
    private ArrayList<Procedure> procedures;

    @SerializedName("Providers")
    private ArrayList<Provider> providers;

    public String getInstructionsPlainText() {
        return instructionsPlainText;
    }

    public String getInstructionsHtml() {
        return instructionsHtml;
    }

    public ArrayList<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * Builds a new list on each call and keeps the first provider seen for each provider ID, in
     * the original order. Providers A, B, A give A, B.
     */
    public ArrayList<Provider> getUniqueProviders() {
        ArrayList<Provider> uniqueProviders = new ArrayList<>();
        HashSet<String> providerIds = new HashSet<>();
        for (Provider provider : providers) {
            if (!providerIds.contains(provider.getProviderID())) {
                uniqueProviders.add(provider);
                providerIds.add(provider.getProviderID());
            }
        }
        return uniqueProviders;
    }

    public Boolean hasInstructions() {
        // True when either form has non-blank text, so the caller still decides which form to
        // show.
        return !StringUtils.isNullOrWhiteSpace(instructionsPlainText) || !StringUtils.isNullOrWhiteSpace(instructionsHtml);
    }

    public Boolean hasProcedures() {
        return procedures != null ? procedures.size() > 0 : false;
    }

    public Boolean hasProviders() {
        return providers != null ? providers.size() > 0 : false;
    }
}
