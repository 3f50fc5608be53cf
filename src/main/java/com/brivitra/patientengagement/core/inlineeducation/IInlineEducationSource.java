/*
 * Supplies what an inline education link needs: its context type, a context ID and a search term,
 * plus whether any education source exists.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;

/**
 * An item that can show an inline education link.
 */
public interface IInlineEducationSource {
    InlineEducationType getInlineEducationContext();

    String getInlineEducationContextID();

    String getInlineEducationSearchTerm();

    boolean hasEducationSource();
}
