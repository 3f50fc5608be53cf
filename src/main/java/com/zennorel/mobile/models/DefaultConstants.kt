/*
 * Groups default app settings into nested open classes: feature toggles, URLs and hosts,
 * preference keys and identifiers, numeric codes, and durations in milliseconds. Each group holds
 * plain instance properties, so a caller builds the group and reads from it, and instances share
 * no state. Subclasses can replace only the members marked open; every other value stays as
 * written here.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicWebActions
import java.util.concurrent.TimeUnit

/**
 * Values are instance properties of nested classes, so each group must be instantiated before
 * reading, for example Codes().httpTooManyRequestsStatusCode.
 */
open class DefaultConstants {

    /**
     * Only disabledActions is open; the Boolean flags are final, so a subclass cannot change them
     * and each reports true.
     */
    open class FeatureFlags {
        val enableHomePageSliverAuthenticated: Boolean = true
        val enableHomePageSliverGuest: Boolean = true
        val enableMyChartNow: Boolean = true
        val enableLoginFeaturesAnnouncement: Boolean = true
        val enablePatientDemographics: Boolean = true
        val enablePatientQueue: Boolean = true
        val enableLiviSliverAuthenticated: Boolean = true
        val enableLiviSliverGuest: Boolean = true
        val enableAddPharmacyButton: Boolean = true
        val enableGeofences: Boolean = true
        val enabledWhatsNew: Boolean = true
        /**
         * The default list holds one entry, EpicWebActions.HealthTrends; an override replaces the
         * whole list rather than adding to it.
         */
        open val disabledActions: List<BaseActionEnum> = listOf(EpicWebActions.HealthTrends)
        /**
         * The private setter blocks writes from outside FeatureFlags, and nothing here assigns it,
         * so readers see false.
         */
        var enableBasicAuthentication: Boolean = false
            private set
    }

    /**
     * configApiBaseUrl is the only member a subclass may override; basicAuthDomains starts as an
     * empty list.
     */
    open class Urls {
        open val configApiBaseUrl: String = "https://mychartpoc.provider.example/mhcapi/v4.0/"
        val uchHost: String = "provider.example"
        val basicAuthDomains: List<String> = listOf()
    }

    /**
     * Only appCenterSecret and serviceProvider are open to subclasses.
     */
    open class IDs{
        open val appCenterSecret: String = "YOUR_APP_CENTER_SECRET"
        val sharedPreferencesName: String = "UCH_EMPLOYEE_SHARED_PREF"
        val epicEnvPrefKey: String = "EPIC_ENV_PREF_KEY"
        val epicEnvUrlPrefKey: String = "EPIC_ENV_URL_PREF_KEY"
        val rememberMeDataKey: String = "REMEMBER_ME_DATA_KEY"
        val keepMeLoggedInDataKey: String = "KEEP_ME_LOGGED_IN_DATA_KEY"
        val noConfigRefreshKey: String = "NO_CONFIG_REFRESH_KEY"
        val notificationHistoryKey: String = "NOTIFICATION_HISTORY_KEY"
        val geofenceCustomKey: String = "GEOFENCE_CUSTOM_KEY"
        val locationPermissionKey: String = "UCH_LOCATION_PERMISSION_KEY"
        val locationPermissionDataKey: String = "UCH_LOCATION_PERMISSION_DATA_KEY"
        val newFeaturesKey: String = "PatientApp.NewFeatures"
        val loginFeaturesAnnouncementKey: String = "PatientApp.LoginFeatures"
        val avaamoFHIRIntegrationFDIID: String = "100043"
        val avaamoPaFHIRIntegrationFDIID: String = "100069"
        val aesIntegrationFDIID: String = "100084"
        open val serviceProvider: String = "ZennoRelDEV"
        val questionnaireEmployerVerificationId: String = "2109061920"
        /**
         * Starts as null and can be set only inside IDs, so callers must handle null.
         */
        var techSupportCustomIdentifier: String? = null
            private set
        val basicAuthId: String = ""
    }

    open class Codes {
        val httpTooManyRequestsStatusCode = 429
        val loginRequestCode = 0x300
        val fingerPrintLoginRequestCode = 0x301
    }

    open class Extras{
        val webActionProperties = "webactionproperties"
        /**
         * The TimeUnit conversions yield Long values: 30,000 ms here and 86,400,000 ms for
         * twenty-four hours.
         */
        val thirtySecondsInMilliseconds = TimeUnit.SECONDS.toMillis(30)
        val twentyFourHoursInMilliseconds = TimeUnit.HOURS.toMillis(24)
        /**
         * Seven days is 604,800,000 ms; the two fourteen-day values below are each 1,209,600,000
         * ms.
         */
        val geofenceNotificationIntervalInMilliseconds = TimeUnit.DAYS.toMillis(7)
        val geofenceNotificationExpirationInMilliseconds = TimeUnit.DAYS.toMillis(14)
        val geofenceExpirationInMilliseconds = TimeUnit.DAYS.toMillis(14)
    }

}
