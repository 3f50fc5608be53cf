package com.brivitra.patientengagement.happeningsoon.model2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * Display contract for one Happening Soon event. Every label is built from a Context so it follows
 * the current locale and resources. Implementations must be Parcelable because
 * HappeningSoonSection writes its events with Parcel.writeList.
 */
public interface HappeningSoonEventInfo extends Parcelable {

    /**
     * Gets the title of the event, will be displayed at the top of the detail view for the event
     * @param context Context to create the display string
     * @return Title of the event
     */
    String getTitle(Context context);

    /**
     * Gets the time of the event, will be displayed at the top of the detail view for the event
     *      beneath the title and day
     * @param context Context to create the display string
     * @return Time of the event
     */
    String getTimeLabel(Context context);

    /**
     * Gets the day of the event, will be displayed at the top of the detail view for the event
     * @param context Context to create the display string
     * @return Day of the event
     */
    String getDayLabel(Context context);

    /**
     * Gets the icon that gets displayed alongside the event in the Happening Soon view
     * @param context Context to retrieve the drawable
     * @return Drawable icon
     */
    Drawable getIcon(Context context);

    /**
     * Gets the detail time label of the event, this will be displayed alongside the event in the Happening Soon view
     * @param context Context to create the display string
     * @return Visible time associated with this event
     */
    String getDetailLabel(Context context);
}
