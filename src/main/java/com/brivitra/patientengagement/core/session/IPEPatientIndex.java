/*
 * Gives a patient's integer position in the session's patient list.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient with a position in the session's patient list, which the web services put in their
 * paths.
 */
public interface IPEPatientIndex {
    int getPatientIndex();
}
