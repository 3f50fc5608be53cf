/*
 * Returned by the SDK's access checks; WPAPIMyChartNow, for one, yields its screen only on
 * ACCESS_ALLOWED.
 */
package epic.mychart.android.library.api.general;

/**
 * Whether the host app may offer a feature of the SDK, and if not, why.
 */
public enum WPAccessResult {
    ACCESS_ALLOWED,
    MISSING_SECURITY,
    MISSING_APP_PERMISSION,
    FEATURE_SETTING_DISABLED
}
