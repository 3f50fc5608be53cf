/*
 * Web view manager for questionnaire pages that keeps links inside the app and, when an encounter
 * is attached, ties the page to that encounter. The encounter is carried in the manager's args
 * bundle. setEncounterContext stores it, and onCreateView reads it and loads the tutorial.
 * onResume reads the bundle again if the field is still empty, requests a title and registers the
 * tutorial, and onPause unregisters it. Each finished page load invalidates the patient's alerts
 * and, when there is an encounter, the questionnaires feature badge.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

public class QuestionnairesWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Set only in onCreateView, and only when the args hold a non-null encounter context.
     */
    private PETutorialUIModel tutorialModel;
    private EncounterContext encounterContext;

    public void setEncounterContext(EncounterContext context) {
        // Stored in the args bundle rather than the field, so later lifecycle callbacks read it
        // back from there.
        getArgs().putParcelable("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT", context);
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false; // Don't launch outside the app
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);
        if(getArgs().containsKey("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT") && getArgs().getParcelable("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT") != null) {
            encounterContext = getArgs().getParcelable("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT");
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.questionnaires_tutorial, encounterContext);
        }
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        Context context = fragment.getContext();

        // Perform the badge operations:
        EncounterContext ec = getArgs().getParcelable("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT");
        if(context == null){
            return;
        }
        IMyChartRefComponentAPI mychartrefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(mychartrefAPI != null) {
            mychartrefAPI.invalidateAlertsForPatient(context); // Invalidate the patient's alerts
        }
        // Alerts are invalidated on every finished load, while the badge is invalidated only for
        // encounter pages.
        if(ec != null){
            IMyChartNowComponentAPI mychartnowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if(mychartnowAPI != null) {
                mychartnowAPI.invalidateFeatureBadge(context, ec, "WB_QUESTIONNAIRES");
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onResume(final MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();

        // The bundle is consulted again in case onCreateView left the field empty.
        if(encounterContext == null){
            encounterContext = getArgs().getParcelable("QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT");
        }

        if(context == null){
            return;
        }
        if(encounterContext != null){
            // Get the title if this questionnaire is inpatient.
            IMyChartNowComponentAPI mychartnowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if(mychartnowAPI != null) {
                // The title arrives later through the listener. A null or blank result leaves the
                // current activity title unchanged.
                mychartnowAPI.getTitleForMyChartNowActivity(context, encounterContext, "WB_QUESTIONNAIRES", new OnWebServiceCompleteListener<String>() {
                    @Override
                    public void onWebServiceComplete(String itemToReturn) {
                        if (!StringUtils.isNullOrWhiteSpace(itemToReturn)) {
                            fragment.setActivityTitle(itemToReturn);
                        }
                    }
                });
            }

            // Registered only for encounter pages, right after the title request starts rather
            // than after it completes.
            PETutorialController.registerTutorial(tutorialModel, fragment);
        }
    }

}
