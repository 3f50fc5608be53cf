/*
 * Callback for the skip control in the onboarding header.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingHeaderListener {
    void skipTapped();
}
