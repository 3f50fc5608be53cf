/*
 * Gson model of one medication order, with its name, dose, units, route, frequency, proxy
 * visibility and PRN flag. The cells read it through its getters. It also serves as an
 * inline-education source of type MEDICATIONS, identified by its ID. Fields with initial values
 * keep them when the JSON lacks the key.
 */
package com.brivitra.patientengagement.medications.orderlinks;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class Medication2 implements IInlineEducationSource {
    @SerializedName("ID")
    private String medicationId = "";

    @SerializedName("Name")
    private String name = "";

    @SerializedName("Dose")
    private String dose = "";

    @SerializedName("DoseUnits")
    private String doseUnits = "";

    @SerializedName("Route")
    private String route = "";

    @SerializedName("Frequency")
    private String frequency = "";

    @SerializedName("IsHiddenFromProxies")
    private boolean hiddenFromProxies;

    @SerializedName("IsPRN")
    private boolean isPrn = false;

    @SerializedName("LinkedOrdersInfo")
    private LinkedOrdersInfo linkedOrdersInfo = null;

    /**
     * Being final, this field can only be set by the constructor's default in Java code. A
     * deserialized value can only reach it through Gson's reflective field writes.
     */
    @SerializedName("HasEducationSource")
    private final boolean educationSourceFlag;

    /**
     * Gson calls this no-argument constructor, so every default set here or inline is what remains
     * when a JSON key is absent.
     */
    public Medication2() {
        // Assigned here rather than inline so the deserialized value is read at runtime
        educationSourceFlag = false;
        hiddenFromProxies = false;
    }

    public String getDose() {
        return this.dose;
    }

    public String getDoseUnits() {
        return this.doseUnits;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public String getName() {
        return this.name;
    }

    public String getRoute() {
        return this.route;
    }

    public boolean isHiddenFromProxies() {
        return this.hiddenFromProxies;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
    }

    @Override
    public String getInlineEducationContextID() {
        // The education lookup is keyed on this ID, which is an empty string when the JSON has no
        // "ID".
        return this.medicationId;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // Always empty: this source offers no free-text search term, only the context type and ID.
        return "";
    }

    @Override
    public boolean hasEducationSource() {
        // The lookup goes by this medication's ID alone, so only its own flag says education
        // exists.
        return this.educationSourceFlag;
    }
}
