/*
 * Shows an encounter's problem list. When the view is created it starts the problems request for
 * the EncounterContext in its arguments, and when the response arrives it sets a
 * ProblemListAdapter on the RecyclerView. Load failures go to the hosting activity, which closes
 * the screen, and the title from the arguments is set on the host on every resume. The fragment
 * must be built with newInstance, since both callbacks rely on the arguments it stores.
 */
package com.brivitra.patientengagement.problemlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * The problems of a patient in the hospital, loaded for the encounter when the view is made.
 */
public class ProblemListFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = "ProblemListFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_TITLE = "ProblemListFragment.KEY_TITLE";

    public static ProblemListFragment newInstance(EncounterContext encounterContext, String title) {
        ProblemListFragment fragment = new ProblemListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    private IComponentHost getComponentHost() {
        // Null when the fragment is detached or its activity is not an IComponentHost.
        return getActivity() instanceof IComponentHost ? (IComponentHost) getActivity() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView for this cast to succeed.
        final RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.wp_problemlist_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final EncounterContext encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Runs every time the view is created, so a view built again, for example on returning
        // from the back stack, loads the list again.
        ProblemListComponentAPI.getEncounterProblems(encounterContext)
                .setCompleteListener(problems -> {
                    // A response that arrives after detach finds no Context and is dropped.
                    if (getContext() != null) {
                        recyclerView.setAdapter(new ProblemListAdapter(getContext(), encounterContext, problems, getComponentHost(), this));
                    }
                })
                .setErrorListener(error -> {
                    if (getComponentHost() != null) {
                        // With no host, the error is dropped.
                        getComponentHost().handleWebServiceTaskFailedAndClose(error);
                    }
                })
                .run();
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getComponentHost() != null) {
            // Set on resume so the title comes back whenever this screen returns to the front.
            getComponentHost().setComponentTitle(requireArguments().getString(KEY_TITLE));
        }
    }
}
