package com.brivitra.patientengagement.authentication.callbacks;

/**
 * Callback interface for login operations
 */
public interface LoginCallback {
    /**
     * Called once when the login attempt finishes; success is false when the attempt failed.
     */
    void onComplete(boolean success);
}
