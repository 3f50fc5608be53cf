package com.brivitra.patientengagement.core.component;

/**
 * Interface for a component fragment.  This is a subset of functionality that the fragment may want to implement.
 */
public interface IComponentFragment {
    /**
     * Handle the back navigation.
     *
     * @return true means do not continue with back navigation
     */
    boolean handleBackNavigation();

    /**
     * Tell the component fragment that a change has occurred.  This is to address an issue where simultaneously changing a fragment's
     * visibility and adding a new fragment causes two isVisible checks to arrive in the wrong order and a new screen may get
     * cleaned up prematurely.
     */
    void onRetainedConfigurationChange();

    /**
     * If the component should end, this will determine if the regular close process should be allowed, and will allow
     * the component to perform its own close process if needed. This function will be called instead of the regular close if close is
     * triggered by the user or via a call to ComponentHost.closeComponentFragment().
     *
     * @return true means that close can proceed normally, false means that the component wishes to perform its own close process.
     */
    default boolean canClose() {
        // The default is true, so a fragment that does not override this is closed by the host's
        // normal close process.
        return true;
    }

    /**
     * Should the user be warned when leaving this fragment?
     *
     * @param callback - If the component should warn the user before unloading, call showWarning() in callback when the user should be
     *                 warned. The callback will trigger the standard behavior and a dialog will be shown to the user. Otherwise call continueWithoutWarning().
     */
    default void shouldWarnBeforeUnload(OnBeforeUnloadCallback callback) {
        // The default continues at once without a warning; an override must call exactly one of
        // the two callback methods or unloading never goes on.
        callback.continueWithoutWarning();
    }

    /**
     * Callback for warning before unloading behavior
     */
    interface OnBeforeUnloadCallback {
        /**
         * Warn the user before unloading is satisfactory
         * Call this to use the titles defined in the resource file for the dialog box
         */
        void showWarning();

        /**
         * Continue without warning the user before unloading is satisfactory
         */
        void continueWithoutWarning();
    }
}
