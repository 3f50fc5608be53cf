/*
 * An immutable value pairing a session event type with the user and patient contexts it applies
 * to. The constructor is private, so events come only from the static factories, one per type.
 * Only the init factory marks the patient context as nullable; the other factories take both
 * contexts with no annotation.
 */
package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Encapsulates the event data passed to the mychartweb for final execution.
 */
class WebSessionEvent {

    enum SessionEventType {
        INIT_SESSION,
        SWITCH_CONTEXT,
        CLEANUP_SESSION,
        KEEP_ALIVE,
        SET_UP_LOGOUT
    }

    private final SessionEventType _eventType;
    private final UserContext _userContext;
    private final PatientContext _patientContext;

    /**
     * All three fields are final and set only here, so an event never changes after creation.
     */
    private WebSessionEvent(SessionEventType type, UserContext user, PatientContext patient) {
        _eventType = type;
        _userContext = user;
        _patientContext = patient;
    }

    SessionEventType getEventType() {
        return _eventType;
    }

    UserContext getUserContext() {
        return _userContext;
    }

    PatientContext getPatientContext() {
        return _patientContext;
    }

    //**********************************************************************************************
    //  Utilities to generate the various session events
    //**********************************************************************************************

    static WebSessionEvent getInitEvent(UserContext userContext, @Nullable PatientContext patientContext) {
        // The patient context may be null here, as the annotation marks.
        return new WebSessionEvent(SessionEventType.INIT_SESSION, userContext, patientContext);
    }

    static WebSessionEvent getSwitchContextEvent(UserContext userContext, PatientContext patientContext) {
        return new WebSessionEvent(SessionEventType.SWITCH_CONTEXT, userContext, patientContext);
    }

    static WebSessionEvent getCleanUpEvent(UserContext userContext, PatientContext patientContext) {
        return new WebSessionEvent(SessionEventType.CLEANUP_SESSION, userContext, patientContext);
    }

    static WebSessionEvent getKeepAliveEvent(UserContext userContext, PatientContext patientContext) {
        return new WebSessionEvent(SessionEventType.KEEP_ALIVE, userContext, patientContext);
    }

    static WebSessionEvent getSetUpLogoutEvent(UserContext userContext, PatientContext patientContext) {
        return new WebSessionEvent(SessionEventType.SET_UP_LOGOUT, userContext, patientContext);
    }
}
