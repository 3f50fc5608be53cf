/*
 * Lets code outside this package create the results list, whose own newInstance is
 * package-private; the private constructor keeps this a static-only holder.
 */
package com.brivitra.patientengagement.testresults.ui;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Makes the test results list: a patient's, or an encounter's when given an EncounterContext.
 */
public class TestResultsFragmentFactory {
    private TestResultsFragmentFactory() {
    }

    public static Fragment newInstance(PatientContext context, String deepLinkResultId) {
        return TestResultsFragment.newInstance(context, deepLinkResultId);
    }
}
