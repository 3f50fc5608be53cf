/*
 * Declares how other components reach test results: outpatient and inpatient access checks, a
 * fragment factory overloaded by context type, and the name of the notification raised once a
 * result is viewed.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API to allow other components to interact with Test Results.
 */
public interface ITestResultsComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext context);

    /**
     * Both access checks take a PatientContext, even for inpatient results.
     */
    ComponentAccessResult hasAccessForInpatientTestResults(PatientContext context);

    Fragment getTestResultsFragment(PatientContext context, String consumerString);

    /**
     * Overload chosen by context type.
     */
    Fragment getTestResultsFragment(EncounterContext context, String consumerString);

    String getTestResultViewedNotification();

}
