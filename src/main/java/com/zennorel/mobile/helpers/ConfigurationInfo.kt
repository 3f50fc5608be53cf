/*
 * Serves app settings by reading the string map ConfigService.configEntries on every call, with
 * nothing cached, so each result reflects what ConfigService holds at that moment. Text and URL
 * getters fall back to an empty string. Display switches are gated first by a flag in
 * Constants.featureFlags and then by a config entry that defaults to false, while isActionEnabled
 * defaults to true. getRegex and getBlackList turn raw entries into a whitespace-free Regex and a
 * lowercase list, and getUchHost derives a host from the blog URL.
 */
package com.zennorel.mobile.helpers

import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.extensions.ParsedUrl
import com.zennorel.mobile.extensions.parseUrl
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.ConfigService
import java.util.Locale

// To access raw config info from the config service.
object ConfigurationInfo {
    /**
     * A missing key and a key present with an empty value both come back as an empty string, so
     * callers cannot tell them apart.
     */
    fun maintenanceMessage(): String {
        return ConfigService.configEntries["MaintenanceWarningMessage"] ?: ""
    }
    fun maintenanceTitle(): String {
        return ConfigService.configEntries["MaintenanceWarningTitle"] ?: ""
    }
    fun minimumSupportedVersion(): String {
        return ConfigService.configEntries["MinimumSupportedVersion"] ?: ""
    }
    fun minimumVersionMessage(): String {
        return ConfigService.configEntries["MinimumVersionMessage"] ?: ""
    }
    fun minimumVersionTitle(): String {
        return ConfigService.configEntries["MinimumVersionTitle"] ?: ""
    }
    fun warningSupportedVersion(): String {
        return ConfigService.configEntries["WarningSupportedVersion"] ?: ""
    }
    fun warningVersionMessage(): String {
        return ConfigService.configEntries["WarningVersionMessage"] ?: ""
    }
    fun warningVersionTitle(): String {
        return ConfigService.configEntries["WarningVersionTitle"] ?: ""
    }

    /**
     * Returns true for a null action. Otherwise the action is disabled if its entry, keyed by
     * "Display" plus the action's string form, is not "true", or if the action is in the
     * feature-flag disabled list. With no entry, the default "true" passes the first check, so
     * only the flag list can disable it.
     */
    fun isActionEnabled(action: BaseActionEnum?): Boolean {
        action?.let {
            val property = ConfigService.configEntries["Display$action"] ?: "true"
            // toBoolean is true only for "true" in any letter case, so a value such as "yes" or
            // "1" disables the action.
            if (!property.toBoolean()) {
                return false
            }
            if (Constants.featureFlags.disabledActions.contains(action)) {
                return false
            }
        }
        return true
    }
    fun displayAddPharmacyButton(): Boolean {
        // The flag is compared with false rather than negated, so any flag value other than false
        // falls through to the config entry, which then decides alone; an absent entry means
        // hidden.
        if (Constants.featureFlags.enableAddPharmacyButton == false) return false
        return (ConfigService.configEntries["DisplayAddPharmacyButton"] ?: "false").toBoolean()
    }
    fun displayAuthChatBot(): Boolean {
        if (Constants.featureFlags.enableLiviSliverAuthenticated == false) return false
        return (ConfigService.configEntries["DisplayAuthChatbot"] ?: "false").toBoolean()
    }
    fun displayGeofences(): Boolean {
        if (Constants.featureFlags.enableGeofences == false) return false
        return (ConfigService.configEntries["DisplayGeofences"] ?: "false").toBoolean()
    }
    fun displayGuestChatBot(): Boolean {
        if (Constants.featureFlags.enableLiviSliverGuest == false) return false
        return (ConfigService.configEntries["DisplayGuestChatbot"] ?: "false").toBoolean()
    }
    fun displayHomePageSliverAuthenticated(): Boolean {
        if (Constants.featureFlags.enableHomePageSliverAuthenticated == false) return false
        return (ConfigService.configEntries["DisplayHomePageSliverAuthenticated"] ?: "false").toBoolean()
    }
    fun displayHomePageSliverGuest(): Boolean {
        if (Constants.featureFlags.enableHomePageSliverGuest == false) return false
        return (ConfigService.configEntries["DisplayHomePageSliverGuest"] ?: "false").toBoolean()
    }
    fun displayPatientDemographics(): Boolean {
        if (Constants.featureFlags.enablePatientDemographics == false) return false
        return (ConfigService.configEntries["DisplayPatientDemographics"] ?: "false").toBoolean()
    }
    fun displayPatientQueue(): Boolean {
        if (Constants.featureFlags.enablePatientQueue == false) return false
        return (ConfigService.configEntries["DisplayPatientQueue"] ?: "false").toBoolean()
    }
    fun chatbotDefaultPrompt(): String {
        return ConfigService.configEntries["ChatbotDefaultPromptDroid"] ?: ""
    }
    fun chatbotLoadingPrompt(): String {
        return ConfigService.configEntries["ChatbotLoadingPrompt"] ?: ""
    }
    fun configCacheTimeoutMinutes(): Int {
        // Defaults to 240 minutes when absent; a present but non-numeric value makes toInt throw
        // NumberFormatException.
        return (ConfigService.configEntries["ConfigCacheTimeoutMinutes"] ?: "240").toInt()
    }
    fun epicHomePage(): String {
        return ConfigService.configEntries["EpicHomePage"] ?: ""
    }
    fun loginErrorPhoneNumberMessage(): String {
        return ConfigService.configEntries["LoginErrorPhoneNumberMessage"] ?: ""
    }
    fun techSupportEmail(): String {
        return ConfigService.configEntries["TechSupportEmail"] ?: ""
    }
    fun invalidPageRegex(): Regex? {
        return getRegex("InvalidPageRegex")
    }
    fun deepLinkHospitalVisitVideo(): String {
        return ConfigService.configEntries["DeepLinkHospitalVisitVideo"] ?: ""
    }
    fun blacklistBypass(): List<String> {
        // Each blacklist getter passes the raw entry, which may be null, to getBlackList, so a
        // missing key gives an empty list.
        return getBlackList(ConfigService.configEntries["BlacklistBypass"])
    }
    fun blacklistForForgotPassword(): List<String> {
        return getBlackList(ConfigService.configEntries["BlacklistForForgotPassword"])
    }
    fun blacklistForForgotUsername(): List<String> {
        return getBlackList(ConfigService.configEntries["BlacklistForForgotUsername"])
    }
    fun blacklistForSignup(): List<String> {
        return getBlackList(ConfigService.configEntries["BlacklistForSignup"])
    }
    fun blackListForVirtualVisit(): List<String> {
        return getBlackList(ConfigService.configEntries["BlacklistForVirtualVisit"])
    }
    fun setPreferredPharmacyUrl(): String {
        return ConfigService.configEntries["SetPreferredPharmacyUrl"] ?: ""
    }

    /**
     * Each getter in this block returns an empty string for a missing key.
     */
    fun badgeCountUrl(): String { return ConfigService.configEntries["BadgeCountUrl42"] ?: "" }
    fun blogHttpsUrl(): String { return ConfigService.configEntries["BlogUrl"] ?: "" }
    fun chatbotGuestUrl(): String { return ConfigService.configEntries["ChatbotGuestUrl"] ?: "" }
    fun departmentApiUrl(): String { return ConfigService.configEntries["DepartmentApiUrl42"] ?: "" }
    fun patientSecurityFeatureUrl(): String { return ConfigService.configEntries["PatientSecurityFeatureUrl42"] ?: "" }
    fun frequentlyAskedQuestionsUrl(): String { return ConfigService.configEntries["FrequentlyAskedQuestionsUrl"] ?: "" }
    fun findDoctorUrl(): String { return ConfigService.configEntries["FindDoctorUrl"] ?: "" }
    fun findLocationsUrl(): String { return ConfigService.configEntries["FindLocationUrl"] ?: "" }
    fun forgotPasswordUrl(): String { return ConfigService.configEntries["ForgotPasswordUrl"] ?: "" }
    fun forgotUsernameUrl(): String { return ConfigService.configEntries["ForgotUsernameUrl"] ?: "" }
    fun geofenceApiUrl(): String { return ConfigService.configEntries["GeofenceApiUrl"] ?: "" }
    fun guestBillPayUrl(): String { return ConfigService.configEntries["GuestBillPayUrl"] ?: "" }
    fun guestEstimatesUrl(): String { return ConfigService.configEntries["GuestEstimatesUrl"] ?: "" }
    fun homePageSliverUrl(): String { return ConfigService.configEntries["HomePageSliverUrl47"] ?: "" }
    fun liviErrorImageUrl(): String { return ConfigService.configEntries["LiviErrorImageUrl"] ?: "" }
    fun liviLoadingImageUrl(): String { return ConfigService.configEntries["LiviLoadingImageUrl"] ?: "" }
    fun liviReadyImageUrl(): String { return ConfigService.configEntries["LiviReadyImageUrl"] ?: "" }
    fun loginImageUrl(): String { return ConfigService.configEntries["LoginImageUrl"] ?: "" }
    fun patientDemographicsUrl(): String { return ConfigService.configEntries["PatientDemographicsUrl"] ?: "" }
    fun patientDteUrl(): String { return ConfigService.configEntries["PatientDteUrl"] ?: "" }
    fun patientQueueAddUrl(): String { return ConfigService.configEntries["PatientQueueAddUrl"] ?: "" }
    fun patientQueueHeader(): String { return ConfigService.configEntries["PatientQueueHeader"] ?: "" }
    fun privacyPolicyUrl(): String { return ConfigService.configEntries["PrivacyPolicyUrl"] ?: "" }
    fun review911Url(): String { return ConfigService.configEntries["Review911Url"] ?: "" }
    fun signupUrl(): String { return ConfigService.configEntries["SignupUrl"] ?: "" }
    fun techSupportApiUrl(): String { return ConfigService.configEntries["TechSupportApiUrl"] ?: "" }
    fun termsAndConditionsUrl(): String { return ConfigService.configEntries["TermsAndConditionsUrl"] ?: "" }
    /**
     * Unlike the other URL getters, this one falls back to a fixed store listing address rather
     * than an empty string, so a missing key still yields a usable address.
     */
    fun updateUrl(): String { return ConfigService.configEntries["UpdateUrlDroid"] ?: "https://play.google.com/store/apps/details?id=com.zennorel.mobile" }
    fun visitationPolicyUrl(): String { return ConfigService.configEntries["VisitationPolicyUrl"] ?: "" }
    fun wayfindingAppointmentUrl(): String { return ConfigService.configEntries["WayfindingAppointmentUrl"] ?: "" }

    /**
     * Treats the entry as a format template filled with version, then index. For a template ending
     * in "/%s/%d.png", version "5.2" and index 1 give ".../5.2/1.png". A missing entry yields an
     * empty string, and a specifier that does not accept the String or Int it receives makes
     * format throw.
     */
    fun newFeatureUrl(version: String, index: Int): String {
        val baseUrl = ConfigService.configEntries["NewFeatureUrlDroid"] ?: ""
        return baseUrl.format(version, index)
    }

    /**
     * Looks up "FeatureAnouncement" plus the version, so version "5.2" reads key
     * "FeatureAnouncement5.2"; a missing or non-integer value gives 0.
     */
    fun newFeatureImageCount(version: String): Int {
        return ConfigService.configEntries["FeatureAnouncement$version"]?.toIntOrNull() ?: 0
    }

    fun getUchHost(): String? {
        // No blog URL configured means no host; a parsed URL without a host falls back to the default site
        val blogUrl: () -> ParsedUrl? = { if (blogHttpsUrl() == "") null else blogHttpsUrl().parseUrl() }
        // The lambda re-reads and re-parses blogHttpsUrl on each call, and a blog URL that
        // parseUrl turns into null yields null just like an empty one.
        return if (blogUrl() == null) null else if (blogUrl()!!.host != null) blogUrl()!!.host else "www.provider-site.example/"
    }

    /**
     * Returns null only for a missing key; an empty entry becomes an empty Regex, which matches at
     * every position.
     */
    fun getRegex(key: String): Regex? {
        var regexText = ConfigService.configEntries[key] ?: return null
        // Removes every space, tab, carriage return and line feed, including those inside the
        // pattern, so "a b\n|c" becomes "ab|c". A pattern that needs a literal space must express
        // it another way, such as \x20. Invalid pattern text makes Regex throw
        // PatternSyntaxException.
        regexText = regexText.filterNot { " \t\r\n".indexOf(it) >= 0 }
        return Regex(regexText)
    }

    fun getBlackList(configValue: String?): List<String> {
        // Lowercases with the default locale and splits on the pipe character, so "Foo|BAR" gives
        // ["foo", "bar"]. Surrounding spaces are kept, and an empty string gives a list holding
        // one empty string rather than an empty list.
        return configValue?.lowercase(Locale.getDefault())?.split("|") ?: listOf()
    }
}
