/*
 * Callback told when onboarding closes and whether it was skipped.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingListener {
    void onboardingDismissed(boolean onboardingSkipped);
}
