package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.brivitra.patientengagement.education.model.EducationTitle;
import com.brivitra.patientengagement.education.model.TitleList;

/**
 * <p>
 *  EducationTitlesFragment is a generic fragment for handling webservice requests/display for an encounter or patient's list of Titles
 * </p>
 */


public class EducationTitlesFragment extends Fragment implements EducationTitlesAdapter.OnTitleClickListener, Observer<TitleList>,
        EducationTitlesViewModel.ErrorListener {

    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";

    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private IComponentHost componentHost;
    private EducationTitlesAdapter adapter;
    private RecyclerView recyclerView;
    private String activityTitle;
    private TextView emptyListText;
    private View loadingView;

    /**
     * <p>
     * Default constructor
     * </p>
     */
    public EducationTitlesFragment() {

    }

    /**
     * <p>
     * Create an instance of EducationTitlesFragment for an encounter
     * </p>
     * @param encounterContext an EncounterContext that all webservice requests will use
     * @param activityTitle the title for the root component title view
     * @return an instance of EducationTitlesFragment
     */
    public static EducationTitlesFragment newInstance(EncounterContext encounterContext,
                                                      String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * <p>
     * Create an instance of EducationTitlesFragment for a patient
     * </p>
     * @param patientContext a PatientContext that all webservice requests will use
     * @param activityTitle the title for the root component title view
     * @return an instance of EducationTitlesFragment
     */
    public static EducationTitlesFragment newInstance(PatientContext patientContext,
                                                      String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     *  <p>
     *  Calls {@link #loadTitles()} to refresh titles
     *  </p>
     * @param inflater used to inflate the fragment layout
     * @param container the attachment container
     * @param savedInstanceState a Bundle with saved values
     * @return a View holding the fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        IPETheme theme = getCurrentTheme();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = view.findViewById(R.id.wp_education_titles_recyclerview);
        adapter = new EducationTitlesAdapter(this, theme);
        recyclerView.setAdapter(adapter);
        // Stays hidden until updateView knows the list is not empty.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        emptyListText = view.findViewById(R.id.wp_education_titles_emptylist_textview);

        loadingView = view.findViewById(R.id.wp_education_titles_loading);
        loadingView.setVisibility(View.VISIBLE);

        // Loading starts here, before onResume. loadTitles skips silently if the fragment has no
        // activity yet.
        loadTitles();
        return view;
    }

    /**
     * <p>
     * Calls updateTitle() to set the activity title
     * </p>
     * @see #updateTitle()
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Set initial fragment data
     * @param savedInstanceState bundle contains saved info
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Only one of the two contexts is set, depending on which newInstance built the
            // fragment.
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

    }

    /**
     * <p>
     * Handle onAttach lifecycle event. Saves IComponentHost callbacks
     * </p>
     * @param context the context for the activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is required; attaching to any other activity fails fast.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
    }

    /**
     * <p>
     * Handle onDetach lifecycle event. Removes IComponentHost callbacks
     * </p>
     */
    @Override
    public void onDetach() {
        super.onDetach();

        componentHost = null;
    }

    /**
     * <p>
     * Get the current theme
     * </p>
     * @return an IPETheme
     */
    private IPETheme getCurrentTheme() {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        return organizationContext != null
                && organizationContext.getOrganization() != null
                ? organizationContext.getOrganization().getTheme()
                : null;
    }

    /**
     * <p>
     * Fetch all EducationTitles associated with the patient will be loaded into the list, if the patient's list of titles returns successfully
     * </p>
     */
    private void loadTitles() {
        if (getActivity() == null) {
            return;
        }

        // The ViewModel is scoped to the activity, so it survives view recreation and may already
        // hold data.
        EducationTitlesViewModel educationTitlesViewModel = ViewModelProviders.of(getActivity()).get(EducationTitlesViewModel.class);
        // Set on every load, so the most recent fragment receives errors.
        educationTitlesViewModel.setErrorListener(this);

        LiveData<TitleList> titleLiveData = null;

        // An encounter takes priority over a patient when both are present.
        if (encounterContext != null) {
            titleLiveData = educationTitlesViewModel.getEncounterTitles(encounterContext);
        } else if (patientContext != null) {
            titleLiveData = educationTitlesViewModel.getPatientTitles(patientContext);
        }

        if (titleLiveData != null) {
            // Observed with the fragment rather than its view lifecycle, so recreating the view
            // adds another observation on the same owner.
            titleLiveData.observe(this, this);
            // Cached data is shown immediately without waiting for the observer callback.
            if (titleLiveData.getValue() != null) {
                updateView(titleLiveData.getValue());
            }
        }
    }

    /**
     * Update the view to show the new list of titles
     * @param titleList the list of titles to show
     */
    private void updateView(TitleList titleList) {
        if (adapter != null) {
            // The flag tells the adapter whether the list is for an encounter rather than a
            // patient.
            adapter.setTitles(titleList.getTitles(), encounterContext != null);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyListText != null && recyclerView != null) {
            int visibility = View.GONE;
            // A null or empty list shows the empty text and hides the list.
            if (titleList.getTitles() == null || titleList.getTitles().size() == 0) {
                visibility = View.VISIBLE;
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            emptyListText.setVisibility(visibility);
        }
    }

    /**
     * <p>
     * Set the activity title
     * </p>
     */
    private void updateTitle() {
        // The host title is preferred. The activity title is used only when detached from a host.
        if (componentHost != null) {
            componentHost.setComponentTitle(activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(activityTitle);
        }
    }

    /**
     * <p>
     * Implemented method from EducationTitlesAdapter's OnTitleClickListener.
     * Named onTitleSelected.
     * When a row is tapped, this method will be called from it's parent adapter.
     * </p>
     * @param educationTitle the title that was selected
     */
    @Override
    public void onTitleSelected(EducationTitle educationTitle) {
        Fragment fragment = null;
        if (encounterContext != null) {
            fragment = BookFragment.newInstance(educationTitle, encounterContext, activityTitle);
        } else if (patientContext != null) {
            fragment = BookFragment.newInstance(educationTitle, patientContext, activityTitle);
        }

        if (fragment != null) {
            // componentHost is null after onDetach, so this assumes the fragment is still
            // attached.
            componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onError(WebServiceFailedException webServiceFailedException) {
        // A Toast is shown only when no host exists or the host declines to handle the failure.
        if (componentHost == null || !componentHost.handleWebServiceTaskFailed(webServiceFailedException)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChanged(TitleList titleList) {
        // Null emissions are ignored, so the view keeps its loading or previous state.
        if (titleList != null) {
            updateView(titleList);
        }
    }
}
