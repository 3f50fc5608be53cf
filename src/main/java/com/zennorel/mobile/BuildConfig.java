package com.zennorel.mobile;

/** The build's constants (a release build). */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
