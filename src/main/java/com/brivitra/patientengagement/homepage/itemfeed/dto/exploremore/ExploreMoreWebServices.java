package com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.dto.ActionAuditRequest;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EmptyModelOne;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EmptyModelTwo;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EncryptedCctIdsRequest;

/**
 * Interface containing desired web services for the explore more feature of the item feed.
 */
public interface ExploreMoreWebServices {
    /**
     * @return desired web service.
     *
     * @param patientContext patient context
     * @param request Action audit request
     */
    IWebService<EmptyModelOne> auditActionForPatient(PatientContext patientContext, ActionAuditRequest request);

    /**
     * @return desired web service.
     *
     * @param patientContext patient context
     * @param encryptedLppIds View audit request
     */
    IWebService<EmptyModelTwo> auditViewForPatient(PatientContext patientContext, EncryptedCctIdsRequest encryptedLppIds);

    /**
     * @return desired web service.
     *
     * @param userContext user context
     * @param request Action audit request
     */
    IWebService<EmptyModelOne> auditActionForUser(UserContext userContext, ActionAuditRequest request);

    /**
     * @return desired web service.
     *
     * @param userContext user context
     * @param encryptedLppIds View audit request
     */
    IWebService<EmptyModelTwo> auditViewForUser(UserContext userContext, EncryptedCctIdsRequest encryptedLppIds);
}
