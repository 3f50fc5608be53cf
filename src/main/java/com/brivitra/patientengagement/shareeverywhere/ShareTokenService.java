package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Factory for the web service that fetches a share token; each call gives a new, not yet run
 * service.
 */
public interface ShareTokenService {
    /**
     * Gets a web service instance for obtaining a share token
     * @param patientContext The PatientContext where the request originates from
     * @param accessorName Name of the person being granted access
     * @return A web service to be run to fetch the share token, where the result object is ShareTokenResponse
     */
    IWebService<ShareTokenResponse> createShareTokenService(PatientContext patientContext, String accessorName);
}
