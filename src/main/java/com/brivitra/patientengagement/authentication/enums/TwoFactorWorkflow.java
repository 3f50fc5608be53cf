/*
 * Plain enum without serialized names. isPostLoginWorkflow gives false for every constant except
 * OptIn and OptOut, including Unknown and Enrollment.
 */
package com.brivitra.patientengagement.authentication.enums;

/**
 * The two-factor workflows: verifying a login, enrolling, and opting in or out after login.
 */
public enum TwoFactorWorkflow {
    Unknown,
    Login,
    LoginWithoutDeliverySelection,
    Enrollment,
    OptIn,
    OptOut;

    /** Opting in or out happens from account settings, after the user has logged in. */
    public boolean isPostLoginWorkflow() {
        return this == OptIn || this == OptOut;
    }
}
