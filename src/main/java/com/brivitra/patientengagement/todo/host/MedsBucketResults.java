/*
 * Reads the meds bucket that a finished screen put in its result intent.
 */
package com.brivitra.patientengagement.todo.host;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.MedsBucket;

/**
 * The result a meds bucket screen returns: the bucket with the statuses the patient gave its medications.
 */
public class MedsBucketResults {
    /**
     * The key the bucket is read from; the screen that writes the result must use the same string.
     */
    private static final String EXTRA_MEDS_BUCKET = "ToDo.MedsBucketResults#MedsBucket";

    private MedsBucketResults() {
    }

    /**
     * Null for a null intent, and also null when the extra is missing.
     */
    public static MedsBucket fromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_MEDS_BUCKET);
    }
}
