/*
 * Decides whether a patient or encounter may use questionnaires, and builds the fragments, web
 * arguments and activity intent that open questionnaire pages. Both access checks return the first
 * failing result, in this order: not authenticated, missing security, missing server feature. Each
 * page builder pairs a page name with optional parameters and a fragment manager that sets web
 * view behavior. Titles come from an organization custom string, with the app's default string
 * resource as the fallback.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;

public class QuestionnairesComponentAPI implements IQuestionnairesComponentAPI, IQuestionnairesBridgingComponentAPI {
    /**
     * The order decides what callers see. For example, a patient lacking the point at an
     * organization without the feature gets MISSING_SECURITY, because the feature check is only
     * reached once security passes.
     */
    private ComponentAccessResult checkAccessForSecurityPoint(PatientContext patientContext, String securityPoint) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        if(organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if(!patient.hasSecurityPoint(securityPoint)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if(!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Same check order as checkAccessForSecurityPoint, but the security rule depends on the
     * setting. Encounter access holds unless the deny point is present, while patient access needs
     * either grant point. A patient holding only HISTORYQUESTIONNAIRE passes.
     */
    private ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext, boolean isEncounter) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        if(organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        boolean hasSecurity;
        if(isEncounter) {
            // Bedside questionnaires are controlled by a deny security point
            hasSecurity = !patient.hasSecurityPoint("DENYBEDSIDEGENERALQUESTIONNAIRES");
        }
        else {
            // For pre-encounter questionnaires access, we check for general or history questionnaire security
            hasSecurity = patient.hasSecurityPoint("GENERALQUESTIONNAIRE")
                    || patient.hasSecurityPoint("HISTORYQUESTIONNAIRE");
        }
        if(!hasSecurity) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if(!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The patient context fills both context slots. paramList may be null, as the patient list
     * page passes.
     */
    private MyChartWebArgs createWebArgs(PatientContext patientContext, ArrayList<Parameter> paramList, String page) {
        return new MyChartWebArgs(patientContext, patientContext, page, paramList);
    }

    /**
     * The organization is taken from the global ContextProvider, not from any context given to the
     * public methods. When no organization is available, or StringUtils reports its custom string
     * as null or whitespace, the default resource is used.
     */
    private String getQuestionnairesTitle(Context context) {
        String mQuestionnairesTitle = "";
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            mQuestionnairesTitle = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.QUESTIONNAIRES);
        }
        if(StringUtils.isNullOrWhiteSpace(mQuestionnairesTitle)) {
            // If organization has no specific Questionnaires Title, use the default title in xml files
            return context.getResources().getString(R.string.wp_questionnaires_activity_title);
        }
        return mQuestionnairesTitle;
    }

    @Override
    public Fragment getInpatientQuestionnairesFragment(EncounterContext encounterContext, Context context, String title) {
        // Without an encounter no fragment is built, so callers must handle a null return.
        IPEEncounter encounter = encounterContext.getEncounter();
        if(encounter == null) {
            return null;
        }
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("nowencountercsn", encounter.getIdentifier()));
        params.add(new Parameter("nowencounteruci", encounter.getUniversalIdentifier()));
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, "Questionnaires", params);
        // Only this builder stores an encounter on its manager, which lets the manager refresh the
        // encounter's badge, set the title and show the tutorial.
        QuestionnairesWebViewFragmentManager qManager = new QuestionnairesWebViewFragmentManager();
        qManager.setEncounterContext(encounterContext);
        return MyChartWebViewFragment.newInstance(args, qManager, title, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public Fragment getPatientQuestionnairesFragment(PatientContext patientContext, Context context) {
        MyChartWebArgs args = createWebArgs(patientContext, null, "Questionnaires");
        return MyChartWebViewFragment.newInstance(args, new QuestionnairesWebViewFragmentManager(), getQuestionnairesTitle(context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public Fragment getStartQuestionnaireFragment(PatientContext patientContext, Context context, String epicHttpValue) {
        ArrayList<Parameter> params = new ArrayList<>();
        // The supplied value is passed through unchanged. The answer manager triggers a list
        // refresh once this fragment detaches.
        params.add(new Parameter("epichttp", epicHttpValue));
        MyChartWebArgs args = createWebArgs(patientContext, params, "handleepichttp");
        return MyChartWebViewFragment.newInstance(args, new QuestionnairesAnswerWebViewFragmentManager(), getQuestionnairesTitle(context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public MyChartWebArgs getWebArgsForGeneralQuestionnaire(PatientContext patientContext, ArrayList<Parameter> paramList) {
        // The general and history args differ only in page name, and paramList is passed through
        // unchanged.
        return createWebArgs(patientContext, paramList, "questionnaire");
    }

    @Override
    public MyChartWebArgs getWebArgsForHistoryQuestionnaire(PatientContext patientContext, ArrayList<Parameter> paramList) {
        return createWebArgs(patientContext, paramList, "historyquestionnaire");
    }

    @Override
    public ComponentAccessResult hasAccessForGeneralQuestionnaire(PatientContext patientContext) {
        // Both security points here are ones the patient check also accepts, so any patient
        // allowed by either specific check is allowed by hasAccessForPatientQuestionnaires too.
        return checkAccessForSecurityPoint(patientContext, "GENERALQUESTIONNAIRE");
    }

    @Override
    public ComponentAccessResult hasAccessForHistoryQuestionnaire(PatientContext patientContext) {
        return checkAccessForSecurityPoint(patientContext, "HISTORYQUESTIONNAIRE");
    }

    @Override
    public ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext encounterContext) {
        // An EncounterContext is accepted as a PatientContext, so the same organization and
        // patient lookups apply.
        return checkQuestionnaireAccess(encounterContext, true);
    }

    @Override
    public ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext) {
        return checkQuestionnaireAccess(patientContext, false);
    }

    /**
     * The questionnaire a task assigns the patient (To Do's), on the general questionnaire page
     * with the questionnaire, the task and its instant.
     */
    @Override
    public Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext patientContext, Context context, String questionnaireId, String taskId, String taskInstant) {
        // The three values go to the page unchanged. The activity gets the general questionnaire
        // args and the resolved title as extras.
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("questionnaireId", questionnaireId));
        params.add(new Parameter("taskId", taskId));
        params.add(new Parameter("taskInstant", taskInstant));
        return new Intent(context, QuestionnaireActivity.class)
                .putExtra(QuestionnaireActivity.EXTRA_WEB_ARGS, getWebArgsForGeneralQuestionnaire(patientContext, params))
                .putExtra(QuestionnaireActivity.EXTRA_TITLE, getQuestionnairesTitle(context));
    }
}
