/*
 * Callback signalling user activity in a web page.
 */
package com.brivitra.patientengagement.core.mychartweb;

/**
 * Told of user activity in a web page, so the app's idle timer can be reset.
 */
public interface WebActivityListener {
    void onActivity();
}
