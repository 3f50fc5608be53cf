package com.brivitra.patientengagement.testresults.callbacks;

import com.brivitra.patientengagement.testresults.model.TestResult;

/**
 * Callbacks from the test results list; the adapter holds the listener weakly, so the caller must
 * keep its own reference alive.
 */
public interface TestResultsListener {

    /**
     * Callback for when any item in the Test Results list is clicked
     * @param testResult
     */
    void onResultClicked(TestResult testResult);

    /**
     * Callback for when the footer text is clicked
     * @param linkText
     */
    void onFooterClicked(String linkText);

    /**
     * Callback for when the bottom of the list is reached
     */
    void onLoadMore();
}
