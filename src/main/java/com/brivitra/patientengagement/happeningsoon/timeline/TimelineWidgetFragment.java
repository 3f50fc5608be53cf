/*
 * Shows a horizontally scrolling timeline that loads its data through a HappeningSoonAction taken
 * from the fragment arguments. onCreateView reads the delegate and builds the adapter.
 * onViewCreated finds the views, attaches the adapter with a horizontal layout manager, shows the
 * loading indicator and starts the load. The delegate reports back through two callbacks. Success
 * reveals the list, sizes the cards and scrolls to the current position, or shows an
 * empty-schedule message. Failure hides the indicator and lets the component host handle the error
 * before falling back to a generic message.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonAction;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;

import java.util.ArrayList;

/**
 * TimelineWidgetFragment is a component fragment for the horizontally scrolling Happening Soon
 * timeline
 */
public class TimelineWidgetFragment extends Fragment {
    private HappeningSoonAction delegate;
    private TimelineAdapter adapter;
    private ViewGroup container;
    private View loadingView;
    private TextView errorLabel;
    private RecyclerView recyclerView;

    public TimelineWidgetFragment() {

    }

    /**
     * Prefers a parent fragment that implements IComponentHost, then the context. It returns null
     * when neither does, and then taps launch nothing and failures show no message.
     */
    private IComponentHost getComponentHost() {
        IComponentHost host = null;
        if (getParentFragment() instanceof IComponentHost) {
            host = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            host = (IComponentHost) getContext();
        }
        return host;
    }

    /**
     * Initialize a new instance of this fragment with the given encounter context and HappeningSoonAction
     * @param encounterContext the encounter context
     * @param delegate the creating actions for the timeline
     * @return a new, ready to use TimelineWidgetFragment
     */
    public static TimelineWidgetFragment newInstance(EncounterContext encounterContext, HappeningSoonAction delegate) {
        // The delegate must be Parcelable to go into the arguments Bundle, and onCreateView reads
        // it back from there.
        TimelineWidgetFragment fragment = new TimelineWidgetFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(".happeningSoon.TimelineWidgetFragment#EncounterContext", encounterContext);
        arguments.putParcelable(".happeningSoon.TimelineWidgetFragment#Delegate", delegate);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showError(String errorText) {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(errorText);
    }

    private void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The context is taken at call time and passed to the delegate for building sections. The
     * callbacks run later and update the views.
     */
    private void loadTimeline() {
        delegate.performAction(new Runnable() {
            @Override
            public void run() {
                onTimelineLoaded();
            }
        }, new Runnable() {
            @Override
            public void run() {
                onTimelineFailed();
            }
        }, getContext());
    }

    /**
     * The list stays hidden on failure. The generic message appears only when a host exists and
     * returns false from handleWebServiceTaskFailed.
     */
    private void onTimelineFailed() {
        hideLoading();

        if (getComponentHost() != null) {
            if (!getComponentHost().handleWebServiceTaskFailed(null)) {
                if (getContext() != null) {
                    String error = getContext().getString(R.string.wp_generic_servererror);
                    showError(error);
                }
            }
        }
    }

    private void onTimelineLoaded() {
        hideLoading();
        showRecyclerView();

        // Card heights are measured before notifying, so every holder bound by the refresh
        // receives the final maximum height.
        if (delegate.getSections() != null && delegate.getSections().size() > 0) {
            hideError();
            adapter.measureMaxEventHeight(container);
            notifyAdapterChanged();
            scrollToCurrentEvent();
        } else if (getContext() != null) {
            // A load with null or zero sections leaves the list visible but empty and shows the
            // empty-schedule text instead.
            String emptyString = getString(R.string.wp_happening_soon_empty_schedule);
            showError(emptyString);
        }
    }

    private void notifyAdapterChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Counts the events in the leading run of highlighted sections and scrolls so that the item
     * after them sits 60dp from the start. Take sections that are highlighted, highlighted and not
     * highlighted, holding 2, 1 and 4 events: count is 3, the first event of the third section. A
     * null section ends the run the same way a non-highlighted one does.
     */
    private void scrollToCurrentEvent() {
        if (delegate == null || delegate.getSections() == null) {
            return;
        }
        ArrayList<HappeningSoonSection> sections = delegate.getSections();
        if (sections.size() > 0) {
            int count = 0;
            for (int index = 0; index < sections.size(); index++) {
                if (sections.get(index) == null || !sections.get(index).getHighlighted()) {
                    break;
                }
                count += sections.get(index).getEvents().size();
            }
            // The cast holds because onViewCreated installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (getContext() != null && getContext().getResources() != null) {
                layoutManager.scrollToPositionWithOffset(count, (int)UiUtil.convertDPtoPX(getContext(), 60f));
            }
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_widget_fragment, container, false);
        // Kept as the parent for the off-screen measuring in
        // TimelineAdapter.measureMaxEventHeight.
        this.container = container;

        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments there is no delegate, so the fragment has to be created through
            // newInstance.
            throw new IllegalStateException("No delegate for the Timeline Widget");
        }

        delegate = arguments.getParcelable(".happeningSoon.TimelineWidgetFragment#Delegate");

        // The adapter is created here so that it already exists when onViewCreated attaches it.
        adapter = new TimelineAdapter(delegate, getComponentHost(), getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.timeline_loading);
        errorLabel = (TextView)view.findViewById(R.id.timeline_error_label);
        recyclerView = view.findViewById(R.id.timeline_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Loading is shown and the list hidden before the load starts, so the callbacks can reveal
        // the right view when the result arrives.
        showLoading();
        hideRecyclerView();
        loadTimeline();
    }
}
