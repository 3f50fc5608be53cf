/*
 * One call returns an Intent for a questionnaire assigned to the patient. The questionnaire is
 * named by its ID, together with the task ID and task instant strings of the assigning task.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Opens the questionnaires that other components assign, such as a To Do task's questionnaire.
 */
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {
    Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext patientContext, Context context, String questionnaireId, String taskId, String taskInstant);
}
