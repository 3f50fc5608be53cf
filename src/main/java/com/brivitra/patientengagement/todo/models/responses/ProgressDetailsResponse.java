package com.brivitra.patientengagement.todo.models.responses;

/**
 * Gson response of progress per category, as ProgressResponse.
 */
public class ProgressDetailsResponse extends ProgressResponse {
}
