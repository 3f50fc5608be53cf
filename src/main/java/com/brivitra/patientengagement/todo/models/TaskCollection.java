package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters are rebuilt on every call, so counts reflect the current list.
 */
public class TaskCollection {

    private List<TaskDetailsRecord> tasks = new ArrayList<>();

    /**
     * Gets all of the Questionnaire tasks within this collection that belong to a series.
     * @return All Questionnaire tasks that belong to a series.
     */
    public List<TaskDetailsRecord> getQuestionnaireTasks() {
        List<TaskDetailsRecord> qTasks = new ArrayList<>();
        for(TaskDetailsRecord task : tasks) {
            // Tasks whose details carry no series are skipped, so the type lookup below never sees
            // a null series.
            if(task.getDocType() == TaskDetailsRecord.TaskCategory.QUESTIONNAIRE && task.getDetails().getQuestionnaireSeries() != null) {
                qTasks.add(task);
            }
        }
        return qTasks;
    }

    /**
     * Gets all of the Questionnaire tasks of the specified type.
     * @param type The type of Questionnaire tasks to retrieve.
     * @return All of the Questionnaire tasks of the specified type.
     */
    public List<TaskDetailsRecord> getQuestionnaireTasksOfType(QuestionnaireSeries.SeriesType type) {
        List<TaskDetailsRecord> qTasks = new ArrayList<>();
        for(TaskDetailsRecord task : getQuestionnaireTasks()) {
            // Throws if a series has no persistent type, because fromCategory dereferences it.
            if(task.getDetails().getQuestionnaireSeries().getSeriesType() == type) {
                qTasks.add(task);
            }
        }
        return qTasks;
    }

    /***************
     * PUBLIC METHODS
     **************/

    public void setTasks(List<TaskDetailsRecord> tasks) {
        // Keeps the caller's list itself; later changes to it show up here, and null makes every
        // query throw.
        this.tasks = tasks;
    }

    /**
     * Whether there are any Questionnaire tasks of the specified type.
     * @param type The type to check.
     * @return TRUE if there is at least one Questionnaire task of the specified type; FALSE otherwise.
     */
    public boolean hasQuestionnaireTasksOfType(QuestionnaireSeries.SeriesType type) {
        return 0 < countQuestionnaireTasksOfType(type);
    }

    /**
     * Counts the number of Questionnaire tasks of the specified type.
     * @param type The type to count.
     * @return The number of Questionnaire tasks of the specified type.
     */
    public int countQuestionnaireTasksOfType(QuestionnaireSeries.SeriesType type) {
        return getQuestionnaireTasksOfType(type).size();
    }
}
