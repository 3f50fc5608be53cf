/*
 * Declares the care team server calls and the JSON shapes their replies are parsed into. Each
 * method returns a configured IWebService whose result type is one of the nested response classes,
 * and the caller decides when to run it.
 */
package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.model.CareTeamProvider;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.careteam.model.LegacyProvider;
import com.brivitra.patientengagement.careteam.model.CareTeamScheduledMember;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

public interface CareTeamWebService {

    /**
     * Sends the provider id and the status enum as request parameters. The reply only carries a
     * success flag.
     */
    IWebService<UpdateStatusResponse> updateProviderCareTeamStatus(PatientContext context, String
            providerId, ProviderCareTeamStatus status);
    /**
     * Passes the current encounter id and time strings through unchanged. The boolean is sent as
     * ShouldGetRTLSProviders.
     */
    IWebService<EncounterProvidersResponse> getEncounterProviders(EncounterContext context, String
            currentEncounterCsn, String currentEncounterCurrentTime, boolean getRtlsProviders);
    /**
     * Sends sources and actions as arrays. The two flags go out under server names that differ
     * from these parameter names.
     */
    IWebService<ProvidersResponse> getProviders(PatientContext context, String[] sources, String[] actions,
                                                boolean includeExternalProviders, boolean
                                                        skipStandaloneProvidersCheck);
    IWebService<ProviderBioResponse> getEncounterProviderBio(EncounterContext context, String currentEncounterCsn,
                                                             String currentEncounterCurrentTime, String providerId);
    /**
     * Takes the same inputs and returns the same result type as getEncounterProviderBio; only the
     * request path differs.
     */
    IWebService<ProviderBioResponse> getEncounterProviderBioLatest(EncounterContext context, String currentEncounterCsn,
                                                          String currentEncounterCurrentTime, String providerId);
    /**
     * Same inputs as getEncounterProviders, but the reply is parsed into LegacyProvider entries
     * instead of CareTeamScheduledMember.
     */
    IWebService<LegacyEncounterProvidersResponse> getEncounterProvidersLegacy(EncounterContext context, String
            currentEncounterCsn, String currentEncounterCurrentTime, boolean getRtlsProviders);

    class ProvidersResponse {
        @SerializedName("Providers")
        private CareTeamProvider[] providers;

        public CareTeamProvider[] getProviders() {
            return providers;
        }
    }

    class EncounterProvidersResponse {
        @SerializedName("Providers")
        private CareTeamScheduledMember[] providers;

        public CareTeamScheduledMember[] getProviders() {
            return providers;
        }
    }

    class ProviderBioResponse {
        @SerializedName("Provider")
        private CareTeamMemberDetails provider;

        public CareTeamMemberDetails getProvider() {
            return provider;
        }
    }

    /**
     * A reply without the Success key leaves the flag false.
     */
    class UpdateStatusResponse {
        @SerializedName("Success")
        private boolean success;
    }

    class LegacyEncounterProvidersResponse {
        @SerializedName("Providers")
        private LegacyProvider[] providers;

        public LegacyProvider[] getProviders() {
            return providers;
        }
    }

}
