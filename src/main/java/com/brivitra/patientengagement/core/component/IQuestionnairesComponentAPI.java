/*
 * Declares how other components reach questionnaires: access checks for patient, inpatient,
 * general and history questionnaires, fragment factories, and MyChartWebArgs builders. Inpatient
 * methods take an EncounterContext and the rest a PatientContext, and general and history web args
 * each pair with their own access check.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public interface IQuestionnairesComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext);

    ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext encounter);

    /**
     * Start and inpatient fragments take parameters as one String, while the web-args builders
     * take a Parameter list.
     */
    Fragment getStartQuestionnaireFragment(PatientContext patientCtx, Context appCtx, String parameters);

    Fragment getPatientQuestionnairesFragment(PatientContext patientCtx, Context appCtx);

    Fragment getInpatientQuestionnairesFragment(EncounterContext encounter, Context appCtx, String parameter);

    /**
     * Pair with hasAccessForGeneralQuestionnaire; the history variant pairs likewise with
     * hasAccessForHistoryQuestionnaire.
     */
    MyChartWebArgs getWebArgsForGeneralQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters);

    MyChartWebArgs getWebArgsForHistoryQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters);

    ComponentAccessResult hasAccessForGeneralQuestionnaire(PatientContext patientContext);

    ComponentAccessResult hasAccessForHistoryQuestionnaire(PatientContext patientContext);

}
