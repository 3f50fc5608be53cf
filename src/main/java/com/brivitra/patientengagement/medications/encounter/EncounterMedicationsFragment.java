/*
 * Shows an encounter's medication list. Building the view starts the web request at once, and a
 * loading view stays up until the request ends. The RecyclerView then gets a
 * MedicationListAdapter, or an error message is shown. Context and title travel in the arguments
 * Bundle, so a recreated fragment finds them again. When the hosting activity is an
 * IComponentHost, it takes the title and gets the first say on failures.
 */
package com.brivitra.patientengagement.medications.encounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.orderlinks.encounter.EncounterMedications;

/**
 * The medications of a hospital encounter: the scheduled ones and their order links, then those
 * given as needed (PRN).
 */
public class EncounterMedicationsFragment extends Fragment {
    /**
     * The keys carry the full class name so they cannot clash with other entries in the same
     * Bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.encounter.EncounterMedicationsFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.medications.encounter.EncounterMedicationsFragment.KEY_TITLE";

    private EncounterContext encounterContext;
    private RecyclerView recyclerView;
    private View loadingView;
    private TextView messageView;

    public static EncounterMedicationsFragment newInstance(EncounterContext encounterContext, String title) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_TITLE, title);
        EncounterMedicationsFragment fragment = new EncounterMedicationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private IComponentHost getComponentHost() {
        // Null when the fragment is detached or its activity is not an IComponentHost, so callers
        // check it each time.
        return getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_med_encounterspecific_fragment, container, false);
        // Read from the arguments rather than kept from newInstance, so the value survives the
        // fragment being recreated.
        encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        recyclerView = view.findViewById(R.id.wp_med_encounterspecific_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingView = view.findViewById(R.id.wp_med_encounterspecific_loadingview);
        messageView = view.findViewById(R.id.wp_med_encounterspecific_message);
        // A request is sent every time the view is created, for example after returning from the
        // back stack. It assumes a non-null encounter, which the component's access check
        // guarantees before this fragment is built.
        EncounterMedicationsService.getEncounterMedications(encounterContext, encounterContext.getEncounter().getIdentifier(),
                encounterContext.getEncounter().getUniversalIdentifier())
                .setCompleteListener(this::showMedications)
                .setErrorListener(this::onLoadFailed)
                .run();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getComponentHost() != null) {
            // Set on every resume, so the host shows this title again when the fragment comes back
            // into view.
            getComponentHost().setComponentTitle(requireArguments().getString(KEY_TITLE));
        }
    }

    private void showMedications(EncounterMedications medications) {
        loadingView.setVisibility(View.GONE);
        // The result may arrive after the fragment is detached; in that case no adapter is set.
        if (getContext() != null) {
            recyclerView.setAdapter(new MedicationListAdapter(getContext(), encounterContext, medications, getComponentHost(), this));
        }
    }

    private void onLoadFailed(WebServiceFailedException e) {
        loadingView.setVisibility(View.GONE);
        // A host that handles the failure by returning true suppresses the generic message.
        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(e)) {
            messageView.setText(R.string.wp_generic_servererror);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
