/*
 * A procedure named in an event's details, filled by Gson, that acts as a source for inline
 * education. It reports the procedures context, uses its procedure ID as the lookup ID, and relies
 * on its own flag for whether education exists.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class Procedure implements IInlineEducationSource {

    @SerializedName("ProcedureID")
    private String procedureId;

    @SerializedName("Name")
    private String name;

    @SerializedName("HasEducationSource")
    private boolean hasEducationSource;

    public String getName() {
        return name;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        // Every procedure reports the same context, and the ID tells them apart.
        return InlineEducationContextProvider.InlineEducationType.PROCEDURES;
    }

    @Override
    public String getInlineEducationContextID() {
        return procedureId;
    }

    @Override
    public boolean hasEducationSource() {
        // The lookup goes by this item's ID alone, so only its own source flag says education
        // exists.
        return hasEducationSource;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        return "";
    }
}
