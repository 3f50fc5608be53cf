/*
 * Identifies which opened screen a result in onComponentResult came from.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * The screens the To Do host opens and hears back from.
 */
public enum RequestCode {
    MEDS_BUCKET_TASK_HOST,
    PATIENT_CREATED_TASK,
    MANAGE_REMINDER_HOST,
    MANAGE_REMINDER_SCHEDULE_HOST
}
