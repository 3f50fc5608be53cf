/*
 * Gson model of one problem. It also acts as a source of inline diagnosis education: its ID is the
 * context ID, and its name is both the displayed title and the search term.
 */
package com.brivitra.patientengagement.problemlist.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;
import com.google.gson.annotations.SerializedName;

/**
 * A problem on the patient's list, with education about it found by its name.
 */
public class EncounterProblem implements IInlineEducationSource {
    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("HasEducationSource")
    private boolean hasEducationSource;

    public String getName() {
        return name;
    }

    @Override
    public InlineEducationType getInlineEducationContext() {
        return InlineEducationType.DIAGNOSES;
    }

    @Override
    public String getInlineEducationContextID() {
        return id;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        return name;
    }

    /**
     * True when diagnosis education is available app-wide, or the server says this problem has some.
     */
    @Override
    public boolean hasEducationSource() {
        // Education is offered if diagnoses education is available app-wide or the server's
        // HasEducationSource flag is set; a missing flag reads as false.
        return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || hasEducationSource;
    }
}
