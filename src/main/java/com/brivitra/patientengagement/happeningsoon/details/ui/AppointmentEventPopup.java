/*
 * Shows the details of one timeline event in a popover fragment. Its arguments carry the encounter
 * context and the event. Once the view exists, it fills an EventDetailsAdapter through load, which
 * a subclass overrides to fetch another kind of detail, and then sends the request. Success hides
 * the loading indicator; an empty reply or a request error is offered to the host first, and a
 * generic error shows when the host does not take it. Selecting a provider row opens that
 * provider's bio through the care-team component.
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

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonServiceProvider;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.EventDetailsContainer;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.Provider;

/**
 * The popover of an appointment or a surgery: its header, instructions, procedures and providers,
 * fetched by event ID. A provider's row opens the provider's bio.
 */
public class AppointmentEventPopup extends Fragment implements ProviderSelectionListener {
    /**
     * These argument keys are shared with the subclass through withArguments, so every popup reads
     * its context and event the same way.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.EventPopup#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.EventPopup#Event";
    protected EncounterContext encounterContext;
    protected HappeningSoonEvent event;
    private IComponentHost componentHost;
    private View loadingIndicator;
    private TextView errorLabel;

    public static Fragment newInstance(EncounterContext encounterContext, HappeningSoonEvent event) {
        return withArguments(new AppointmentEventPopup(), encounterContext, event);
    }

    /**
     * Package-private so a subclass's newInstance can fill its own fragment with the same two
     * arguments. Both values go into the Bundle as Parcelables.
     */
    static Fragment withArguments(Fragment fragment, EncounterContext encounterContext, HappeningSoonEvent event) {
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
        args.putParcelable(EVENT_KEY, event);
        fragment.setArguments(args);
        return fragment;
    }

    /** Fetches the details and puts them in the adapter; returns the unsent request. */
    protected IWebService<?> load(final EventDetailsAdapter adapter, String csn, String uci) {
        // Returns the request unsent, so onViewCreated can add the error listener before running
        // it, and an override can swap in a different request.
        return HappeningSoonServiceProvider.getService().getAppointmentDetails(encounterContext, csn, uci, event.getEventId())
                .setCompleteListener((EventDetailsContainer result) -> {
                    // A reply that parsed but holds no event details is treated the same as a
                    // failed request.
                    if (result != null && result.getEventDetails() != null) {
                        adapter.setAppointmentDetails(result.getEventDetails());
                        showLoaded();
                    } else {
                        showLoadFailure();
                    }
                });
    }

    /**
     * Hides the spinner and any earlier error, leaving the adapter's rows visible.
     */
    protected void showLoaded() {
        loadingIndicator.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);
    }

    /** The host gets the first chance to handle the failure; the error label shows if it declines. */
    protected void showLoadFailure() {
        loadingIndicator.setVisibility(View.GONE);
        // With no context the fragment is detached, so the host is not asked and the label is left
        // alone. Null is passed because the empty-reply path has no exception, and the error
        // listener drops its own.
        if (getContext() != null && !componentHost.handleWebServiceTaskFailed(null)) {
            errorLabel.setText(R.string.wp_generic_servererror);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProviderSelected(Provider provider) {
        ICareTeamComponentAPI careTeam = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        Fragment bio = careTeam == null ? null : careTeam.getProviderBioFragment(encounterContext, provider.getProviderID(), provider.getName());
        // The care-team component may be absent or may return no bio; either way the tap does
        // nothing.
        if (bio != null) {
            componentHost.launchComponentFragment(bio, NavigationType.INFORMATION_POPOVER);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loading failures, titles and bio navigation all go through the host. Failing here
        // exposes a wrong host at attach time, not on first use.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException(getClass().getSimpleName() + " requires a component host");
        }
        componentHost = (IComponentHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back when the popover returns to the front.
        componentHost.setComponentTitle(getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read here, before the adapter and load use encounterContext and event.
        encounterContext = requireArguments().getParcelable(ENCOUNTER_CONTEXT_KEY);
        event = requireArguments().getParcelable(EVENT_KEY);
        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = view.findViewById(R.id.timeline_event_details_error_label);
        // The adapter starts empty; rows appear once load's complete listener fills it.
        EventDetailsAdapter adapter = new EventDetailsAdapter(encounterContext, getContext(), event, this);
        ((RecyclerView) view.findViewById(R.id.timeline_event_details_recyclerview)).setAdapter(adapter);
        // Without an encounter there are no identifiers to request with, so nothing is sent.
        if (encounterContext.getEncounter() != null) {
            // The encounter's identifier and universal identifier become the request's two
            // encounter parameters. The error listener is added here, so both popups share it.
            load(adapter, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier())
                    .setErrorListener(e -> showLoadFailure()).run();
        }
    }
}
