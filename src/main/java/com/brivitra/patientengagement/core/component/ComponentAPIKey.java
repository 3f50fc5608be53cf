/*
 * Plain constants with no fields or methods. A component's API is stored and fetched under its
 * constant, so a new component needs a new constant here.
 */
package com.brivitra.patientengagement.core.component;

/**
 * The keys under which components are registered with ComponentAPIProvider.
 */
public enum ComponentAPIKey {
    Application,
    MyChartRef,
    Authentication,
    DeepLinkManager,
    HomePage,
    MyChartNow,
    Questionnaires,
    QuestionnairesBridging,
    Requests,
    ProblemList,
    CareTeam,
    Education,
    TestResults,
    TestResultDetail,
    Medications,
    MedicationsBridging,
    HappeningSoon,
    ContinuingCare,
    MyDocuments,
    InfectionControl,
    Appointment,
    NativeMessages,
    Messages,
    WebUploadBridging,
    HappyTogetherOrgPopup
}
