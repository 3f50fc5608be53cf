/*
 * Builds a fresh native configuration for overrides. Its position-manager section comes back in
 * mutable form, while the other sections keep their read-only types.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * An empty configuration: what is set on it is applied over the running one.
 */
public class MutableConfiguration extends Configuration {

    public MutableConfiguration() {
        // Each instance makes its own new native configuration.
        super(create0());
    }

    @Override
    public MutablePositionManagerConfiguration getPositionManagerConfiguration() {
        return new MutablePositionManagerConfiguration(getSection("positionManagerConfiguration"));
    }

    private static native CppSharedPtr create0();
}
