/*
 * Describes each feature that can appear on the workflow bar and ties it to the component API
 * behind it. For each constant it answers the same questions: its display name, whether
 * patient-level or encounter-level security allows it, which Fragment opens it, which alert types
 * it watches, its icons and how it is navigated to. Most checks fetch a component API from the
 * shared ComponentAPIProvider. A null lookup means no access or no fragment, and only
 * ACCESS_ALLOWED counts as access. Each constant's @SerializedName string is its key, both for
 * Gson and for the static lookups at the end, which read the annotation by reflection.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enum containing information relating to each MyChart Now work flow activity.
 */
public enum MyChartNowFeature {

    /**
     * Gson reads and writes this constant as the string key, and enumFromActivity matches that
     * same key. Renaming the value changes which incoming strings resolve to Problems.
     */
    @SerializedName("WB_PROBLEMS")
    Problems
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        // Grants access only when the problem-list component is present and reports ACCESS_ALLOWED
        // for the outpatient list. Any other ComponentAccessResult counts as denied.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            return problemListComponentAPI.hasAccessForOutpatientProblemList(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Same lookup as the patient check, but it asks about the encounter-specific problem list,
        // so patient and encounter access can differ.
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            return problemListComponentAPI.hasAccessForEncounterSpecificProblemList(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Only selectedFinContext and navOriginLog reach the component; patientContext and
        // androidContext are not read here. A null return means the component is absent, and
        // callers have to cope with having no fragment.
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return null;
            }

            return problemListComponentAPI.getProblemListParentFragment(selectedFinContext, navOriginLog);
        }

        // Problems is the only constant that overrides this to true, so it alone reports as a
        // button group plus.
        @Override
        public boolean isButtonPlus() {
            return true;
        }
    },
    @SerializedName("WB_MEDICATIONS")
    Medications
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IMedicationsBridgingComponentAPI medicationsBridgingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            // Like the MedicationsComponentAPI lookup below, a missing bridging API denies
            // access. The outpatient-meds disable flag is checked first, so it
            // overrides any access result the medications component would give.
            if (medicationsBridgingComponentAPI == null || medicationsBridgingComponentAPI.shouldDisableOutpatientMeds()) {
                return false;
            }

            // Reached only after the bridging API exists and has not disabled outpatient meds.
            // Both lookups must succeed before the access result is asked for.
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            return medicationsComponentAPI.hasAccessForOutpatientMedications(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Unlike the patient check, this one does not consult the bridging component, so encounter
        // access depends only on the medications component.
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            return medicationsComponentAPI.hasAccessForEncounterSpecificMedications(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Opens the encounter-specific medications parent fragment for the selected encounter, or
        // returns null when the medications component is absent.
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {return null;}

            return medicationsComponentAPI.getEncounterSpecificMedicationsParentFragment(selectedFinContext, navOriginLog);
        }

        // Medications supplies both icon variants. Constants that override neither, such as
        // Problems, Schedule and CareTeam, fall back to the missing-icon drawable from the base
        // methods.
        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }
    },
    @SerializedName("WB_SCHEDULE")
    Schedule
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        // Schedule and CareTeam are the only constants that report as widgets.
        @Override
        public boolean isWidget() {
            return true;
        }

        // Schedule does not override hasSecurityForPatient, so the base method returns false for
        // it at patient level. This encounter check is its only way to be allowed.
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {
                return false;
            }

            return happeningSoonComponentAPI.hasAccessForHappeningSoon(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Returns the happening-soon timeline widget fragment. navOriginLog is not passed on,
        // unlike in most other features.
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {return null;}

            return happeningSoonComponentAPI.getHappeningSoonTimelineWidgetteFragment(selectedFinContext);
        }
    },
    @SerializedName("WB_CARETEAM")
    CareTeam
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            // Non-proxy contexts, and a null patientContext, skip straight to the plain care-team
            // name at the end.
            if(null != patientContext && patientContext.isPatientProxy())
            {
                String patientProxyName = "";
                // The nickname is read only when the patient exists and
                // NowContextType.getValueFromString recognises its now-context id. Otherwise
                // patientProxyName stays empty and the no-name proxy string is used.
                if(patientContext.getPatient() != null && NowContextType.getValueFromString(patientContext.getPatient().getNowContextId()) != null)
                {
                    patientProxyName = patientContext.getPatient().getNickname();
                }

                // For example, a proxy with the nickname "Sam" gets the proxy string formatted
                // with "Sam". A blank or whitespace-only nickname falls to the no-name variant.
                if(!StringUtils.isNullOrWhiteSpace(patientProxyName))
                {
                    return androidContext.getString(R.string.wp_now_activity_name_care_team_proxy, patientProxyName);
                }
                else
                {
                    return androidContext.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
                }
            }
            return androidContext.getString(R.string.wp_now_activity_name_care_team);
        }

        // At patient level access comes from the care-team check. The encounter override below
        // asks the treatment-team check instead, and opens the treatment-team fragment.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return false;
            }

            return careTeamComponentAPI.hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return false;
            }

            return careTeamComponentAPI.hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget() {
            return true;
        }

        // Opens the treatment-team fragment for the selected encounter, or returns null when the
        // care-team component is absent.
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {return null;}

            return careTeamComponentAPI.getTreatmentTeamFragment(selectedFinContext, navOriginLog);
        }
    },
    @SerializedName("WB_RESULTS")
    Results
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_results);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // Patient access asks about outpatient results, and encounter access asks about
            // inpatient results on the encounter.
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }

            return testResultsComponentAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }

            return testResultsComponentAPI.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;

        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) { return null;}

            return testResultsComponentAPI.getTestResultsFragment(selectedFinContext, navOriginLog);
        }

        // Results is the only constant that overrides both alert-type methods; all others return
        // null from the base. This encounter-specific list holds only the inpatient lab alert. The
        // full list below adds the outpatient lab alert. Neither list can grow, so callers must
        // copy it before adding.
        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }
    },
        /**
         * Key for Education, read by Gson and matched case-insensitively by enumFromActivity.
         */
        @SerializedName("WB_EDUCATION")
    Education
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_education);
        }

        // Outpatient education access decides the patient level. Inpatient education access
        // decides the encounter level, and the launch opens the inpatient titles fragment.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }

            return educationComponentAPI.hasAccessForOutpatientEducation(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }

            return educationComponentAPI.hasAccessForInpatientEducation(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return null;
            }

            return educationComponentAPI.getInpatientEducationTitlesFragment(selectedFinContext, navOriginLog);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_education;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }
    },
        @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        // The && chain stops at the first false. A missing component or a null patientContext
        // denies access before the component is ever asked.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            return questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            // Same short-circuit order as the patient check, applied to inpatient questionnaires
            // and a null encounterContext.
            return questionnairesComponentAPI != null && encounterContext != null && questionnairesComponentAPI.hasAccessForInpatientQuestionnaires(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (questionnairesComponentAPI == null) {
                return null;
            }

            // Unlike several other features, this one passes androidContext on to the component
            // along with the encounter and log string.
            return questionnairesComponentAPI.getInpatientQuestionnairesFragment(selectedFinContext, androidContext, navOriginLog);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_questionnaires;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }
    },
    @SerializedName("WB_CONTINUINGCARE")
    ContinuingCare
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        // Always false, so continuing care can only be offered through the encounter-level check.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);


            // A missing component or a null encounterContext denies access before the component is
            // asked about continuing care.
            return continuingCareComponentAPI != null && encounterContext != null && continuingCareComponentAPI.hasAccessForContinuingCare(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            if (continuingCareComponentAPI == null) {
                return null;
            }

            return continuingCareComponentAPI.getContinuingCareFragment(selectedFinContext, androidContext, navOriginLog);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_continuingcare;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_continuingcare_classic;
        }
    },
    @SerializedName("WB_CONSENTS")
    Consents
    {
        // Displays under the my-documents name, and every check and launch for this constant goes
        // through the MyDocuments component.
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_mydocuments);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);


            // A null patientContext or a missing component yields false without calling
            // hasAccessForMyDocuments.
            return myDocumentsComponentAPI != null && patientContext != null && myDocumentsComponentAPI.hasAccessForMyDocuments(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            // The encounter must pass both the inpatient-specific check and the general
            // my-documents check. Evaluation stops at the first that is not ACCESS_ALLOWED, so the
            // general check runs only when the inpatient one allows.
            return myDocumentsComponentAPI != null && encounterContext != null &&
                    myDocumentsComponentAPI.hasAccessForInpatientMyDocuments(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED &&
                    myDocumentsComponentAPI.hasAccessForMyDocuments(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (myDocumentsComponentAPI == null) {
                return null;
            }

            return myDocumentsComponentAPI.getInpatientMyDocumentsFragment(selectedFinContext, androidContext, navOriginLog, false);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_mydocuments;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_mydocuments_classic;
        }
    },
        @SerializedName("WB_REQUESTS")
    Requests
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_requests);
        }

        // Always false, so requests are offered only at encounter level.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IRequestsComponentAPI requestsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            // Denies when the component is missing or encounterContext is null, and only then asks
            // the component about the encounter.
            return requestsComponentAPI != null && encounterContext != null && requestsComponentAPI.hasAccessForRequests(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            IRequestsComponentAPI requestsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            if (requestsComponentAPI == null) {
                return null;
            }

            return requestsComponentAPI.getRequestsFragment(selectedFinContext, androidContext, navOriginLog);
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_requests;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_requests_classic;
        }
    },
    /**
     * Custom is the only constant that does not override getLaunchFragment, so it gets the base
     * null. Its added behaviour is the deep-link launch below.
     */
    @SerializedName("WB_CUSTOM_FDI")
    Custom
    {
        // Custom is the only constant that overrides this hook. When the deep-link component is
        // absent, the call does nothing and reports nothing to the caller.
        @Override
        public void launchDeepLinkActivity(Context androidContext, IPEPerson person, String log, String featureName) {
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(deepLinkComponentAPI != null)
            {
                deepLinkComponentAPI.launchActivity(androidContext, person, log, featureName);
            }
        }

        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        // Both security checks return true unconditionally; no component is consulted for either
        // patient or encounter.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            return true;
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }
    },
    @SerializedName("WB_ONBOARDINGVIDEO")
    OnboardingVideo
    {
        @Override
        public String getDefaultName(Context androidContext, PatientContext patientContext)
        {
            return androidContext.getResources().getString(R.string.wp_now_activity_name_onboarding_video);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        // Availability depends only on whether the onboarding URL is non-blank; encounterContext
        // is not read.
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // If there is a URL for onboarding, we should show this
            return !StringUtils.isNullOrWhiteSpace(myChartNowAPI.getMyChartNowOnboardingURL());
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext selectedFinContext, Context androidContext, String navOriginLog) {
            // Both calls use the same key and run whenever a fragment is requested, before the
            // fragment is built or shown. Requesting the fragment alone is enough to mark the
            // video handled and log a view.
            VideoResponseViewModel.setVideoHandled("OnboardingVideoBedsideMobile");
            VideoResponseViewModel.logVideoView("OnboardingVideoBedsideMobile");
            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // The URL is fetched again here rather than reused from the security check, so it
            // reflects whatever the component returns at launch time.
            EmbeddedVideoFragment videoFragment = EmbeddedVideoFragment.getInstance(myChartNowAPI.getMyChartNowOnboardingURL());
            // A theme of 0 lets DialogFragment pick its default theme for the no-title style.
            videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            //We no longer need to show the badge after we select it, so make sure the badge doesn't stick around
            myChartNowAPI.invalidateFeatureBadge(androidContext, selectedFinContext, "WB_ONBOARDINGVIDEO");
            // The badge key passed to invalidateFeatureBadge is the same literal as this
            // constant's @SerializedName value, so the two must change together.
            return videoFragment;
        }

        // OnboardingVideo is the only constant that overrides the NEW_WORKFLOW default.
        @Override
        public NavigationType getNavigationType()
        {
            //Video isn't a new workflow, so it is navigated to as an alert
            return NavigationType.ALERT;
        }

        @Override
        public int getIcon()
        {
            return R.drawable.wp_now_icon_moviecamera;
        }

        @Override
        public int getClassicIcon() {
            // The classic template has no movie-camera icon, so it returns the same missing
            // drawable as the base default.
            return R.drawable.wp_now_icon_missing;
        }
    };

    /**
     * Base no-op used by every constant except Custom.
     */
    public void launchDeepLinkActivity(Context androidContext, IPEPerson person, String log, String featureName) {
        //No default behavior - custom activities override this
    }

    /**
     * Default used by every constant except Schedule and CareTeam.
     */
    public boolean isWidget() {
        return false;
    }

    /**
     * @return True if the enum is a button group plus, false otherwise
     */
    public boolean isButtonPlus() { return false; }

    /**
     * @return The display name of the feature
     */
    public abstract String getDefaultName(Context androidContext, PatientContext patientContext);

    /**
     * @return Whether this feature is available for the patient.
     */
    public boolean hasSecurityForPatient(PatientContext patientContext) {
        // Applies only to constants that do not override it, such as Schedule, which are therefore
        // never available at patient level.
        return false;
    };
    /**
     * @return Whether this feature is available for the encounter.
     */
    public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
        // Every current constant overrides this, so the false default applies only to a constant
        // added without its own check.
        return false;
    };

    /**
     * @param patientContext The patient context to get the fragment for.
     * @param encounterContext The encounter context for the encounter the fragment displays.
     * @return The fragment for this feature, or null if there is none
     */
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context androidContext, String navOriginLog) {
        // Only Custom relies on this null default. Callers must treat null as no fragment to show.
        return null;
    }

    /**
     * Returns the list of alert types requested for a feature for outpatient and inpatient messaging, or null if there are none.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() {
        // Null rather than an empty list, so callers must null-check before iterating; only
        // Results supplies a list.
        return null;
    };

    /**
     * Returns the list of encounter specific alert types requested for a feature, or null if there are none.
     */
    @Nullable
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        // Same null convention as getAlertTypes; only Results returns a list.
        return null;
    }

    /**
     * @return The resource id for the icon which is displayed on the Workflow Bar
     */
    @DrawableRes
    public int getIcon()
    {
        // Shared fallback, so any constant without its own icon shows the missing-icon drawable.
        return R.drawable.wp_now_icon_missing;
    }
    /**
     * @return The classic template resource id for the icon which is displayed on the Workflow Bar
     */
    @DrawableRes
    public int getClassicIcon()
    {
        return R.drawable.wp_now_icon_missing;
    }

    /**
     *
     * @return The type of navigation that is used for this launching this feature. For the majority of features this will be NEW_WORKFLOW.
     */
    public NavigationType getNavigationType()
    {
        // Callers use this to pick between opening a new workflow and the ALERT navigation that
        // OnboardingVideo uses.
        return NavigationType.NEW_WORKFLOW;
    }

    /**
     * @param enumString The serialized name of a MyChartNowFeature enum
     * @return A MyChartNowFeature object that corresponds to that string, null if not found.
     */
    @Nullable
    public static MyChartNowFeature enumFromActivity(String enumString)
    {
        // Null, empty or whitespace-only input returns null before any reflection is done.
        if(StringUtils.isNullOrWhiteSpace(enumString))
        {
            return null;
        }


        // Constants are walked in declaration order and the first match wins. Matching is against
        // the annotation value, ignoring case: "wb_results" yields Results, but the constant name
        // "Results" matches nothing.
        for(MyChartNowFeature type : MyChartNowFeature.class.getEnumConstants())
        {
            // A constant without a readable annotation yields null here and is skipped instead of
            // breaking the loop.
            String activityName = getFeatureActivityDescriptor(type);
            if(activityName != null && activityName.equalsIgnoreCase(enumString))
            {
                return type;
            }
        }
        return null;
    }


    @Nullable
    public static String getFeatureActivityDescriptor(MyChartNowFeature feature) {
        // Starting at null means both a NoSuchFieldException and a field without the annotation
        // fall through to the null return.
        SerializedName serializedNameAnnotation = null;
        try {
            Field enumValField = MyChartNowFeature.class.getField(feature.name());
            serializedNameAnnotation = enumValField.getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) {
        }

        // Only an annotation actually found on the field yields a string; every other path returns
        // null.
        if (serializedNameAnnotation != null) {
            return serializedNameAnnotation.value();
        }
        return null;
    }
}
