/*
 * Drives the paged results list. onCreateView builds the adapter over the shared results list and
 * starts the first load. load picks an encounter or a patient request, whose reply reaches
 * onPageLoaded or onLoadFailed. The adapter calls onLoadMore through the listener to fetch the
 * next page. The loading flag and nextLabMaps let only one request run at a time and stop paging
 * once the server has nothing more. openDetail hands a result to whatever detail component is
 * registered.
 */
package com.brivitra.patientengagement.testresults.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.TestResultsRequestsProvider;
import com.brivitra.patientengagement.testresults.adapter.TestResultsAdapter;
import com.brivitra.patientengagement.testresults.callbacks.TestResultsListener;
import com.brivitra.patientengagement.testresults.model.LabMapFilter;
import com.brivitra.patientengagement.testresults.model.TestResult;
import com.brivitra.patientengagement.testresults.model.TestResultsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The results list, newest first, a page at a time: reaching the end asks for the page the last
 * reply's lab maps point to, until a reply gives none. A deep-linked result opens once it is loaded.
 */
public class TestResultsFragment extends Fragment implements TestResultsListener {
    private static final String KEY_CONTEXT = "com.brivitra.patientengagement.testresults.ui.TestResultsFragment.KEY_CONTEXT";
    private static final String KEY_DEEP_LINK_RESULT_ID = "com.brivitra.patientengagement.testresults.ui.TestResultsFragment.KEY_DEEP_LINK_RESULT_ID";

    /**
     * The same list instance is handed to the adapter, so each page is appended here and then
     * pushed to the adapter with setItems.
     */
    private final List<TestResult> results = new ArrayList<>();
    private PatientContext patientContext;
    private TestResultsAdapter adapter;
    private View loadingView;
    private View emptyView;
    /**
     * Null means no further page is known, and onLoadMore then does nothing.
     */
    private LabMapFilter[] nextLabMaps;
    /**
     * True from the start of a request until its reply or failure, so reaching the end again
     * cannot send a second request for the same page.
     */
    private boolean loading;
    /**
     * Cleared once the matching result opens, so a later page can never open it again.
     */
    private String deepLinkResultId;

    static TestResultsFragment newInstance(PatientContext context, String deepLinkResultId) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTEXT, context);
        args.putString(KEY_DEEP_LINK_RESULT_ID, deepLinkResultId);
        TestResultsFragment fragment = new TestResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_testresults_fragment, container, false);
        patientContext = requireArguments().getParcelable(KEY_CONTEXT);
        deepLinkResultId = requireArguments().getString(KEY_DEEP_LINK_RESULT_ID);
        EncounterContext encounterContext = patientContext instanceof EncounterContext ? (EncounterContext) patientContext : null;
        adapter = new TestResultsAdapter(patientContext, encounterContext, results, null, true, null, true);
        adapter.setListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.wp_testresults_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.wp_testresults_loadingview);
        emptyView = view.findViewById(R.id.wp_testresults_emptytext);
        // A recreated view starts paging over from the first page, so the old entries are dropped
        // first to avoid duplicates.
        results.clear();
        load(null);
        return view;
    }

    private void load(LabMapFilter[] labMaps) {
        loading = true;
        // An EncounterContext whose encounter is null falls back to the patient-wide list request.
        IWebService<TestResultsResponse> request = patientContext instanceof EncounterContext && ((EncounterContext) patientContext).getEncounter() != null
                ? TestResultsRequestsProvider.getInstance().createEncounterTestResultsService((EncounterContext) patientContext, labMaps, true,
                ((EncounterContext) patientContext).getEncounter().getIdentifier(), ((EncounterContext) patientContext).getEncounter().getUniversalIdentifier(), false)
                : TestResultsRequestsProvider.getInstance().createPatientTestResultsListService(patientContext, labMaps, true, false);
        request.setCompleteListener(this::onPageLoaded).setErrorListener(this::onLoadFailed).run();
    }

    private void onPageLoaded(TestResultsResponse response) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        if (response.getTestResults() != null) {
            results.addAll(Arrays.asList(response.getTestResults()));
        }
        // An empty array counts as no next page. For example, a reply with two lab maps keeps both
        // for the next request. A reply with none ends paging, and the adapter is told that no
        // more pages exist.
        nextLabMaps = response.getNextLabMaps() != null && response.getNextLabMaps().length > 0 ? response.getNextLabMaps() : null;
        adapter.setItems(null, null, results, nextLabMaps != null, null, true);
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        // Every loaded result is checked after each page, since the deep-linked result may only
        // arrive on a later one. Clearing the ID once it is found means it opens at most once.
        for (TestResult result : results) {
            if (deepLinkResultId != null && deepLinkResultId.equals(result.getObjectId())) {
                deepLinkResultId = null;
                openDetail(result);
            }
        }
    }

    private void openDetail(TestResult result) {
        ITestResultDetailComponentAPI detailAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        // With no registered detail component or a detached fragment, the result stays closed.
        // Otherwise it is marked read before the detail screen starts.
        if (detailAPI != null && getContext() != null) {
            result.setRead(true);
            startActivity(detailAPI.getTestResultDetailIntent(patientContext, patientContext instanceof EncounterContext ? (EncounterContext) patientContext : null,
                    getContext(), result.getObjectId(), result.getName(), result.getOrganization(), null, null, true));
        }
    }

    private void onLoadFailed(WebServiceFailedException e) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // The host gets the first say on a failure. A toast appears only when there is no host or
        // the host declines, and only while the fragment is attached.
        IComponentHost host = getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
        if ((host == null || !host.handleWebServiceTaskFailed(e)) && getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadMore() {
        // After a later page fails, nextLabMaps is unchanged, so reaching the end again retries
        // that same page. A failed first page leaves it null, so nothing retries.
        if (!loading && nextLabMaps != null) {
            load(nextLabMaps);
        }
    }

    /**
     * The adapter opens a tapped result itself.
     */
    @Override
    public void onResultClicked(TestResult testResult) {
    }

    /**
     * This list shows no footer link.
     */
    @Override
    public void onFooterClicked(String linkText) {
    }
}
