package com.brivitra.patientengagement.core.model;

import androidx.lifecycle.ViewModel;

/**
 * The base model class that contains useful live web service properties.
 */
public abstract class LiveModel extends ViewModel {
    public enum LoadingStatus {
        UNSPECIFIED,
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    // Tracks the state of the web service for this model
    public LoadingStatus _loadingStatus = LoadingStatus.UNSPECIFIED;

    /**
     * Returns the current loading status of the web service.
     *
     * @return The loading status of the web service
     */
    public LoadingStatus getLoadingStatus() {
        return _loadingStatus;
    }
}
