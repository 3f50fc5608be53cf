/*
 * Callbacks for the onboarding navigation controls: action, back, next and play.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingNavigationListener {
    void actionTapped();

    void backTapped();

    void nextTapped();

    void playTapped();
}
