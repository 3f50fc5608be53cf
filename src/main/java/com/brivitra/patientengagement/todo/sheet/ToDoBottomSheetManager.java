/*
 * Builds the More menu's rows into a LinearLayout found in the screen's view, and shows or hides
 * that layout. Call setup first to find the layout, then attach to create a row per item, and
 * detach to remove the rows again. addItem adds a row at once only while the sheet is attached.
 * The finished-tasks item becomes a Switch that reports toggles and is synced by show. Every other
 * item is a text row that collapses the sheet, runs the close listener, then calls the matching
 * BottomSheetActions method.
 */
package com.brivitra.patientengagement.todo.sheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.host.ToDoDataFragment;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;

import java.util.List;

/**
 * The To Do More menu: a sheet over the bottom of the To Do screen with a switch for finished tasks
 * and an item for each thing the patient can do besides. Its rows exist while the screen is
 * started; choosing an item closes the sheet.
 */
public class ToDoBottomSheetManager {
    private final List<BottomSheetItem.ItemType> items;
    private final Context context;
    private final BottomSheetActions actions;
    private Runnable listener;
    private LinearLayout sheet;
    private Switch finishedSwitch;
    /**
     * True between attach and detach; addItem uses it to decide whether a new item gets its row
     * now or at the next attach.
     */
    private boolean attached;

    /** What the More menu's items do. */
    public interface BottomSheetActions extends ToDoDataFragment.SectionListener {
        void onFinishedToggled(boolean showFinished);

        void onCreateTask();

        void onManageCreatedTasks();

        void onManageReminders();

        boolean isFinishedShown();
    }

    public ToDoBottomSheetManager(List<BottomSheetItem.ItemType> items, Context context, FragmentManager fragmentManager, BottomSheetActions actions) {
        this.items = items;
        this.context = context;
        this.actions = actions;
    }

    /** Runs when the sheet closes. */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    /** Puts the sheet in the screen's view. */
    public void setup(View root) {
        sheet = root.findViewById(R.id.wp_todo_bottom_sheet);
    }

    public void attach() {
        attached = true;
        // setup must have run first, because addRow adds its views to sheet.
        for (BottomSheetItem.ItemType item : items) {
            addRow(item);
        }
    }

    public void detach() {
        attached = false;
        sheet.setVisibility(View.GONE);
        // Removing the rows and dropping the switch lets the next attach build them afresh without
        // doubling them.
        sheet.removeAllViews();
        finishedSwitch = null;
    }

    public void addItem(BottomSheetItem.ItemType item) {
        // An item already in the list is ignored, so no item ever gets two rows.
        if (!items.contains(item)) {
            items.add(item);
            if (attached) {
                addRow(item);
            }
        }
    }

    private void addRow(final BottomSheetItem.ItemType item) {
        if (item == BottomSheetItem.ItemType.SHOW_FINISHED_TASKS) {
            finishedSwitch = new Switch(context);
            finishedSwitch.setText(item.getLabel());
            finishedSwitch.setPadding(32, 32, 32, 32);
            // The listener is set here, before show calls setChecked. So when show changes the
            // switch's state, onFinishedToggled also runs with the new value.
            finishedSwitch.setOnCheckedChangeListener((view, checked) -> actions.onFinishedToggled(checked));
            sheet.addView(finishedSwitch);
            return;
        }
        TextView row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, sheet, false);
        row.setText(item.getLabel());
        row.setOnClickListener(v -> {
            // The sheet closes and the close listener runs before the chosen action starts.
            collapse();
            if (item == BottomSheetItem.ItemType.CREATE_TASK) {
                actions.onCreateTask();
            } else if (item == BottomSheetItem.ItemType.MANAGE_CREATED_TASKS) {
                actions.onManageCreatedTasks();
            } else if (item == BottomSheetItem.ItemType.MANAGE_REMINDERS) {
                actions.onManageReminders();
            } else {
                // SHOW_FINISHED_TASKS returned earlier and the three manage/create items are
                // handled above, so only ANSWER_QUESTIONNAIRE and RECORD_SYMPTOM reach this
                // branch. ANSWER_QUESTIONNAIRE opens the GENERAL series and the other opens
                // SYMPTOM_CHECK_IN.
                actions.onSectionSelected(item == BottomSheetItem.ItemType.ANSWER_QUESTIONNAIRE
                        ? QuestionnaireSeries.SeriesType.GENERAL : QuestionnaireSeries.SeriesType.SYMPTOM_CHECK_IN);
            }
        });
        sheet.addView(row);
    }

    public void show() {
        // The switch exists only while SHOW_FINISHED_TASKS is among the attached items.
        if (finishedSwitch != null) {
            finishedSwitch.setChecked(actions.isFinishedShown());
        }
        sheet.setVisibility(View.VISIBLE);
    }

    public void focusFirstItem() {
        if (sheet.getChildCount() > 0) {
            sheet.getChildAt(0).requestFocus();
        }
    }

    public boolean isExpanded() {
        // The layout's visibility is the only open/closed state the manager keeps.
        return sheet.getVisibility() == View.VISIBLE;
    }

    public void collapse() {
        // The close listener runs even when the sheet was already hidden.
        sheet.setVisibility(View.GONE);
        if (listener != null) {
            listener.run();
        }
    }

    /** Lets the finished-tasks switch be used, or not. */
    public void updateFinishedSwitch(boolean enabled) {
        if (finishedSwitch != null) {
            finishedSwitch.setEnabled(enabled);
        }
    }
}
