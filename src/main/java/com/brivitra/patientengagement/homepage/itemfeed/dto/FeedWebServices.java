package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Interface describing the desired web services.
 */
public interface FeedWebServices {
    /**
     * Constructs a web service to fetch the feed for a user-level context.
     *
     * @param user User context
     * @param request Request to pass to the web service
     * @return The desired web service.
     */
    IWebService<FeedForUserResponse> fetchFeedForUser(UserContext user, FeedForUserRequest request);

    /**
     * Constructs a web service to fetch the subjects for a user-level context.
     *
     * @param user User context
     * @param request Request to pass to the web service
     * @return The desired web service.
     */
    IWebService<SubjectsResponse> fetchSubjects(UserContext user, ClientCapabilities request);

    /**
     * Constructs a web service to fetch the fast pass status response for a patient-level context associated with this AppointmentCsn
     *
     * @param patientContext patient context
     * @param appointmentCsn fast pass status response for this Appointment Csn
     * @return The desired web service.
     */
    IWebService<FastPassStatusResponse> fetchFastPassStatus(PatientContext patientContext, String appointmentCsn);

    /**
     * Constructs a web service to fetch the feed for a user-level context associated with this AccountID value.
     *
     * @param userContext User context
     * @param accountID ID of the account for which feed data is requested.
     * @return The desired web service.
     */
    IWebService<FeedItemsResponse> fetchFeedItemsForUser(UserContext userContext, String accountID);
}
