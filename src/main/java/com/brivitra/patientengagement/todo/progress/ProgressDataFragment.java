/*
 * Fetches task progress for three ranges (last week, last month, last three months) in parallel,
 * caches each reply and any per-range error text, and reports every arrival to the parent
 * fragment. The parent must implement RangeLoadListener and TaskCountProvider: onAttach takes both
 * from it, onCreate builds the maps, and refresh starts a batch of loads and pulls category
 * counts. loadedCount counts replies of either kind, and the third reply is flagged as the last.
 * complete becomes true only when that batch ends with no recorded error. The parent then reads
 * results through getRangeData, getRangeError and getCount.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;

import java.util.Date;
import java.util.Hashtable;

/**
 * Fragment that fetches Task Progress data for ranges: last_week, last_month, and last_three_months
 */

public class ProgressDataFragment extends Fragment {

    /**
     * True only after the third reply arrives with no stored error; any error reply resets it,
     * which lets refresh start a new batch.
     */
    private boolean complete = false;
    private RangeLoadListener listener;

    /**
     * Replies, successful or failed, received since the last batch began; compared against 3, the
     * number of ranges refresh requests.
     */
    private int loadedCount;
    /**
     * Set on the first refresh so that an empty map while replies are still pending does not start
     * a second batch.
     */
    private boolean requested;
    private Hashtable<ProgressFragment.ProgressRange, ProgressResponse> rangeData;
    /**
     * Entries are removed when read through getRangeError.
     */
    private Hashtable<ProgressFragment.ProgressRange, String> rangeErrors;
    private TaskCountProvider countProvider;
    /**
     * Taken from the count provider by loadCounts, with every missing category filled in as 0.
     */
    private Hashtable<TaskDetailsRecord.TaskCategory, Integer> categoryCounts;

    /**
     * Stores the patient context under the key that getPatientContext reads back.
     */
    public static ProgressDataFragment newInstance(PatientContext patientContext){
        ProgressDataFragment fragment = new ProgressDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressDataFragment() { }

    private void loadRange(final ProgressFragment.ProgressRange range) {
        PatientContext patientContext = getPatientContext();

        // Without either access no request is made and no callback fires, so loadedCount does not
        // advance for this range.
        if (!ParcelableDates.hasToDoAccess(patientContext) && !ParcelableDates.hasProgressAccess(patientContext)) {
            return;
        }
        final String today = DateUtil.getDateString(new Date(), DateUtil.DateFormatStyle.SERVER_DATE);
        // For example, LAST_MONTH gives 29, which with today covers 30 days.
        final int daysRange = range.getDaysForProgressRange();
        TaskWebService.getInstance()
                .fetchProgress(patientContext, daysRange, today)
                .setCompleteListener(
                    new OnWebServiceCompleteListener<ProgressResponse>() {
                        @Override
                        public void onWebServiceComplete(ProgressResponse result) {
                            // Replies can arrive after the fragment has left its host; they are
                            // dropped rather than written into released state.
                            if (!isFragmentGone()) {
                                rangeData.put(range, result);
                                loadedCount++;
                                // Example: week and month have already replied, so the three-month
                                // reply makes loadedCount 3 and lastItem true.
                                boolean lastItem = loadedCount == 3;

                                if(lastItem && rangeErrors.isEmpty()){
                                    complete = true;
                                }

                                if (listener != null) {
                                    listener.onRangeLoaded(lastItem, range);
                                }
                            }
                        }
                    }
                )
                .setErrorListener(
                        new OnWebServiceErrorListener () {
                            @Override
                            public void onWebServiceError(WebServiceFailedException e) {
                                if (!isFragmentGone()) {
                                    // An empty response is stored so getRangeData returns non-null
                                    // for a failed range.
                                    rangeData.put(range, new ProgressResponse());
                                    String errorText = getString(R.string.wp_todo_progress_error_loading_task_data);

                                    rangeErrors.put(range, errorText);
                                    // Keeping complete false lets refresh reissue all three loads
                                    // once this batch has finished.
                                    complete = false;
                                    loadedCount++;

                                    boolean lastItem = loadedCount == 3;
                                    if (listener != null) {
                                        listener.onRangeError(lastItem, range);
                                    }
                                }
                            }
                        }
                )
                .run();
    }

    private void loadCounts() {

        // Re-read on every refresh. The zero entries below are added to the table the provider
        // returned.
        categoryCounts = countProvider.getCategoryCounts();
        TaskDetailsRecord.TaskCategory[] categories = TaskDetailsRecord.TaskCategory.values();
        for (TaskDetailsRecord.TaskCategory category : categories) {
            // Every category gets an entry so that getCount can unbox a value for any category.
            if (!categoryCounts.containsKey(category)) {
                categoryCounts.put(category, 0);
            }
        }
    }

    private boolean isFragmentGone() {
        return (isRemoving() || isDetached() || !isAdded());
    }

    /**
     * Needs refresh to have run first, because categoryCounts is filled only by loadCounts.
     */
    public int getCount(TaskDetailsRecord.TaskCategory category){
        return categoryCounts.get(category);
    }

    protected PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key is absent.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * One-shot: the error is removed as it is returned, so a second call for the same range gets
     * null until a new failure.
     */
    public String getRangeError(ProgressFragment.ProgressRange range){
        String error = null;

        if (rangeErrors.containsKey(range)) {
            error = rangeErrors.get(range);
            rangeErrors.remove(range);
        }
        return error;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Null until the range has replied; a failed range yields an empty response.
     */
    public ProgressResponse getRangeData(ProgressFragment.ProgressRange range){
        ProgressResponse progressResponse = null;

        if (rangeData.containsKey(range)) {
            progressResponse = rangeData.get(range);
        }
        return progressResponse;
    }

    public boolean isComplete() {
        return complete;
    }

    public void refresh(){
        // Starts a batch on the first call, or when a finished batch (three replies) is
        // incomplete. Example: one error among three replies leaves loadedCount at 3 and complete
        // false, so all three reload. A batch still in flight is not restarted.
        if ((rangeData.isEmpty() && !requested) || (!complete && loadedCount >= 3)) {
            requested = true;
            rangeData.clear();
            loadedCount = 0;
            loadRange(ProgressFragment.ProgressRange.LAST_WEEK);
            loadRange(ProgressFragment.ProgressRange.LAST_MONTH);
            loadRange(ProgressFragment.ProgressRange.LAST_THREE_MONTHS);
        }
        // Counts are reloaded on every call, whether or not a batch started.
        loadCounts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // The parent fragment must serve as both the load listener and the count provider.
        Fragment activeFragment = getParentFragment();

        if (!(activeFragment instanceof RangeLoadListener)) {
            throw new IllegalArgumentException(activeFragment.toString()
                    + " must implement " + RangeLoadListener.class.getName());
        }
        listener = (RangeLoadListener) activeFragment;

        if (!(activeFragment instanceof TaskCountProvider)) {
            throw new IllegalArgumentException(activeFragment.toString()
                    + " must implement " + RangeLoadListener.class.getName());
        }
        countProvider = (TaskCountProvider) activeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so cached data and pending callbacks
        // stay with the same object and onCreate builds the maps only once.
        setRetainInstance(true);

        rangeErrors = new Hashtable<>();
        rangeData = new Hashtable<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rangeErrors.clear();
        rangeErrors = null;
        rangeData.clear();
        rangeData = null;
    }

    /**
     * The complete argument is true on the third reply of a batch, whether or not any range
     * failed.
     */
    public interface RangeLoadListener {
        void onRangeError(boolean complete, ProgressFragment.ProgressRange range);
        void onRangeLoaded(boolean complete, ProgressFragment.ProgressRange range);
    }

    /**
     * loadCounts adds zero entries to the table this returns.
     */
    public interface TaskCountProvider {
        Hashtable<TaskDetailsRecord.TaskCategory, Integer> getCategoryCounts();
    }
}
