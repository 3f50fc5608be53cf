/*
 * Backs the progress tab's list with seven rows in fixed category order, overall first. The
 * overall row becomes the header and the rest become category cells. Rows start as empty
 * placeholders and are replaced in the same order by setProgressData. The header holder is
 * captured when it is bound, so header-state and loading calls reach it only after the header has
 * been bound once. Cell due-today counts come from the count provider, which also becomes the
 * header's segment handler when it implements that interface.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TodoTask;
import com.brivitra.patientengagement.todo.models.TaskProgress;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the header and the category cells of the progress tab.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressViewHolder> {

    /**
     * Position in this list is the row position; after either loader runs, the header is index 0.
     */
    private List<TaskProgress> items = new ArrayList<>();
    private CountProvider countProvider;
    /**
     * Null until the header row is bound.
     */
    private ProgressHeaderViewHolder headerHolder;

    public ProgressAdapter() {
        loadDefaultItems();
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeID) {
        ProgressViewHolder viewHolder = null;
        View view;
        switch (ViewType.fromInt(viewTypeID)) {
            case HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_header_view, parent, false);
                ProgressHeaderViewHolder headerViewHolder = new ProgressHeaderViewHolder(view, parent.getContext(), parent);
                // The count provider is wired as the header's segment handler only if it
                // implements that interface; otherwise the header gets no handler.
                if (countProvider instanceof SegmentedControl.SelectionHandler) {
                    headerViewHolder.setSegmentHandler((SegmentedControl.SelectionHandler) countProvider);
                }
                viewHolder = headerViewHolder;
                break;
            case TO_DO_PROGRESS_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_cell_view, parent, false);
                viewHolder = new ProgressCellViewHolder(view);
                break;
            case UNKNOWN:
            default:
                break;
        }
        return viewHolder;
    }

    public void setCountProvider(CountProvider provider) {
        this.countProvider = provider;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, int position) {
        TaskProgress item = items.get(position);
        viewHolder.bindItem(item);

        if (viewHolder instanceof ProgressCellViewHolder) {
            ProgressCellViewHolder holder = (ProgressCellViewHolder) viewHolder;
            holder.setTitle(item);
            holder.setWatermarkImage(TodoTask.watermarkForType(item.getContentType()));
            // The count provider is called on every cell bind, so it must be set before the list
            // binds any category cell.
            holder.setDueTodayCount(this.countProvider.getCount(item.getContentType()));
        } else if (viewHolder instanceof ProgressHeaderViewHolder) {
            // The header holder reference is kept so setHeaderState and setHeaderLoading can reach
            // it later.
            this.headerHolder = (ProgressHeaderViewHolder)viewHolder;
        }
    }

    public void setHeaderState(ProgressFragment.ProgressRange range) {
        this.headerHolder.selectRange(range);
    }

    /**
     * A null response or progress list leaves the current rows in place but still notifies the
     * adapter.
     */
    public void setProgressData(ProgressResponse progressResponse) {
        if (progressResponse != null && progressResponse.getProgressList() != null) {

            this.items.clear();

            // Rows are rebuilt in the same order as loadDefaultItems, so each position keeps its
            // category across reloads.
            TaskProgress overallProgress = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.OVERALL);
            this.items.add(overallProgress);

            TaskProgress generic = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.GENERIC);
            this.items.add(generic);

            TaskProgress education = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.EDUCATION);
            this.items.add(education);

            TaskProgress mar = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.MAR);
            this.items.add(mar);

            TaskProgress questionnaire = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.QUESTIONNAIRE);
            this.items.add(questionnaire);

            TaskProgress flowsheet = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.FLOWSHEET);
            this.items.add(flowsheet);

            TaskProgress appointment = progressResponse.findProgress(TaskDetailsRecord.TaskCategory.APPOINTMENT);
            this.items.add(appointment);
        }
        this.notifyDataSetChanged();
    }

    public void setHeaderLoading(boolean isLoading) {
        if (this.headerHolder != null) {
            // The loading flag is passed straight to the header's control-enabled setter; before
            // the header is bound, this call does nothing.
            this.headerHolder.setControlEnabled(isLoading);
        }
    }

    public boolean hasHeader() {
        return this.headerHolder != null;
    }

    /**
     * Fills placeholders so the header and all six cells show before any server data arrives; the
     * constructor calls it.
     */
    public void loadDefaultItems() {
        this.items.clear();
        TaskProgress overallProgress = new TaskProgress(TaskDetailsRecord.TaskCategory.OVERALL);
        this.items.add(overallProgress);

        TaskProgress genericTasks = new TaskProgress(TaskDetailsRecord.TaskCategory.GENERIC);
        this.items.add(genericTasks);

        TaskProgress education = new TaskProgress(TaskDetailsRecord.TaskCategory.EDUCATION);
        this.items.add(education);

        TaskProgress mar = new TaskProgress(TaskDetailsRecord.TaskCategory.MAR);
        this.items.add(mar);

        TaskProgress questionnaire = new TaskProgress(TaskDetailsRecord.TaskCategory.QUESTIONNAIRE);
        this.items.add(questionnaire);

        TaskProgress flowsheet = new TaskProgress(TaskDetailsRecord.TaskCategory.FLOWSHEET);
        this.items.add(flowsheet);

        TaskProgress appointment = new TaskProgress(TaskDetailsRecord.TaskCategory.APPOINTMENT);
        this.items.add(appointment);

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TaskProgress item = items.get(position);
        // OVERALL maps to the header type and the six task categories to the cell type; any other
        // category falls through to UNKNOWN.
        switch (item.getContentType()) {
            case GENERIC:
            case MAR:
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case APPOINTMENT:
                return ViewType.TO_DO_PROGRESS_CELL.getValue();
            case OVERALL:
                return ViewType.HEADER.getValue();
            default:
                break;
        }
        return ViewType.UNKNOWN.getValue();
    }

    public interface CountProvider {
        int getCount(@NonNull TaskDetailsRecord.TaskCategory contentType);
    }

    public enum ViewType {
        UNKNOWN(0x0),
        HEADER(0x01),
        TO_DO_PROGRESS_CELL(0x02);

        private final int value;
        ViewType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants, where an unmatched int returns UNKNOWN; for example, 2
         * maps to TO_DO_PROGRESS_CELL and 7 maps to UNKNOWN.
         */
        public static ViewType fromInt(int value) {
            for (ViewType type : ViewType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return ViewType.UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
