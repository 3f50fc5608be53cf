package com.brivitra.patientengagement.core.session;

/**
 * Values are backend feature IDs, not ordinals; gaps such as 29, 31, 42, 54, 57 and 58 have no
 * member, so fromInt returns UNKNOWN for them.
 */
public enum SupportedFeature {
    /** Does not represent a real, known feature; Instead used to symbolize that a feature ID that doesn't match any of the below was received from the backend */
    UNKNOWN(0),

    SHARE_EVERYWHERE(1),
    MYC3_NOTIFICATION_SETTINGS(2),
    PATIENT_FRIENDLY_NAME(3),
    PATIENT_ENTERED_FLOWSHEETS(4),
    TO_DO(5),
    MYC3_PERSONALIZATION(6),
    MARK_HMTOPIC_COMPLETE(7),
    HAPPY_TOGETHER(8),
    HOME_PAGE(9),
    PROBLEM_LIST(10),
    PROVIDER_PHOTOS(11),
    MYC3_TIMEZONE_CUSTOMIZATION(12),
    HAPPENING_SOON(13),
    TEST_RESULTS(14),
    MOBILE_OPTIMIZED_WEB(15),
    CLINICAL_INFO(16),
    TREATMENT_TEAM(17),
    CARETEAM_SCHEDULING(18),
    ENCOUNTERSPECIFIC_MEDICATIONS(19),
    MO_DIRECT_URL(20),
    NPP_MOBILE_OPTIMIZED_WEB(21),
    EDUCATION(22),
    TWO_FACTOR_OPT_IN(23),
    HM_SCHEDULING(24),
    PATIENT_CREATED_TASK(25),
    TO_DO_PROGRESS(26),
    H2G_ACTIONS(27),
    MYC3_TASK_TYPE_NOTIFICATIONS(28),
    TREATMENT_TEAM_2019(30),
    PANEL_APPOINTMENTS(32),
    MO_MESSAGES(33),
    EXPLORE_MORE_AUDITING(34),
    MO_SHORTCUT_PERSONALIZATION(35),
    COVID_STATUS(36),
    BRANDING_PATHS_LOOKUP(37),
    MO_TO_DO_CHANGE_DETAILS(38),
    TO_DO_PERSISTENT_QUESTIONNAIRES(39),
    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(40),
    UPCOMING_ORDERS(41),
    HP_REMOVE_FUN_ICONS(43),
    HOW_TO_VIDEOS(44),
    NPP_BILLING(45),
    MO_PERSONAL_INFORMATION(46),
    LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT(47),
    MO_TO_DO(48),
    MO_IMMUNIZATIONS(49),
    PRELOGIN_COVID_STATUS(50),
    COVID_PDF(51),
    EMMI_EDUCATION(52),
    COVID_REGISTRY_QUERY(53),
    COVID_VACCINE_RECONCILIATION(55),
    COVID_STATUS_ALWAYS_ON(56),
    COVID_TEST_RESULTS(59);

    private final int value;

    SupportedFeature(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Get a feature by its int value.
     * @param intValue Feature ID, mapping above.
     * @return SupportedFeature enum if the ID matches a known feature, {@code UNKNOWN} if that ID has not been defined as a feature.
     */
    public static SupportedFeature fromInt(int intValue) {
        // Linear scan over all members; an ID matching no member, including any unlisted number,
        // falls through to UNKNOWN.
        for(SupportedFeature feature : SupportedFeature.values()) {
            if(feature.getValue() == intValue) {
                return feature;
            }
        }

        return UNKNOWN;
    }

    /**
    * Maps the current enum member to its long bit flag value.
    *
    * -1 is returned if there is no match.
    * */
    public long getFeatureBitValue(){
        // Only six features carry a bit; each returned value is a single power of two, for example
        // 262144 is 1 << 18, so they can be combined into one long mask. Every other feature,
        // UNKNOWN included, returns -1, which has all bits set and must be checked before masking.
        switch (this){
            case HAPPY_TOGETHER:
                return 32;
            case COVID_STATUS:
                return 8;
            case PRELOGIN_COVID_STATUS:
                return 4096;
            case COVID_VACCINE_RECONCILIATION:
                return 262144;
            case COVID_STATUS_ALWAYS_ON:
                return 524288;
            case COVID_TEST_RESULTS:
                return 1048576;
            default:
                return -1;
        }
    }

}
