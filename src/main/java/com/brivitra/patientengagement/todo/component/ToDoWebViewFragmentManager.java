/*
 * Adapts the shared MyChart web view manager for To Do pages by deciding, for each URL the web
 * view is about to load, whether to handle it natively. Medical-advice links become a deep link
 * through the component API provider. Other non-result pages open in a new close-button web view,
 * pushed as a drilldown on the nearest component host. Result pages report "done" or "skip" as
 * local broadcasts carrying the task position, followed by a general refresh broadcast. The task
 * position travels in the manager's argument bundle and is copied into a field when the view is
 * created.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.Provider;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An implementation of {@link com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager} for use with WebViews displaying content
 * from the To Do Component.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Argument-bundle keys; the position key is present only when the two-argument constructor was
     * used.
     */
    private static final String ARGS_KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    private static final String KEY_TASK_POSITION = "ToDoWebViewFragmentManager.KEY_TASK_POSITION";
    /**
     * Stays 0 unless onCreateView found a stored position, so broadcasts from a manager built
     * without one report position 0.
     */
    private int taskPosition;

    /**
     * Default constructor
     */
    public ToDoWebViewFragmentManager(){
        //do nothing
    }

    /**
     * Constructs this manager with the given PatientContext.
     *
     * @param patientContext  the PatientContext of this user
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext){
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
    }

    /**
     * Same as the single-argument constructor, plus the list position that result broadcasts send
     * back to the To Do list.
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext, int position){
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putInt(KEY_TASK_POSITION, position);
    }

    /**
     * Finds the {@link com.brivitra.patientengagement.core.component.IComponentHost} for this component web view to let it launch other pages.
     *
     * @param fragment the web view fragment for which the host is to be returned.
     * @return returns the {@link com.brivitra.patientengagement.core.component.IComponentHost} for this web view
     */
    @Nullable
    private IComponentHost findComponentHost(@NonNull MyChartWebViewFragment fragment){
        // The parent fragment is checked before the activity, so a nested host wins over an
        // activity that also implements the interface.
        IComponentHost componentHost = null;
        if (fragment.getParentFragment() instanceof IComponentHost){
            componentHost = (IComponentHost)fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            componentHost = (IComponentHost) fragment.getActivity();
        }
        return  componentHost;
    }

    /**
     * Returns false when no deep-link API is registered, leaving the web view to load the page
     * itself; otherwise it launches the medical-advice deep link and returns true.
     */
    private boolean launchMedicalAdvice(Context context, String provider, PEOrganizationInfo organization) {
        IDeepLinkComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        if (api == null) {
            return false;
        }

        HashMap<String, String> params = new HashMap<>();

        // The provider is serialized to JSON with Gson and URL-encoded as UTF-8. If encoding
        // throws, the parameters are cleared and the link is launched without a provider rather
        // than failing.
        if (!StringUtils.isNullOrWhiteSpace(provider)) {
            Provider toSend = new Provider(provider, organization, true);
                String providerString = new Gson().toJson(toSend);
                try {
                    String escapedProvider = URLEncoder.encode(providerString, "UTF-8");
                    params.put("provider", escapedProvider);
                } catch (Exception e) {
                    params.clear();
                }
        }

        String deeplink = api.constructEpicHttpDeepLinkUrl("medadvice", params);
        api.launchActivity(context, null, deeplink, organization.getOrganizationID());

        return true;
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment){
        super.onCreateView(fragment);
        // The position is read here rather than in a constructor because the default constructor
        // never stores one.
        if(getArgs().containsKey(KEY_TASK_POSITION))
            taskPosition = getArgs().getInt(KEY_TASK_POSITION);
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment,
                                                 Uri resourceUri,
                                                 boolean isResultPage){
        // Rules from the base manager run first; anything it handles never reaches the checks
        // below.
        if (super.shouldOverrideAllowedPageLoad(fragment, resourceUri, isResultPage)){
            return true;
        }
        // Matching is a substring test on the whole URL, so the path is caught wherever it
        // appears, including in query text.
        if (resourceUri.toString().contains("communication-center/medical-advice")) {
            String provider = resourceUri.getQueryParameter("provRecip");
            return launchMedicalAdvice(fragment.getContext(), provider, fragment.getOrganization());
        }

        // Non-result pages are always reported as handled, even when no host is found and nothing
        // is launched.
        if (!isResultPage) {
            DirectUrlArgs args = null;
            // With no allowed hosts, args stays null and the new web view is created without a
            // direct URL.
            if (fragment.getAllowedHosts() != null) {
                ArrayList<String> whiteList = new ArrayList<>(fragment.getAllowedHosts());
                args = new DirectUrlArgs(resourceUri.toString(), whiteList);
            }
            String title = null;
            Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs != null) {
                title = fragmentArgs.getString("MyChartWebViewFragment.KEY_TITLE");
            }

            IComponentHost host = findComponentHost(fragment);
            if (host != null) {
                MyChartWebViewFragment newFragment = MyChartWebViewFragment.newInstance(args, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE);
                host.launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
            }

            return true;
        }

        // For result pages, the outcome comes from the result query parameter. Matching below
        // ignores case, so "DONE" and "done" both broadcast completion.
        String resultString = resourceUri.getQueryParameter("result");

        // If there is no result or context, then return.
        if (StringUtils.isNullOrWhiteSpace(resultString) || fragment.getContext() == null)
            return false;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(fragment.getContext());

        // Any other result value sends no task broadcast but still triggers the refresh.
        if (resultString.equalsIgnoreCase("done")) {
            //Broadcast to the To Do Component
            Intent completeIntent = new Intent("LINK_TASK_COMPLETED");
            completeIntent.putExtra("position", taskPosition);
            broadcastManager.sendBroadcast(completeIntent);
        } else if (resultString.equalsIgnoreCase("skip")) {
            //Broadcast to the To Do Component
            Intent skipIntent = new Intent("LINK_TASK_SKIPPED");
            skipIntent.putExtra("position", taskPosition);
            broadcastManager.sendBroadcast(skipIntent);
        }

        // The refresh broadcast goes out for every result page that has a result value and a
        // context, after any task broadcast.
        Intent multiIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
        broadcastManager.sendBroadcast(multiIntent);

        // Returning false lets the web view continue loading the result page.
        return false;
    }
}
