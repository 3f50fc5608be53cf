/*
 * Draws the Now screen header from the EncounterContext passed in its arguments: the patient's
 * picture, a welcome title and greeting, and the stay's start and end text joined by a space. The
 * fragment must be built through newInstance, because onCreateView requires that argument and
 * casts its encounter to NowEncounter. The profile image view is kept in a field so other code can
 * reach it once the view is made.
 */
package com.brivitra.patientengagement.mychartnow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;

/**
 * The top of the Now screen: the patient's picture, where they are and since when.
 */
public class MyChartNowHeaderFragment extends Fragment {
    /**
     * Arguments key for the parcelled EncounterContext that onCreateView reads.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "MyChartNowHeaderFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Null until onCreateView runs.
     */
    private PersonImageView profileImage;

    static MyChartNowHeaderFragment newInstance(EncounterContext encounterContext) {
        MyChartNowHeaderFragment fragment = new MyChartNowHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_header, container, false);
        // requireArguments throws if the fragment was built without newInstance.
        EncounterContext encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        NowEncounter encounter = (NowEncounter) encounterContext.getEncounter();
        profileImage = view.findViewById(R.id.wp_now_header_profile_image);
        profileImage.setPerson(encounterContext.getPatient(), 0);
        ((TextView) view.findViewById(R.id.wp_now_header_title)).setText(encounter.getWelcomeHeader(getContext(), encounterContext));
        ((TextView) view.findViewById(R.id.wp_now_header_greeting)).setText(encounter.getWelcomeGreeting(getContext(), encounterContext));
        ((TextView) view.findViewById(R.id.wp_now_header_dates)).setText(encounter.getStartDateText(getContext()) + " " + encounter.getEndDateText(getContext()));
        return view;
    }

    /**
     * Returns null before onCreateView has run.
     */
    public PersonImageView getProfileImage() {
        return profileImage;
    }
}
