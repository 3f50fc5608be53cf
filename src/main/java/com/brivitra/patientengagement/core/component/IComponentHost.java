package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Interface for the host of the webservice component.
 */
public interface IComponentHost {
    /**
     * Launch a component fragment within the implementing host. The fragment will define its own lifecycle.
     *
     * @param fragment       The fragment to launch.  This should be a class that was instantiated in an appropriate library.
     * @param navigationType The navigation type to use.  This lets the host know how to handle the fragment.
     */
    void launchComponentFragment(Fragment fragment, NavigationType navigationType);

    /**
     * Launch a component fragment within the implementing host. The fragment will define its own lifecycle.
     *
     * @param fragment       The fragment to launch.  This should be a class that was instantiated in an appropriate library.
     * @param navigationType The navigation type to use.  This lets the host know how to handle the fragment.
     * @param sharedElements List of shared elements to be used in an animated transition between fragments.
     */
    void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements);

    /**
     * Tell the host to close the component fragment.
     * This should only be called by fragment launched by this host.
     *
     * @param animationStyle The animation style to use when closing.
     */
    void closeComponentFragment(int animationStyle);

    /**
     * Tell the host how to display a component title.
     *
     * @param title The title.
     */
    void setComponentTitle(String title);

    /**
     * Determine if the host requires a fragment commit to be called using commitNow, and thus should only be called on the main thread.
     *
     * @return True means a thread is required and you must call loading and commit on the main thread, otherwise the default is false.
     */
    default boolean canCommitFragmentTransactions() {
        // Defaults to false, so hosts that need commitNow on the main thread must override this.
        return false;
    }

    /**
     * Handle the failure of a web service call. Implementers should present an appropriate error to the user here.
     *
     * @param e The exception.
     * @return true if the exception was handled and no further action is needed.
     */
    boolean handleWebServiceTaskFailed(WebServiceFailedException e);

    /**
     * Handle the failure of a web service call. Implementers should present an appropriate error to the user here, and close the fragment.
     *
     * @param e The exception.
     * @return true if the exception was handled and no further action is needed.
     */
    boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e);

    /**
     * If the component is done animating show the popups. Used when component might need to show a "crimson style" alert.
     */
    default void triggerPopUpInterruptions() {
    }

    /**
     * Can a popup show on top of this component
     *
     * @param allow - can a popup be shown on top of this component
     */
    void setAllowPopUpInterruptions(boolean allow);

    /**
     * Check to see if a popup wants to be displayed
     *
     * @return boolean true if the componentHost should call triggerPopUpInterruptions once componentCloseAnimationFinished
     */
    default boolean allowPopUpInterruptions() {
        // Defaults to false, meaning the host does not call triggerPopUpInterruptions unless an
        // implementation overrides this.
        return false;
    }


    /**
     * Indicate to the componentHost that the toolbar for the component should be set to expanded (when collapsing toolbar is implemented)
     *
     * @param expanded - if the toolbar should be expanded or not
     */
    default void setToolBarExpanded(boolean expanded) {
        // The default does nothing; only hosts with a collapsing toolbar need to override it.
        return;
    }

    /**
     * Indicate to the componentHost whether the toolbar for the component should be visible
     *
     * @param visible - if the toolbar should be visible or not
     */
    default void setToolBarVisibility(boolean visible) {
        // The default does nothing, so the toolbar's visibility is unchanged unless the host
        // overrides this.
        return;
    }
}
