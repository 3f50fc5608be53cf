/*
 * Callbacks an onboarding page uses to move the pager back or forward, or to close it while noting
 * a skip.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingPageFragmentListener {
    void next();

    void back();

    void dismissPager(boolean onboardingSkipped);
}
