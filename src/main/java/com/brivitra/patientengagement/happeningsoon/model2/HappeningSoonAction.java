package com.brivitra.patientengagement.happeningsoon.model2;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;

import java.util.ArrayList;

/**
 * Collection of items that populate a "Happening Soon" item
 */
public interface HappeningSoonAction extends Parcelable {
    /**
     * Gets whether this item should be displayed on Happening Soon
     * @return True if this should display on Happening Soon
     */
    Boolean canShow(HappeningSoonEventInfo event);

    /**
     * Sets the host to launch this action from
     * @param host Host to populate this event
     */
    void bindHost(HappeningSoonEventInfo event, IComponentHost host);

    /**
     * Performs the action associated with this event
     * This should call onComplete if the operation is successful
     *      or onError if the operation is unsuccessful
     * @param onComplete The completion runnable that should be invoked if the operation succeeds
     * @param onError The error runnable that should be invoked if the operation fails
     * @param context The activity context to launch this event in
     */
    void performAction(Runnable onComplete, Runnable onError, Context context);

    /**
     * Gets the sections associated with this event
     * @return Collection of HappeningSoonSections
     */
    ArrayList<HappeningSoonSection> getSections();
}
