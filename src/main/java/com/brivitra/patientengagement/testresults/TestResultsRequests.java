package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.model.LabMapFilter;
import com.brivitra.patientengagement.testresults.model.TestResultsResponse;

/**
 * Request factory for test results; TestResultsRequestsProvider supplies the shared default
 * implementation.
 */
public interface TestResultsRequests {

    /**
     * Creates an IWebService for Test Results.
     *
     * @param context             Context object used to provide the underlying data necessary to construct the request.
     * @param labMaps             The next lab maps to request
     * @param showExternal        indicates whether the fetched labs includes external labs or not
     * @param nowEncounterCSN     The CSN value of a 'Now' type encounter
     * @param nowEncounterUCI     The UCI value of a 'Now' type encounter
     * @param loadCachedH2GResult Indicates whether to load cached H2G results or not
     * @return Request for the encounter's Test Results
     */
    IWebService<TestResultsResponse> createEncounterTestResultsService(EncounterContext context, LabMapFilter[] labMaps, boolean showExternal, String nowEncounterCSN, String nowEncounterUCI, boolean loadCachedH2GResult);

    /**
     * Creates a request for the test list
     *
     * @param context The PatientContext
     * @return IWebService
     */
    IWebService<TestResultsResponse> createPatientTestResultsService(PatientContext context);

    /**
     * Creates a request for the test results list
     *
     * @param context             The PatientContext
     * @param labMaps             The next lab maps to request
     * @param showExternal        Whether the fetched labs contain external results or not
     * @param loadCachedH2GResult Whether to load cached H2G results or not
     * @return IWebService
     */
    IWebService<TestResultsResponse> createPatientTestResultsListService(PatientContext context, LabMapFilter[] labMaps, boolean showExternal, boolean loadCachedH2GResult);
}
