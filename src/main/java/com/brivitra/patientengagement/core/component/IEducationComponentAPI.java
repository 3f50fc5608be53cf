/*
 * Declares how other components reach education content: access checks split by inpatient
 * (EncounterContext) and outpatient or activity (PatientContext) scope, plus factories for
 * title-list fragments and a configurable MyChartWebViewFragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Education Component API
 */
public interface IEducationComponentAPI extends IComponentAPI {
    /**
     * Constant whose value equals its own name, so any code matching the string must use this
     * exact text.
     */
    String EDUCATION_POINT_STATUS_UPDATE = "EDUCATION_POINT_STATUS_UPDATE";

    ComponentAccessResult hasAccessForInpatientEducation(EncounterContext context);

    ComponentAccessResult hasAccessForOutpatientEducation(PatientContext context);

    ComponentAccessResult hasAccessForEducationActivity(PatientContext context);

    ComponentAccessResult hasAccessForEducationPointActivity(PatientContext context);

    Fragment getInpatientEducationTitlesFragment(EncounterContext context, String parameters);

    Fragment getOutpatientEducationTitlesFragment(PatientContext context, String parameters);

    /**
     * A single factory serves both scopes, with isInpatient choosing between them instead of
     * separate methods.
     */
    MyChartWebViewFragment getEducationFragment(PatientContext context, String url, String title, String parameters, String consortId, boolean isInpatient, MyChartWebViewFragment.ButtonStyle buttonStyle, String referrer);
}
