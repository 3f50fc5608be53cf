/*
 * Keeps one process-wide holder, created eagerly, for the organization, user, patient and patient
 * context of a restricted-access login. createSession builds all four from the authenticate
 * response and phonebook entry, replacing any previous set, and clear drops them. The theme is set
 * separately and outlives clear.
 */
package com.brivitra.patientengagement.authentication.session;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.AuthenticatedOrganization;
import com.brivitra.patientengagement.authentication.models.AuthenticatedPatient;
import com.brivitra.patientengagement.authentication.models.AuthenticatedPatientContext;
import com.brivitra.patientengagement.authentication.models.AuthenticatedUser;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;

/**
 * The restricted-access session: the organization, user and patient of a login made with a
 * restricted access token, apart from the full session of the host.
 */
public class AuthenticationSession {
    private static final AuthenticationSession sInstance = new AuthenticationSession();

    private AuthenticatedOrganization _organization;
    private AuthenticatedUser _user;
    private AuthenticatedPatient _patient;
    private AuthenticatedPatientContext _session;
    private IPETheme _theme;

    private AuthenticationSession() {
    }

    public static AuthenticationSession getInstance() {
        return sInstance;
    }

    /**
     * The patient context is built from the identifiers of the three objects created just before
     * it, so they must come first.
     */
    public AuthenticatedPatientContext createSession(AuthenticateResponse data, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        _organization = new AuthenticatedOrganization(data, phonebookEntry);
        _user = new AuthenticatedUser(data, phonebookEntry);
        _patient = new AuthenticatedPatient(data, phonebookEntry);
        _session = new AuthenticatedPatientContext(_user.getIdentifier(), _patient.getIdentifier(), _organization.getIdentifier());
        return _session;
    }

    /** The current session, or null when there is none. */
    public AuthenticatedPatientContext getSession() {
        // Null before the first createSession and after clear.
        return _session;
    }

    /**
     * _theme is not reset here; it changes only through setTheme.
     */
    public void clear() {
        _organization = null;
        _user = null;
        _patient = null;
        _session = null;
    }

    public IPEOrganization getOrganization() {
        return _organization;
    }

    public IPEUser getUserInfo() {
        return _user;
    }

    public IPEPatient getPatientInfo() {
        return _patient;
    }

    public IPETheme getTheme() {
        return _theme;
    }

    public void setTheme(IPETheme theme) {
        _theme = theme;
    }
}
