/*
 * Shows a care team member's bio in a RecyclerView through ProviderBioAdapter, with a loading view
 * and an error text. The arguments carry either the details themselves, which are shown at once,
 * or a provider id and name. In the second case the bio is requested for the encounter and the
 * name becomes the component title. Failures are first offered to the component host (a parent
 * fragment or the context), and the error text appears only when the host doesn't handle them.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.CareTeamWebService;
import com.brivitra.patientengagement.careteam.CareTeamWebService.ProviderBioResponse;
import com.brivitra.patientengagement.careteam.CareTeamWebServiceLocator;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.adapter.ProviderBioAdapter;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A treatment team member's bio: the header, then the about-me answers. Given the details it shows
 * them; given only the provider's ID it fetches them for the encounter.
 */
public class ProviderBioFragment extends Fragment {
    /**
     * Argument keys. A bundle holds either KEY_DETAILS, or KEY_PROVIDER_ID with KEY_PROVIDER_NAME,
     * plus the encounter and the featured flag in both cases.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_PROVIDER_NAME = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_NAME";
    private static final String KEY_DETAILS = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_DETAILS";
    private static final String KEY_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_FEATURED";

    private EncounterContext encounterContext;
    private ProviderBioAdapter adapter;
    private View loadingView;
    private View errorView;

    /**
     * Used when only the provider's id is known: the bio is fetched in onCreateView, and the name
     * is set as the title on each resume.
     */
    public static ProviderBioFragment newInstance(EncounterContext context, String providerId, String providerName, boolean featured) {
        Bundle args = new Bundle();
        args.putString(KEY_PROVIDER_ID, providerId);
        args.putString(KEY_PROVIDER_NAME, providerName);
        return newInstance(context, args, featured);
    }

    /**
     * Used when the details are already at hand. No name is stored, so onResume leaves the title
     * alone.
     */
    public static ProviderBioFragment newInstance(EncounterContext context, CareTeamMemberDetails details, boolean featured) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DETAILS, details);
        return newInstance(context, args, featured);
    }

    /**
     * Adds the values both public factories share to the bundle each one built.
     */
    private static ProviderBioFragment newInstance(EncounterContext context, Bundle args, boolean featured) {
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        args.putBoolean(KEY_FEATURED, featured);
        ProviderBioFragment fragment = new ProviderBioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private IComponentHost getComponentHost() {
        // A parent fragment that is a host takes precedence over the activity context.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }
        // Null when neither is a host, and callers then fall back to their own handling.
        return getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        // Read before the adapter is built, because the adapter takes it.
        encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        RecyclerView recyclerView = view.findViewById(R.id.wp_careteam_providerbio_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProviderBioAdapter(encounterContext);
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.wp_careteam_providerbio_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_providerbio_errortext);

        // Details in the arguments skip the request entirely; otherwise loadDetails fetches them.
        CareTeamMemberDetails details = requireArguments().getParcelable(KEY_DETAILS);
        if (details != null) {
            showDetails(details);
        } else {
            loadDetails();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = requireArguments().getString(KEY_PROVIDER_NAME);
        // Runs on every resume, so the title is restored after returning from another screen. It
        // is skipped when no name was given or there is no host.
        if (name != null && getComponentHost() != null) {
            getComponentHost().setComponentTitle(name);
        }
    }

    /**
     * The 2019 bio call where the organization has the 2019 treatment team, the 2018 one otherwise,
     * as the team list itself is chosen.
     */
    private void loadDetails() {
        // Without an encounter no request is made. The failure path runs at once with
        // RequestParsingError, so the host or the error text still gets an answer.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            onFailure(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            return;
        }
        CareTeamWebService service = CareTeamWebServiceLocator.getInstance();
        // Both the encounter's identifier and its universal identifier go into the request.
        String csn = encounterContext.getEncounter().getIdentifier();
        String uci = encounterContext.getEncounter().getUniversalIdentifier();
        String providerId = requireArguments().getString(KEY_PROVIDER_ID);
        // The organization's SupportedFeature treatment-team flag selects
        // getEncounterProviderBioLatest. A missing organization or flag falls back to
        // getEncounterProviderBio.
        IWebService<ProviderBioResponse> request = encounterContext.getOrganization() != null
                && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)
                ? service.getEncounterProviderBioLatest(encounterContext, csn, uci, providerId)
                : service.getEncounterProviderBio(encounterContext, csn, uci, providerId);
        // Both listeners are attached before run starts the request, and service errors go
        // straight to onFailure.
        request.setCompleteListener(response -> {
            // A response without a provider is reported as WebUnknownError instead of leaving the
            // loading view up.
            if (response != null && response.getProvider() != null) {
                showDetails(response.getProvider());
            } else {
                onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
            }
        }).setErrorListener(this::onFailure).run();
    }

    private void showDetails(CareTeamMemberDetails details) {
        // The loading view is hidden even when the context is gone and the data can't be set.
        loadingView.setVisibility(View.GONE);
        // The adapter needs a context, so after detachment the details are dropped.
        if (getContext() != null) {
            adapter.setData(getContext(), details, requireArguments().getBoolean(KEY_FEATURED));
        }
    }

    private void onFailure(WebServiceFailedException e) {
        loadingView.setVisibility(View.GONE);
        // handleWebServiceTaskFailed returning true means the host dealt with the error, so the
        // error text stays hidden. With no host the error text is always shown.
        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(e)) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
