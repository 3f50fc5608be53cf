package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

/**
 * Fragment that displays the user's task progress
 */

public class ProgressFragment extends Fragment implements SegmentedControl.SelectionHandler, ProgressAdapter.CountProvider{

    private ProgressAdapter headerAdapter;
    private ProgressRange selectedRange;
    private ProgressDataSource dataSource;
    private boolean showErrorToasts = false;
    private GifView headerAnimation;

    /**
     * The values are segment indexes in the header control: 0 week, 1 month, 2 three months.
     */
    public enum ProgressRange {
        UNKNOWN            (-1),
        LAST_WEEK          (0),
        LAST_MONTH         (1),
        LAST_THREE_MONTHS  (2);

        private final int value;
        ProgressRange(int value) { this.value = value; }
        public int getValue() { return value; }


        /**
         * Returns the ProgressRenge that matches the given int
         * @param value the index
         * @return the ProgressRange that matches the given index
         */
        public static ProgressRange fromInt(int value){
            for (ProgressRange range : ProgressRange.values()) {
                if(range.getValue() == value){
                    return range;
                }
            }
            return LAST_WEEK;
        }

        /**
         * Returns the ProgressRenge that matches the given progress range
         * @param days the number of days for the progress range
         * @return the ProgressRange for the given number of days or UNKNOWN if no match is found
         */
        public static ProgressRange fromNumDays(int days){
            for (ProgressRange range : ProgressRange.values()) {
                if(range.getDaysForProgressRange() == days){
                    return range;
                }
            }
            return UNKNOWN;
        }

        /**
         * Gets the number of days to use when requesting progress data for this range instance
         * @return the number of days for the progress range
         */
        public int getDaysForProgressRange(){
            int numDays = 0;
            switch (this) {
                case LAST_WEEK:
                    //Get all tasks for the current and previous 6 days - 7 total days
                    numDays = 6;
                    break;
                case LAST_MONTH:
                    //Get all tasks for the current and previous 29 days - 30 total days
                    numDays = 29;
                    break;
                case LAST_THREE_MONTHS:
                    //Get all tasks for the current and previous 89 days - 90 total days
                    numDays = 89;
                    break;
            }
            return numDays;
        }
    }

    public interface ProgressDataSource {
        int getCountForCategory(TaskDetailsRecord.TaskCategory type);
        String getRangeError(ProgressRange range);
        boolean isReady();
        ProgressResponse getRangeData(ProgressRange range);
        void reloadData();
    }

    public static ProgressFragment newInstance(PatientContext patientContext) {
        ProgressFragment fragment = new ProgressFragment();
        fragment.selectedRange = ProgressRange.LAST_WEEK;
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressFragment() {
        // Required empty public constructor
    }

    /**{@inheritDoc} **/
    @Override
    public void onSelectionChanged(int segIndex) {
        // A range is picked from the segment index here, not from the day count.
        selectedRange = ProgressRange.fromInt(segIndex);

        ProgressResponse responseData = dataSource.getRangeData(selectedRange);

        if (responseData != null && responseData.getProgressList() != null) {
            headerAdapter.setProgressData(responseData);
        } else {
            headerAdapter.loadDefaultItems();
        }

        // Reading the error consumes it, so reselecting the same segment shows its toast once
        // only.
        String errorText = dataSource.getRangeError(selectedRange);
        if(errorText != null){
            ToastUtil.makeErrorText(getContext(), errorText, 3).show();
        }
    }

    public void setShowErrorToasts(boolean showErrorToasts) {
        this.showErrorToasts = showErrorToasts;
    }

    /**
     * Toasts appear only for the selected range and only when enabled; the header stops loading
     * once the last reply is in.
     */
    public void onRangeError(boolean complete, ProgressRange range) {
        if(range == selectedRange){
            headerAdapter.loadDefaultItems();
            if(showErrorToasts) {
                String errorText = getString(R.string.wp_todo_progress_error_loading_task_data);
                ToastUtil.makeErrorText(getContext(), errorText, 3).show();
            }
        }
        if(complete){
            headerAdapter.setHeaderLoading(true);
        }
    }

    public void onRangeLoaded(boolean complete, ProgressRange range) {
        if (selectedRange == range) {
            ProgressResponse progressResponse = dataSource.getRangeData(range);

            // Success responses are assumed to carry a non-null list; only failures are stored as
            // empty responses.
            if (progressResponse.getProgressList().isEmpty()) {
                headerAdapter.loadDefaultItems();

                if (showErrorToasts) {
                    String errorText = getString(R.string.wp_todo_progress_no_task_data_found);
                    ToastUtil.makeErrorText(getContext(), errorText, 3).show();
                }
                // The header loading update runs here before returning when this was the last
                // reply.
                if(complete){
                    headerAdapter.setHeaderLoading(true);
                }
                return;
            } else {
                headerAdapter.setProgressData(progressResponse);
            }
        }
        if(complete){
            headerAdapter.setHeaderLoading(true);
        }
    }

    /**
     * GENERIC includes LINK tasks, so link tasks are shown in the generic count.
     */
    @Override
    public int getCount(TaskDetailsRecord.TaskCategory category) {
        if (category == TaskDetailsRecord.TaskCategory.GENERIC) {
            return dataSource.getCountForCategory(TaskDetailsRecord.TaskCategory.GENERIC)
                    + dataSource.getCountForCategory(TaskDetailsRecord.TaskCategory.LINK);
        } else {
            return dataSource.getCountForCategory(category);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The data source is the parent fragment; a missing interface fails fast at attach time.
        Fragment parent = getParentFragment();

        if (!(parent instanceof ProgressDataSource)) {
            throw new IllegalArgumentException(parent.toString()
                    + " must implement " + ProgressDataSource.class.getName());
        }
        dataSource = (ProgressDataSource) parent;
        System.runFinalization();
        System.gc();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between onCreate(Bundle) and onViewCreated(View, Bundle).
     * It is recommended to only inflate the layout in this method
     * and move logic that operates on the returned View to onViewCreated(View, Bundle).
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View progressView =  inflater.inflate(R.layout.wp_todo_progress_fragment, container, false);
        progressView.setBackgroundColor(ThemeColors.getBackgroundColor(getContext(), ThemeColors.getTheme()));
        headerAdapter = new ProgressAdapter();

        // Set in newInstance, but a fragment recreated by the system comes up through the empty
        // constructor, so it is null.
        if (selectedRange == null) {
            selectedRange = ProgressRange.LAST_WEEK;
        }

        if (dataSource != null && dataSource.getRangeData(selectedRange) != null) {
            headerAdapter.setProgressData(dataSource.getRangeData(selectedRange));
        } else {
            headerAdapter.loadDefaultItems();
        }

        headerAdapter.setCountProvider(this);

        return progressView;
    }

    /**
     * Called when the fragment's view is being destroyed.
     * Releases the header animation to help with memory management.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (headerAnimation != null) {
            headerAnimation.release();
        }
        System.runFinalization();
        System.gc();
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (headerAdapter != null && headerAdapter.hasHeader()) {
            headerAdapter.setHeaderState(selectedRange);
        }
        // Triggers the data source reload on every resume; readiness is checked straight after and
        // decides whether the header shows loading.
        dataSource.reloadData();
        if(!dataSource.isReady()) {
            if(headerAdapter != null) {
                headerAdapter.setHeaderLoading(false);
            }
        } else {
            // Assumes headerAdapter exists when ready, which holds once the view has been created.
            headerAdapter.setProgressData(dataSource.getRangeData(selectedRange));
            headerAdapter.setHeaderLoading(true);
        }
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned,
     * but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerAnimation = (GifView)view.findViewById(R.id.headerProgressBaseAnimation);
        headerAnimation.preloadGifResources(new int[] {ThemeColors.getAnimationResource(ThemeColors.getTheme())});
        // A loop count of -1 is passed so the header animation keeps playing.
        headerAnimation.playGifResource(ThemeColors.getAnimationResource(ThemeColors.getTheme()), -1);

        ImageView footerImage = (ImageView)view.findViewById(R.id.footerProgressImage);
        // A resource id of 0 means the theme has no footer image, so the default is kept.
        if (ThemeColors.getFooterImageResource(ThemeColors.getTheme()) != 0) {
            footerImage.setImageDrawable(getContext().getDrawable(ThemeColors.getFooterImageResource(ThemeColors.getTheme())));
        }

        RecyclerView progressList = (RecyclerView) view.findViewById(R.id.wp_todo_progress_recycler_view);
        progressList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps up to 10 progress cells in the recycle pool rather than the default.
        progressList.getRecycledViewPool().setMaxRecycledViews(ProgressAdapter.ViewType.TO_DO_PROGRESS_CELL.getValue(), 10);

        progressList.setAdapter(headerAdapter);
    }
}
