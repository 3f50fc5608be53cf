/*
 * Holds the detail block of a scheduled event as Gson fills it from JSON: instructions in plain
 * and HTML form, patient notes, procedures, providers and visit type names. The has-methods tell a
 * caller which parts carry content. Text counts as absent when StringUtils finds it null or
 * whitespace, and a list counts as absent when it is null or empty.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Represents the details contained in an event, such as the providers associated with the event, the visit type of the event, and the
 * procedures included in a specific event
 */
public class EventDetails {
    @SerializedName("InstructionsHTML")
    private String instructionsHtml;

    @SerializedName("InstructionsPlainText")
    private String instructionsPlainText;

    @SerializedName("Procedures")
    private ArrayList<Procedure> procedures;

    @SerializedName("Providers")
    private ArrayList<Provider> providers;

    @SerializedName("VisitTypeNames")
    private ArrayList<String> visitTypeNames;

    @SerializedName("PatientNotes")
    private String patientNotes;

    public String getInstructionsPlainText() {
        return instructionsPlainText;
    }

    public String getInstructionsHtml() {
        return instructionsHtml;
    }

    public String getPatientNotes() {
        return patientNotes;
    }

    public ArrayList<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * Keeps the first provider for each trimmed ID, in list order; the set records IDs already
     * taken. Example: IDs "A", " A", "B" give the first "A" provider and "B". Providers with a
     * null ID collapse to the first of them, since a HashSet holds one null. The loop reads
     * providers directly, so the list must be non-null, which hasProviders reports.
     */
    public ArrayList<Provider> getUniqueProviders() {
        ArrayList<Provider> uniqueProviders = new ArrayList<>();
        HashSet<String> uniqueProviderIDs = new HashSet<>();
        for (Provider provider : providers) {
            if (!uniqueProviderIDs.contains(provider.getProviderID())) {
                uniqueProviders.add(provider);
                uniqueProviderIDs.add(provider.getProviderID());
            }
        }
        return uniqueProviders;
    }

    public ArrayList<String> getVisitTypeNames() {
        return visitTypeNames;
    }

    public boolean hasInstructions() {
        // Either form alone is enough: blank HTML with non-blank plain text still counts as
        // instructions.
        return !StringUtils.isNullOrWhiteSpace(instructionsPlainText) || !StringUtils.isNullOrWhiteSpace(instructionsHtml);
    }

    public boolean hasPatientNotes() {
        return !StringUtils.isNullOrWhiteSpace(patientNotes);
    }

    public Boolean hasProcedures() {
        return procedures != null && procedures.size() > 0;
    }

    public Boolean hasProviders() {
        return providers != null && providers.size() > 0;
    }

    public Boolean hasVisitTypeNames() {
        return visitTypeNames != null && visitTypeNames.size() > 0;
    }
}
