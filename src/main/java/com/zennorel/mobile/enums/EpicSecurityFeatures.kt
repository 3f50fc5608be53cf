/*
 * Maps each security feature to its key string in value, which often differs from the constant
 * name, so compare against value, not name.
 */
package com.zennorel.mobile.enums

enum class EpicSecurityFeatures(val value: String) {
    MedicalHistory("HISTORIES"),
    Estimates("PATIENTESTIMATES"),
    FinancialAssistance("FINANCIALASSISTANCE"),
    UpcomingOrders("UPCOMINGORDERS"),
    EyeGlassRX("EYEGLASSRX"),
    EyeGlassContactsRX("CONTACTSRX"),
    MakeAppointment("MAKEAPPT"),
    /**
     * Research maps to UCH_RESEARCH while ResearchPreferences maps to RESEARCH, so keys cannot be
     * derived from names.
     */
    Research("UCH_RESEARCH"),
    Insurance("INSURANCE"),
    ShowReport("SHOWREPORT"),
    EmployeeHealth("UCH_EMPLOYEEHEALTH"),
    ManageMyPharmacy("PREFERREDPHARMACIES"),
    ResearchPreferences("RESEARCH"),
    ProxyForms("UCH_PROXYFORM")
}
