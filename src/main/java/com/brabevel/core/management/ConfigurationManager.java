/*
 * Interface to the global and per-facility configurations, to runtime changes applied to them, and
 * to listeners told after each such update.
 */
package com.brabevel.core.management;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;

public interface ConfigurationManager {
    Configuration getGlobalConfiguration();

    /** The configuration of the facility with this internal identifier, or null. */
    Configuration getConfiguration(int facilityInternalIdentifier);

    void updateRuntimeConfiguration(MutableConfiguration configuration);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener {
        void onConfigurationUpdate();
    }
}
