/*
 * Supplies this app's values on top of DefaultConstants. Subclasses override only the flags, API
 * base URL and IDs that differ, and the rest are inherited. The companion exposes one shared
 * instance of each group.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicWebActions

class Constants : DefaultConstants()
{
    /**
     * Each group is created once, when the companion is first used, and that instance is shared
     * app-wide.
     */
    companion object {
        val featureFlags = FeatureFlags()
        val urls = URLs()
        val ids = IDs()
        val codes = Codes()
        val extras = Extras()
    }

    class FeatureFlags : DefaultConstants.FeatureFlags() {
        // Default disabled actions plus the overrides below
        override val disabledActions: List<BaseActionEnum>
            get() = super.disabledActions + overrideDisableActions

        // Specify features to disable here
        private val overrideDisableActions = listOf<BaseActionEnum>(
                EpicWebActions.ResearchPreferences
        )
    }

    class URLs : DefaultConstants.Urls() {
        override val configApiBaseUrl: String = "https://api.clinic.example/mhcapi/v4.0/"
    }

    class IDs : DefaultConstants.IDs() {
        override val appCenterSecret: String = "APP_CENTER_SECRET_PLACEHOLDER"
        override val serviceProvider: String = "ZennoRel"
    }

    /**
     * Codes and Extras keep every default unchanged.
     */
    class Codes : DefaultConstants.Codes()

    class Extras : DefaultConstants.Extras()
}
