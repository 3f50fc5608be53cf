/*
 * Holds the fixed set of More-menu entries, each paired with the string resource of its label. The
 * outer class only namespaces the enum and cannot be instantiated.
 */
package com.brivitra.patientengagement.todo.sheet;

import com.brivitra.patientengagement.todo.R;

/**
 * The items of the To Do More menu.
 */
public class BottomSheetItem {
    private BottomSheetItem() {
    }

    public enum ItemType {
        SHOW_FINISHED_TASKS(R.string.wp_todo_more_show_finished),
        CREATE_TASK(R.string.wp_todo_more_create_task),
        MANAGE_CREATED_TASKS(R.string.wp_todo_more_manage_created_tasks),
        MANAGE_REMINDERS(R.string.wp_todo_more_manage_reminders),
        ANSWER_QUESTIONNAIRE(R.string.wp_todo_more_answer_questionnaire),
        RECORD_SYMPTOM(R.string.wp_todo_more_record_symptom);

        /**
         * A string resource id, which the sheet's rows pass to setText.
         */
        private final int label;

        ItemType(int label) {
            this.label = label;
        }

        public int getLabel() {
            return label;
        }
    }
}
