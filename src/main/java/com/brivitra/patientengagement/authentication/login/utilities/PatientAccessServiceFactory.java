package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.PatientAccessList;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Interface for creating {@link IWebService} instances that fetch the patient accesses from the Interconnect web service.
 */
public interface PatientAccessServiceFactory {

    /**
     * Factory method that will give an {@link IWebService} that is set up for this organization's URLs.
     * It will return a {@link PatientAccessList} in its callback.
     * @param userContext A {@link UserContext} providing the URL, the Auth tokens and the headers for the {@link IWebService}.
     * @return An {@link IWebService} that is set up for this organization's URLs.
     */
    IWebService<PatientAccessList> createPatientAccessService(UserContext userContext);

}
