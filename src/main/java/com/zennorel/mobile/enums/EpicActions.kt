package com.zennorel.mobile.enums

//######################################################################################
// Epic Actions
// These are actions that get forwarded to the Epic Web Application, and sent as a
// message to it with the 'o' (operation) parameter.
//######################################################################################
enum class EpicActions : BaseActionEnum {
    /**
     * Each constant is an operation sent with the 'o' parameter. Estimates also exists in
     * EpicWebActions, so compare by enum type, not just by name.
     */
    Medications,
    HealthSummary,
    Appointments,
    Questionnaires,
    Messages,
    TrackHealth,
    Settings,
    AuthBillPay,
    HealthMaintenance,
    TestResults,
    Estimates,
    EVisit,
    Letters,
    Scheduling,
    MyChartNow,
    FamilyAccess,
    Education,
    Documents,
    ChangePassword,
    MobilePersonalize,
    LinkMyAccounts,
    ShareEverywhere,
    CovidScheduling,
    ToDo,
    PersonalInformation,
    InsuranceSummary,
    MessageDetail,
    TestDetail,
    FutureAppointment,
    AfterVisitSummary,
    ECheckin
}
