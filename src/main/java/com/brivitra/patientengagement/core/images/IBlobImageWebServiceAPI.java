/*
 * Declares the single call that builds a web service request for a provider's photo. It takes the
 * patient context, the provider ID, an optional organization ID, and flags for external
 * organizations and encrypted IDs.
 */
package com.brivitra.patientengagement.core.images;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

interface IBlobImageWebServiceAPI {
    IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(
        final PatientContext patientContext,
        final String providerID,
        @Nullable final String organizationID,
        final boolean isExternalValue,
        final boolean isProviderIdEncrypted);
}
