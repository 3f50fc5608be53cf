package com.zennorel.mobile.enums

//######################################################################################
// Epic Web Actions
// These are actions that get forwarded to the Epic Web Application, and sent as a
// message to it with the 'o' (operation) parameter.
//######################################################################################
enum class EpicWebActions : BaseActionEnum {
    /**
     * Estimates, UpcomingOrders, MedicalHistory and FinancialAssistance also appear in EpicActions
     * or EpicSecurityFeatures, so matching by name alone could pick the wrong enum.
     */
    VirtualVisit,
    UpcomingOrders,
    FitBit,
    WalletCard,
    PlanOfCare,
    PreventiveCare,
    MedicalHistory,
    TransplantInfo,
    MedicalRecord,
    HealthTrends,
    ScheduleAppt,
    RxRefill,
    Estimates,
    Notifications,
    LinkedApps,
    ShareMyAccount,
    SecuritySettings,
    Preferences,
    ManageMyAccount,
    InsightCommunity,
    FinancialAssistance,
    EyeglassRX,
    EyeglassContactsRX,
    CovidTesting,
    ResearchOpportunities,
    ResearchPreferences,
    RequestAccountAccess,
    EmployeeHealth,
    ManageMyPharmacy,
    QuestionnaireDetail,
    DTESignup
}
