package com.brivitra.patientengagement.testresults;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.testresults.ui.TestResultsFragmentFactory;

public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    /**
     * Get a fragment that shows test results for a specific encounter.
     * @param encounterContext The encounter context object specified in the Component Request.
     * @param deepLinkResultId The ID of the test result in order to deep link into the fragment.
     * @return A fragment that shows test results, null if there is no encounter context or patient.
     */
    @Override
    public Fragment getTestResultsFragment(EncounterContext encounterContext, String deepLinkResultId) {
        // An encounter without a patient gives no fragment at all rather than an empty one.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }
        return TestResultsFragmentFactory.newInstance(encounterContext, deepLinkResultId);
    }

    /**
     * Generic function for accessing the test results component.
     *
     * @param patientContext Patient context for this access request
     * @param deepLinkResultId The test result id of the result if potential deep link is requested, null to open view in default state
     *
     * @return Fragment to display, null if there is no patient context
     */
    @Override
    public Fragment getTestResultsFragment(PatientContext patientContext, String deepLinkResultId) {
        if (patientContext == null) {
            return null;
        }
        return TestResultsFragmentFactory.newInstance(patientContext, deepLinkResultId);
    }

    /**
     * Queries the specified patient context to see what state the test results WPCard is in.
     *
     * @param patientContext The patient context to check the test results access state on.
     * @return the access state on the access API
     */
    @Override
    public ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext) {
        // Every missing piece of the context counts as not signed in before any security point is
        // checked.
        if (patientContext == null || patientContext.getOrganization() == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().hasSecurityPoint("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Queries the specified patient context to see what state the test results WPCard is in.
     * <p>
     * Inpatient results are accessible when the DENYBEDSIDERESULTS security point is not included in the
     * security point list and the test results feature is available.
     *
     * @param patientContext The patient context to check the test results access state on.
     * @return the access state on the access API
     */
    @Override
    public ComponentAccessResult hasAccessForInpatientTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getOrganization() == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Check the patient's security point list for DENYBEDSIDERESULTS
        if (patientContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * @return The notification type for when a test result is viewed.
     */
    @Override
    public String getTestResultViewedNotification() {
        return "EpicWP.notification.WPNotificationViewedTestResult";
    }
}
