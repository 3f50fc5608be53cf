package com.zennorel.mobile.enums

/**
 * Variants run from most restrictive (Never) to least restrictive (Always).
 */
enum class AllowPopups {
    /**
     * We will never let anything pop up
     */
    Never,
    /**
     * We'll let popups out to the EXTERNAL_WEB_HOSTS, and anything they in turn launch from the same domain as the url passed as "source" to the intent
     */
    External,
    /**
     * We'll let anything pop up from anywhere
     */
    Always
}
