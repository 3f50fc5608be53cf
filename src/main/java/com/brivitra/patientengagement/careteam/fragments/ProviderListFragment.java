/*
 * Shows a patient's care team, or an encounter's treatment team, in a RecyclerView and responds to
 * the menu and to row taps. The arguments choose which list the activity-scoped CareTeamViewModel
 * loads. Its LiveData calls onChanged, which stores the list, hides the loading view and feeds the
 * adapter; load errors arrive through onFailure instead. The stored CareTeamList is shared state:
 * the sort dialog, the show-all toggle and the provider popup's callbacks all change it in place
 * and then hand it to the adapter again. Taps look up the row's item and open a detail popup or a
 * bio.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.adapter.ProviderListAdapter;
import com.brivitra.patientengagement.careteam.model.CareTeamList;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.careteam.model.CareTeamProvider;
import com.brivitra.patientengagement.careteam.model.CareTeamScheduledMember;
import com.brivitra.patientengagement.careteam.model.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.model.LegacyProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * The whole care team of a patient, or the treatment team of an encounter, in sections, sorted as
 * the patient picks. A provider opens the outpatient popup; a treatment team member opens the bio.
 */
public class ProviderListFragment extends Fragment implements Observer<CareTeamList>, CareTeamViewModel.FailureCallback,
        OutpatientProviderDetailFragment.ProviderDetailCallbacks, View.OnClickListener {
    /**
     * Argument keys and the popup's fragment tag carry the full class name as a prefix, which
     * keeps them apart from keys that other classes put in the same Bundle or FragmentManager.
     */
    private static final String KEY_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_CONTEXT";
    private static final String KEY_IS_ENCOUNTER = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_IS_ENCOUNTER";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";
    private static final String TAG_PROVIDER_DETAIL = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.TAG_PROVIDER_DETAIL";

    private PatientContext patientContext;
    /**
     * Null until the first onChanged, so the menu handlers check it before use; sorting and
     * filtering change this same object in place.
     */
    private CareTeamList careTeamList;
    private ProviderListAdapter adapter;
    private RecyclerView recyclerView;
    private View loadingView;
    private View errorView;

    /**
     * The context, list kind and title are stored as arguments, so they survive re-creation of the
     * fragment. Pass an EncounterContext whenever isEncounter is true.
     */
    public static ProviderListFragment newInstance(PatientContext context, boolean isEncounter, String activityTitle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTEXT, context);
        args.putBoolean(KEY_IS_ENCOUNTER, isEncounter);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        ProviderListFragment fragment = new ProviderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A parent fragment that is a host wins over the context. When neither is a host this returns
     * null, and callers then fall back to the activity title, show the error text, or skip the
     * tap.
     */
    @Nullable
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }
        return getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientContext = requireArguments().getParcelable(KEY_CONTEXT);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu never run for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);
        recyclerView = view.findViewById(R.id.wp_careteam_providerlist_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProviderListAdapter(patientContext, this, layoutManager, getContext());
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.wp_careteam_providerlist_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_providerlist_errortext);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so the loaded team outlives this fragment's
        // view and is shared with other fragments of that activity.
        CareTeamViewModel viewModel = ViewModelProviders.of(requireActivity()).get(CareTeamViewModel.class);
        // For encounter lists the context is cast to EncounterContext. This fragment is passed as
        // the FailureCallback in both branches.
        LiveData<CareTeamList> data = requireArguments().getBoolean(KEY_IS_ENCOUNTER)
                ? viewModel.getEncounterTeam(requireContext(), (EncounterContext) patientContext, this)
                : viewModel.getPatientTeam(requireContext(), patientContext, this);
        // Observing with the view's lifecycle stops delivery once the view is destroyed, so
        // onChanged never touches views that are gone. A new view registers again here.
        data.observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it comes back whenever this screen returns to
        // the front.
        String title = requireArguments().getString(KEY_ACTIVITY_TITLE);
        if (getComponentHost() != null) {
            getComponentHost().setComponentTitle(title);
        } else {
            requireActivity().setTitle(title);
        }
    }

    @Override
    public void onChanged(CareTeamList list) {
        careTeamList = list;
        loadingView.setVisibility(View.GONE);
        adapter.setData(list);
        // Makes onPrepareOptionsMenu run again now that careTeamList is set.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onFailure(WebServiceFailedException exception) {
        loadingView.setVisibility(View.GONE);
        // Only when there is no host, or the host returns false, does the error text appear.
        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(exception)) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.wp_careteam_providerlist_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Both items stay hidden until a list with at least one member arrives.
        boolean loaded = careTeamList != null && careTeamList.hasAnyMembers();
        menu.findItem(R.id.wp_careteam_providerlist_menu_sort).setVisible(loaded);
        // Show all is checked from the list's own state: isFiltered for lists of scheduled
        // members, isDescending otherwise. Because loaded is tested first, a null list is never
        // read.
        menu.findItem(R.id.wp_careteam_providerlist_menu_show_all).setVisible(loaded)
                .setChecked(loaded && (careTeamList.usesScheduledMembers() ? careTeamList.isFiltered() : careTeamList.isDescending()));
    }

    /**
     * Sort picks one of the members' own sort orders. Show all brings in the members the list
     * leaves out: past treatment team members, or providers hidden or not recommended.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Before any list arrives there is nothing to sort or filter, so the item goes to the
        // default handling.
        if (careTeamList == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.wp_careteam_providerlist_menu_sort) {
            ArrayList<CareTeamList.CareTeamSection> sections = careTeamList.getSectionsFor(requireContext());
            // Preselects the section whose order matches the current sort order; with no match it
            // stays 0, the first option. With CareTeamProvider's sections, for example, sorting by
            // role gives 1.
            int checked = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).getOrder() == careTeamList.getSortOrder().getOrder()) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.wp_care_team_sorting_title)
                    .setSingleChoiceItems(careTeamList.getSectionTitles(requireContext()).toArray(new CharSequence[0]), checked, (dialog, which) -> {
                        // The index which points into both the titles and sections, so
                        // getSectionTitles and getSectionsFor must list them in the same order.
                        careTeamList.setSortOrder(sections.get(which));
                        adapter.setData(careTeamList);
                        dialog.dismiss();
                    }).show();
            return true;
        } else if (item.getItemId() == R.id.wp_careteam_providerlist_menu_show_all) {
            // The check mark is not flipped automatically, so it is flipped here and the new state
            // is pushed into the list before the adapter redraws.
            boolean showAll = !item.isChecked();
            item.setChecked(showAll);
            if (careTeamList.usesScheduledMembers()) {
                careTeamList.setFiltered(showAll);
            } else {
                careTeamList.setDescending(showAll);
            }
            adapter.setData(careTeamList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // A view not bound to an adapter row gives NO_POSITION. The null item then matches neither
        // branch, so the tap is ignored.
        int position = recyclerView.getChildAdapterPosition(view);
        Object item = position == RecyclerView.NO_POSITION ? null : adapter.getItems().get(position);
        if (item instanceof CareTeamProvider) {
            OutpatientProviderDetailFragment detail = OutpatientProviderDetailFragment.newInstance(patientContext, (CareTeamProvider) item, true);
            // This fragment implements the popup's ProviderDetailCallbacks, and setting it as the
            // target lets the popup reach onActionCompleted and onActionFailed here.
            detail.setTargetFragment(this, 0);
            detail.show(getParentFragmentManager(), TAG_PROVIDER_DETAIL);
        } else if (item instanceof CareTeamScheduledMember && getComponentHost() != null) {
            CareTeamScheduledMember member = (CareTeamScheduledMember) item;
            EncounterContext encounterContext = (EncounterContext) patientContext;
            // A LegacyProvider already holds its details, so it is wrapped and passed as is. Other
            // members pass only their ID and name, along with whether they are featured.
            ProviderBioFragment fragment = member instanceof LegacyProvider
                    ? ProviderBioFragment.newInstance(encounterContext, new CareTeamMemberDetails((LegacyProvider) member), member.isFeatured())
                    : ProviderBioFragment.newInstance(encounterContext, member.getProviderID(), member.getName(), member.isFeatured());
            getComponentHost().launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
        }
    }

    /**
     * The popup has changed the provider itself (its hidden status), so the list is sorted and
     * filtered again.
     */
    @Override
    public void onActionCompleted() {
        careTeamList.refreshVisibleMembers();
        adapter.setData(careTeamList);
    }

    @Override
    public void onActionFailed() {
        Toast.makeText(requireContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }
}
