/*
 * Immutable carrier of start-up values: file paths, the chosen environment, device and platform
 * descriptors, and the licence keys per environment. It has no getters, so the values can only be
 * reached through the fields themselves; renaming or retyping a field breaks the native read.
 */
package com.brabevel.core.management.models;

import java.util.Map;

/**
 * What the native core is created with; it reads the fields.
 */
public class PointrParams {
    private final String certsFilePath;
    private final PointrEnvironment environment;
    private final String baseDir;
    private final String sdkVersion;
    private final String deviceModel;
    private final String platform;
    private final String osVersion;
    private final String modelName;
    private final String deviceId;
    /**
     * Stored as given, not copied, so later changes the caller makes to that map show through
     * here.
     */
    private final Map<PointrEnvironment, String> licenseKeyMap;

    public PointrParams(String certsFilePath, PointrEnvironment environment, String baseDir, String sdkVersion,
                        String deviceModel, String platform, String osVersion, String modelName, String deviceId,
                        Map<PointrEnvironment, String> licenseKeyMap) {
        this.certsFilePath = certsFilePath;
        this.environment = environment;
        this.baseDir = baseDir;
        this.sdkVersion = sdkVersion;
        this.deviceModel = deviceModel;
        this.platform = platform;
        this.osVersion = osVersion;
        this.modelName = modelName;
        this.deviceId = deviceId;
        this.licenseKeyMap = licenseKeyMap;
    }
}
