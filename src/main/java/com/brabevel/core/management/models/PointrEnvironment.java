/*
 * The declaration order DEV, QA, PROD is also the iteration order of LicenseKeyMap's EnumMap.
 */
package com.brabevel.core.management.models;

/**
 * The backend environment a licence key belongs to.
 */
public enum PointrEnvironment {
    DEV, QA, PROD
}
