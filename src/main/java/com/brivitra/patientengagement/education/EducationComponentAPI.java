/*
 * Decides whether a patient context may open education screens and builds the fragments that show
 * them. The inpatient and outpatient checks share one private routine and differ only in which
 * security point they test. The general and patient-handout checks are written separately and run
 * their tests in a different order. getEducationFragment gates on the general check, then builds
 * the web parameters and hands them to a MyChartWebViewFragment.
 */
package com.brivitra.patientengagement.education;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;

public class EducationComponentAPI implements IEducationComponentAPI {
    /**
     * The order of tests decides which result wins when several fail; a patient missing the
     * security point at an organization without EDUCATION gets MISSING_SECURITY. patientContext is
     * dereferenced at once, so it must not be null.
     */
    private ComponentAccessResult checkEducationAccess(final PatientContext patientContext, final boolean isInpatient) {
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();

        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Inpatient access is blocked by a deny point; outpatient access requires a grant point
        if (isInpatient ? patient.hasSecurityPoint("DENYBEDSIDEEDUCATION") : !patient.hasSecurityPoint("EDUCATIONLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!organization.isFeatureAvailable(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public MyChartWebViewFragment getEducationFragment(PatientContext patientContext, String iedId, String ltkId, String ltkInstant, String name, boolean includeFamilyMedicalAdvice, MyChartWebViewFragment.ButtonStyle buttonStyle, String emmiKey) {
        // Only the presence of a patient and an organization is tested here, so a null context
        // returns null before any parameter is built.
        ComponentAccessResult educationAccess = hasAccessForEducationActivity(patientContext);
        if (educationAccess != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("iedID", iedId));
        parameters.add(new Parameter("ltkID", ltkId));
        parameters.add(new Parameter("ltkInstant", ltkInstant));

        // iedKey is added only when the organization offers EMMI_EDUCATION; otherwise exactly
        // three parameters are sent.
        IPEOrganization organization = patientContext.getOrganization();
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
            parameters.add(new Parameter("iedKey", emmiKey));
        }

        if (patientContext != null) {
            // The same context fills both context arguments of MyChartWebArgs, and name goes both
            // to the fragment manager and to the fragment itself.
            MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "patienteducation", parameters);
            return MyChartWebViewFragment.newInstance(args, new EducationWebViewFragmentManager(includeFamilyMedicalAdvice, name, patientContext, ltkId, ltkInstant), name, buttonStyle);
        } else {
            return null;
        }
    }

    @Override
    public Fragment getInpatientEducationTitlesFragment(EncounterContext encounterContext, String academicTitle) {
        return EducationTitlesFragment.newInstance(encounterContext, academicTitle);
    }

    @Override
    public Fragment getOutpatientEducationTitlesFragment(PatientContext patientContext, String academicTitle) {
        return EducationTitlesFragment.newInstance(patientContext, academicTitle);
    }

    @Override
    public ComponentAccessResult hasAccessForEducationActivity(PatientContext patientContext) {
        // No security point or feature is consulted, unlike the other access checks.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForEducationPointActivity(PatientContext patientContext) {
        if (patientContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // The feature test comes before the security test, the reverse of checkEducationAccess, so
        // an organization without EDUCATION yields MISSING_SERVER_UPDATE even when PATIENTHANDOUTS
        // is also missing.
        if (!organization.isFeatureAvailable(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!patient.hasSecurityPoint("PATIENTHANDOUTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForInpatientEducation(EncounterContext encounterContext) {
        // The EncounterContext is passed where a PatientContext is expected; true selects the
        // DENYBEDSIDEEDUCATION deny rule, and a null context throws because it is not checked
        // first.
        return checkEducationAccess(encounterContext, true);
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext) {
        // false selects the EDUCATIONLIST grant rule; a null context throws here too.
        return checkEducationAccess(patientContext, false);
    }
}
