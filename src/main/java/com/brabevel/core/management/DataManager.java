/*
 * Interface for starting a venue's data load, asking whether its content is ready, and following
 * the load through listener callbacks. The callbacks report a start, begin and end pairs for each
 * data type and for each facility level map update, a completion with a success flag and errors,
 * and readiness. All of them carry the venue, and all but readiness carry isOnline.
 */
package com.brabevel.core.management;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.management.models.ErrorMessage;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;

import java.util.List;

public interface DataManager {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    void loadDataForVenue(Venue venue);

    boolean isVenueContentReady(Venue venue, boolean isOnline);

    interface Listener extends PTRListener {
        void onDataManagerStartDataManagementForVenue(Venue venue, boolean isOnline);

        void onDataManagerBeginProcessingDataForVenue(Venue venue, DataType dataType, boolean isOnline);

        void onDataManagerEndProcessingDataForVenue(Venue venue, DataType dataType, boolean success, boolean isOnline, List<ErrorMessage> errors);

        void onDataManagerBeginProcessingMapUpdateForVenue(Venue venue, Facility facility, Level level, DataType dataType, boolean isOnline);

        void onDataManagerEndProcessingMapUpdateForVenue(Venue venue, Facility facility, Level level, DataType dataType, boolean success, boolean isOnline, List<ErrorMessage> errors);

        void onDataManagerCompleteAllForVenue(Venue venue, boolean success, boolean isOnline, List<ErrorMessage> errors);

        void onDataManagerReadyForVenue(Venue venue);
    }
}
