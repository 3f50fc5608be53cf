/*
 * Shows a list of test results in a RecyclerView, optionally framed by a leading text row, a
 * trailing text row and a loading spinner row. setItems flattens these into one mixed list of
 * Strings and TestResult objects; getItemViewType maps each entry to a type number from 1 to 4,
 * and onCreateViewHolder and onBindViewHolder switch on the same numbers, so the three must stay
 * in step. Binding the last row asks the weakly held listener for more data, and tapping an
 * eligible result card opens a detail screen whose intent comes from the component API provider.
 */
package com.brivitra.patientengagement.testresults.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.callbacks.TestResultsListener;
import com.brivitra.patientengagement.testresults.list.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.list.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.list.TestResultViewHolder;
import com.brivitra.patientengagement.testresults.model.TestResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marker entry for the spinner row; getItemViewType recognises it by string equality, not by
     * its position in the list.
     */
    private static final String LOADING_TRACKER = "LOADING_TRACKER";

    /**
     * Held weakly so the adapter does not keep the listener alive; stays null until setListener
     * receives a non-null listener.
     */
    private WeakReference<TestResultsListener> listener;
    /**
     * Mixed entries: Strings for text and spinner rows, TestResult objects for cards; setItems
     * replaces the whole list rather than editing it.
     */
    private List<Object> items = new ArrayList<>();
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private final boolean allowAllOrganizations;
    private String orderingProviderId;
    private String contextLabel;
    private boolean showDetails;

    public TestResultsAdapter(PatientContext patientContext, EncounterContext encounterContext, List<TestResult> items, String orderingProviderId, boolean allowAllOrganizations, String contextLabel, Boolean showDetails) {
        // Runs before the final fields below are assigned; setItems touches only items,
        // orderingProviderId and showDetails, so none of those fields are read early.
        setItems(null, null, items, false, orderingProviderId, showDetails);
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.allowAllOrganizations = allowAllOrganizations;
        this.contextLabel = contextLabel;
    }

    private TestResultsListener getListener() {
        // Returns null when no listener was set or the listener has been garbage collected, so
        // callers must check on each use.
        return listener == null ? null: listener.get();
    }

    /**
     * The click listener and clickable flag are set in both branches on every bind, because a
     * recycled holder may still carry the listener left by an earlier tappable card.
     */
    private void bindResultItem(TestResultViewHolder viewHolder, final int position, final TestResult result) {
        viewHolder.bind(result, patientContext, position, getListener());
        if (isResultTappable(result)) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the model object changes here; the card shows the new read state the
                    // next time that row is bound.
                    result.setRead(true);
                    ComponentAPIProvider componentAPIProvider = ComponentAPIProvider.getComponentAPIProvider();
                    ITestResultDetailComponentAPI resultDetailAPI = componentAPIProvider.get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    // If no detail component is registered, or it returns no intent, the tap does
                    // nothing.
                    if (resultDetailAPI != null) {
                        // orderingProviderId, contextLabel and showDetails are read when the tap
                        // happens, so they reflect the latest setItems call rather than the values
                        // at bind time.
                        Intent intent = resultDetailAPI.getTestResultDetailIntent(patientContext, encounterContext, v.getContext(), result.getObjectId(), result.getName(), result.getOrganization(),
                                orderingProviderId, contextLabel, showDetails);
                        if (intent != null) {
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
            viewHolder.itemView.setClickable(true);
        } else {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setClickable(false);
        }
    }

    private boolean isResultTappable(TestResult result) {
        // Every card is tappable when all organizations are allowed; otherwise only cards with a
        // present, external organization, so a null organization is never tappable.
        if (allowAllOrganizations) {
            return true;
        } else {
            return result.getOrganization() != null && result.getOrganization().isExternal();
        }
    }

    public final void setListener(TestResultsListener listener) {
        // A null argument is ignored and the previous listener stays in place.
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * testResultItems must be non-null, and showDetails too since it is unboxed into the primitive
     * field. With an empty list nothing is added, not even the texts or spinner, so no rows show.
     * Example: pre-text "A", two results, spinner on and post-text "B" give [A, r1, r2,
     * LOADING_TRACKER, B].
     */
    public void setItems(String preText, String postText, List<TestResult> testResultItems, boolean showProgressBar, String orderingProviderId, Boolean showDetails) {
        items = new ArrayList<>();
        this.orderingProviderId = orderingProviderId;
        this.showDetails = showDetails;
        if (testResultItems.size() > 0) {
            if (!StringUtils.isNullOrWhiteSpace(preText))
                items.add(preText);
            items.addAll(testResultItems);
            if (showProgressBar)
                items.add(LOADING_TRACKER);
            if (!StringUtils.isNullOrWhiteSpace(postText))
                items.add(postText);
        }
        // A full refresh is used because the whole list is rebuilt and any position may have
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // For [A, r1, r2, LOADING_TRACKER, B], position 0 gives 1, positions 1 and 2 give 2,
        // position 3 gives 3 and position 4 gives 4. A text string at position 0 can only be
        // pre-text because setItems adds pre-text first.
        if (item instanceof String) {
            if (item.equals(LOADING_TRACKER ))
                return 3;
            if (position == 0)
                return 1;  //pre-text
            else
                return 4;  //post-text
        }
        return 2;  //test result card
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            return;
        }
        // Fires on every bind of the last entry, including rebinds and when that entry is the
        // spinner or post-text row, so onLoadMore can arrive more than once for the same end of
        // list.
        if (items.size() - 1 == position) {  //bottom reached?
            if (getListener() != null) {
                getListener().onLoadMore();
            }
        }
        Object item = items.get(position);
        switch (getItemViewType(position)) {
            case 1: //pre-text
                PreTextViewHolder preTextViewHolder = (PreTextViewHolder) holder;
                preTextViewHolder.bind((String) item, getListener());
                break;
            case 2: //test result card
                bindResultItem((TestResultViewHolder) holder, position, (TestResult)item);
                break;
            // The spinner row has no data to bind.
            case 3: //incremental loading
                break;
            case 4:
                PostTextViewHolder postTextViewHolder = (PostTextViewHolder) holder;
                postTextViewHolder.setPostText((String) item);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // These numbers must match those returned by getItemViewType; any other value throws.
        switch (viewType) {
            case 1:  //pre-text card
                View preTextView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_pretext_view, parent, false);
                viewHolder = new PreTextViewHolder(preTextView);
                break;
            case 2: //test result card
                View testResultItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_list_item, parent, false);
                viewHolder = new TestResultViewHolder(testResultItemView);
                break;
            case 3:  //spinner
                View loadingIndicatorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // spinner layout; it returns at once instead of reaching the shared return below.
                return new RecyclerView.ViewHolder(loadingIndicatorView){};
            case 4: //post-text card
                View postTextView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_posttext_view, parent, false);
                viewHolder = new PostTextViewHolder(postTextView);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
        return viewHolder;
    }

}
