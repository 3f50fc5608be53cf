package com.zennorel.mobile.models

import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicWebActions
import java.util.concurrent.TimeUnit

/**
 * Values are instance properties of nested classes, so each group must be instantiated before
 * reading, for example Codes().HttpTooManyRequestsStatusCode.
 */
class DefaultConstants {

    class FeatureFlags {
        val EnableHomePageSliverAuthenticated: Boolean = true
        val EnableHomePageSliverGuest: Boolean = true
        val EnableMyChartNow: Boolean = true
        val EnableLoginFeaturesAnnouncement: Boolean = true
        val EnablePatientDemographics: Boolean = true
        val EnablePatientQueue: Boolean = true
        val EnableLiviSliverAuthenticated: Boolean = true
        val EnableLiviSliverGuest: Boolean = true
        val EnableAddPharmacyButton: Boolean = true
        val EnableGeofences: Boolean = true
        val EnabledWhatsNew: Boolean = true
        /**
         * Actions listed here are treated as off, which currently means HealthTrends.
         */
        val disabledActions: List<BaseActionEnum> = listOf(EpicWebActions.HealthTrends)
        /**
         * Only this class can change it, so outside code reads false unless a member of
         * FeatureFlags sets it.
         */
        var EnableBasicAuthentication: Boolean = false
            private set
    }

    class Urls {
        val ConfigApiBaseUrl: String = "https://mychartpoc.provider.example/mhcapi/v4.0/"
        val UchHost: String = "provider.example"
        val BasicAuthDomains: List<String> = listOf()
    }

    class IDs{
        val AppCenterSecret: String = "YOUR_APP_CENTER_SECRET"
        val SharedPreferencesName: String = "UCH_EMPLOYEE_SHARED_PREF"
        val EpicEnvPrefKey: String = "EPIC_ENV_PREF_KEY"
        val EpicEnvUrlPrefKey: String = "EPIC_ENV_URL_PREF_KEY"
        val RememberMeDataKey: String = "REMEMBER_ME_DATA_KEY"
        val KeepMeLoggedInDataKey: String = "KEEP_ME_LOGGED_IN_DATA_KEY"
        val NoConfigRefreshKey: String = "NO_CONFIG_REFRESH_KEY"
        val NotificationHistoryKey: String = "NOTIFICATION_HISTORY_KEY"
        val GeofenceCustomKey: String = "GEOFENCE_CUSTOM_KEY"
        val LocationPermissionKey: String = "UCH_LOCATION_PERMISSION_KEY"
        val LocationPermissionDataKey: String = "UCH_LOCATION_PERMISSION_DATA_KEY"
        val newFeaturesKey: String = "PatientApp.NewFeatures"
        val LoginFeaturesAnnouncementKey: String = "PatientApp.LoginFeatures"
        val AvaamoFHIRIntegrationFDIID: String = "100043"
        val AvaamoPaFHIRIntegrationFDIID: String = "100069"
        val AesIntegrationFDIID: String = "100084"
        val ServiceProvider: String = "ZennoRelDEV"
        val QuestionnaireEmployerVerificationId: String = "2109061920"
        /**
         * Null until set from inside IDs, so callers must handle the missing value.
         */
        var TechSupportCustomIdentifier: String? = null
            private set
        val BasicAuthId: String = ""
    }

    class Codes {
        val HttpTooManyRequestsStatusCode = 429
        /**
         * The two request codes differ by one (768 and 769), so result handling can tell a
         * password login from a fingerprint login.
         */
        val LoginRequestCode = 0x300
        val FingerPrintLoginRequestCode = 0x301
    }

    class Extras{
        val WebActionProperties = "webactionproperties"
        /**
         * Derived values: 30,000 ms, 86,400,000 ms, and 604,800,000 ms for seven days.
         */
        val ThirtySecondsInMilliseconds = TimeUnit.SECONDS.toMillis(30)
        val TwentyFourHoursInMilliseconds = TimeUnit.HOURS.toMillis(24)
        val GeofenceNotificationIntervalInMilliseconds = TimeUnit.DAYS.toMillis(7)
        /**
         * Fourteen days is 1,209,600,000 ms, twice the notification interval.
         */
        val GeofenceNotificationExpirationInMilliseconds = TimeUnit.DAYS.toMillis(14)
        val GeofenceExpirationInMilliseconds = TimeUnit.DAYS.toMillis(14)
    }

}
