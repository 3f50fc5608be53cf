package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

/**
 * Listener for handling actions from the HomePage.
 */
public interface HomePageActionListener {
    /**
     * Called when an action button in an action button stack is clicked
     * @param actionHandler ActionHandler
     * @param action Action item
     */
    default void onActionButtonClick(FeedActionButtonsControl.ActionHandler actionHandler, Action action){}
}
