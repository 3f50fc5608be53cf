package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * This interface contains the implementation for getting web service requests
 * related to InlineEducation.
 */
public interface IInlineEducationWebServiceAPI {

    /**
     * Gets extensible inline educational content link for given code that was set in patient context.
     *
     * @param patientContext The patient context object
     * @return The web service
     */
    IWebService<WebUrl> getInlineEducationLinkPatientContext(PatientContext patientContext);

    /**
     * Gets extensible inline educational content link for given code that was set in encounter context.
     *
     * @param encounterContext The encounter context object
     * @return The web service
     */
    IWebService<WebUrl> getInlineEducationLinkEncounterContext(EncounterContext encounterContext);
}
