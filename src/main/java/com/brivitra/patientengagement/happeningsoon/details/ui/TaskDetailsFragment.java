/*
 * Shows the details of one task by fetching them from the happening-soon service and handing them
 * to an EventDetailsAdapter in a RecyclerView. Arguments are read and the adapter is installed in
 * onViewCreated before the request starts, so the completion callback finds the adapter in place.
 * Failures go first to the component host, and the fragment's own error label appears only when
 * the host declines them. Provider taps from the adapter come back through
 * ProviderSelectionListener and open that provider's bio as a popover.
 */
package com.brivitra.patientengagement.happeningsoon.details.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonServiceProvider;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;
import com.brivitra.patientengagement.happeningsoon.model.EventDetailsOptionsContainer;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.Provider;

public class TaskDetailsFragment extends Fragment implements ProviderSelectionListener {

    private TextView errorLabel;
    private View loadingIndicator;
    private RecyclerView recyclerView;
    /**
     * Bundle keys under which newInstance stores the arguments and onViewCreated reads them back;
     * both places must use the same constants.
     */
    private static final String encounterContextArgKey = ".happeningSoon.TaskDetailsFragment#EncounterContext";
    private static final String eventArgKey = ".happeningSoon.TaskDetailsFragment#Event";
    private EncounterContext encounterContext;
    private HappeningSoonEvent event;
    /**
     * The attached activity, set in onAttach and used for failure handling, the screen title and
     * launching the provider bio.
     */
    private IComponentHost componentHost;


    /**
     * Both values travel as parcelables in the fragment arguments, so they are still there when
     * the framework recreates the fragment.
     */
    public static TaskDetailsFragment newInstance(EncounterContext encounterContext, HappeningSoonEvent event){
        TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(encounterContextArgKey,encounterContext);
        args.putParcelable(eventArgKey,event);
        taskDetailsFragment.setArguments(args);
        return taskDetailsFragment;
    }

    private void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * Called only after a response with non-null event details; the adapter receives the task,
     * then the loading indicator and error label are hidden.
     */
    private void showDetails(EventDetailsOptionsContainer details){
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof  EventDetailsAdapter) {
            ActionTask eventDetails = details.getEventDetails();
            ((EventDetailsAdapter) recyclerView.getAdapter()).setEventDetails(eventDetails);
        }
        hideLoading();
        hideError();
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The care team component is resolved at call time; if it is not registered or returns no
     * fragment, the tap does nothing.
     */
    private void openProviderBio(Provider provider){
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment providerBioFragment = careTeamComponentAPI.getProviderBioFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (providerBioFragment != null) {
                componentHost.launchComponentFragment(providerBioFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    /**
     * The indicator is shown before the guard, and no request is sent when the encounter context,
     * its encounter or the event is missing.
     */
    private void loadDetails(){
        showLoading();

        if (encounterContext == null || event == null || encounterContext.getEncounter() == null) {

            return ;
        }

        // The request is keyed by both encounter identifiers and the event's ID; both listeners
        // are attached before run() starts it.
        HappeningSoonServiceProvider.getService().getTaskDetails(
                encounterContext,
                encounterContext.getEncounter().getIdentifier(),
                encounterContext.getEncounter().getUniversalIdentifier(),
                event.getEventId()
        ).setCompleteListener(new OnWebServiceCompleteListener<EventDetailsOptionsContainer>() {
            @Override
            public void onWebServiceComplete(EventDetailsOptionsContainer retVal) {
                // A response without event details counts as a failure, but that failure is shown
                // only while the fragment still has a context, so such a reply arriving after
                // detach is dropped.
                if (null != retVal && null != retVal.getEventDetails()) {
                    showDetails(retVal);
                } else if (getContext() != null) {
                    showLoadFailure();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                showLoadFailure();
            }
        }).run();
    }

    private void showLoadFailure() {
        hideLoading();
        // Null is passed as the failure; a true return means the host dealt with it, so the label
        // stays hidden.
        if (!componentHost.handleWebServiceTaskFailed(null)) {
            // If the host didn't handle the failure, show the error message
            showServerError();
        }
    }

    /**
     * The label becomes visible even without a context, but its text is set only while one is
     * available.
     */
    private void showServerError(){
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderSelected(Provider provider) {
        // Called by the adapter, which received this fragment as its listener in onViewCreated.
        openProviderBio(provider);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an IComponentHost is rejected here, so the other methods can use
        // componentHost without a null check.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }
        this.componentHost = (IComponentHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume rather than once, so it is applied again whenever this
        // fragment comes back to the foreground.
        if (this.componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(encounterContextArgKey);
            event = args.getParcelable(eventArgKey);
            // Only an encounter with an organization gets the theme's branded background colour.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        loadingIndicator = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_loading_indicator);
        recyclerView = (RecyclerView) view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_recyclerview);
        errorLabel = (TextView) view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_error_label);

        // The views must be looked up first and the adapter installed before loadDetails, because
        // showDetails pushes results into whatever adapter the RecyclerView holds.
        EventDetailsAdapter adapter = new EventDetailsAdapter(encounterContext, getContext(), event, this);
        recyclerView.setAdapter(adapter);
        loadDetails();
    }
}
