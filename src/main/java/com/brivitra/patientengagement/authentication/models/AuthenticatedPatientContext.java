/*
 * Gives the patient context for the signed-in user by pulling the organization, patient and user
 * live from the AuthenticationSession singleton on each call, so it always reflects the current
 * session. The constructor only sends the three ids to PatientContext.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.session.AuthenticationSession;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * AuthenticatedPatientContext is the patient context representing the authenticated user
 */
public class AuthenticatedPatientContext extends PatientContext {

    /**
     * The parameters arrive in the order user, patient, organization, but the superclass takes
     * them as organization, user, patient, so the reordering here must be kept.
     */
    public AuthenticatedPatientContext(String epicUserId, String epicPatientId, String organizationId) {
        super(organizationId, epicUserId, epicPatientId);
    }

    @Override
    public IPEOrganization getOrganization() {
        // Nothing is cached. Each getter returns whatever the session holds right now, which may
        // be null if the session has not been filled.
        return AuthenticationSession.getInstance().getOrganization();
    }

    @Override
    public IPEPatient getPatient() {
        return AuthenticationSession.getInstance().getPatientInfo();
    }

    @Override
    public IPEUser getUser() {
        return AuthenticationSession.getInstance().getUserInfo();
    }
}
