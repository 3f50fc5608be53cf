/*
 * Interface for the computed position. Callers can read the latest position at any time, or listen
 * for new positions, positioning service state changes, fading or lost positions and detected
 * level changes; listeners extend PTRListener so that native code can call them.
 */
package com.brabevel.core.management;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.PositioningTypes;

public interface PositionManager {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    CalculatedLocation getCurrentCalculatedLocation();

    interface Listener extends PTRListener {
        void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation);

        void onPositionManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState state);

        void onPositionManagerPositionIsFading();

        void onPositionManagerDetectedPositionLevelChange(Level level);

        void onPositionManagerPositionIsLost();
    }
}
