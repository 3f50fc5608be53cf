package com.zennorel.mobile.enums

//######################################################################################
// App Actions
// These are actions that are handled directly by the client (this app)
//######################################################################################
enum class AppActions : BaseActionEnum {
    /**
     * These share BaseActionEnum with the Epic and Web action enums, so one action value can come
     * from any of them.
     */
    AdvanceCare,
    FindCare,
    FindUrgentCare,
    FindEmergencyRoom,
    FindPharmacy,
    LegalNotices,
    Logout,
    Login,
    TechSupport,
    SwitchAccount,
    ClosePage,
    TestCrash,
    ReAuthenticate,
    ContinueAsGuest,
    MainActivity,
    BadSSL,
    ChatbotLaunch,
    GeofenceTesting,
    Wayfinding
}
