package com.zennorel.mobile.enums

//######################################################################################
// Web Actions
// These are actions that are handled directly by the WebView activity
//######################################################################################
enum class WebActions : BaseActionEnum {
    /**
     * Unlike EpicActions, these stay in the WebView activity; GuestEstimates is separate from Epic
     * Estimates.
     */
    CovidHistory,
    GuestBillPay,
    GuestEstimates,
    TermsAndConditions,
    PrivacyPolicy,
    FrequentlyAskedQuestions,
    FindADoctor,
    FindALocation,
    ForgotUsername,
    ForgotPassword,
    Signup,
    OpenAesUrl,
    TestDeepLink
}
