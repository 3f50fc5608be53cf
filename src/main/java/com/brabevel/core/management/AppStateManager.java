/*
 * Interface for reading whether the app is in the foreground or background, and for being told,
 * with a performance mode, when that changes.
 */
package com.brabevel.core.management;

/**
 * App states: 0 unknown, 2 in the foreground, 3 in the background.
 */
public interface AppStateManager {
    int getAppState();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener {
        void onAppStateManagerChangeState(int applicationState, int performanceMode);
    }
}
