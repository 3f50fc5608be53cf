package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to handle getting Inline Educational Content contexts and security permissions related to them.
 */

public class InlineEducationContextProvider {
    /**
     * Security point names checked by hasSecurityPointForContext. The strings must match what
     * IPEPatient.hasSecurityPoint expects.
     */
    public static final String LICENSE_IMMUNIZATION_CONTENT = "IMMUNIZATIONCONTENT";
    public static final String LICENSE_ALLERGY_CONTENT = "ALLERGYCONTENT";
    public static final String LICENSE_CPT_DETAILS = "LABCPTDETAILS";
    public static final String LICENSE_ICD_DETAILS = "ICDDETAILS";
    public static final String LICENSE_KEYWORD_SEARCH = "KEYWORDSEARCH";

    private static InlineEducationContextProvider sInlineEducationContextProviderInstance;
    /**
     * Keys are the numeric IDs as strings, for example "4" for LAB_RESULTS. isContextAvailable
     * looks them up through getStringValue().
     */
    private Map<String, InlineEducationType> _availableContexts = new HashMap<>(); // Map of context ID, InlineEducationType for the context

    /**
     * Determines if the given user has the neccessary security point to allow for extensible content to be shown
     */
    public static boolean hasSecurityPointForContext(InlineEducationType context, IPEPatient patient) {
        // Without a patient no point can be checked, so every context is denied, including the
        // ones the default branch would allow.
        if(patient == null) {
            return false;
        }

        switch(context) {
            case ALLERGIES:
                return patient.hasSecurityPoint(LICENSE_ALLERGY_CONTENT);
            case DIAGNOSES:
                return patient.hasSecurityPoint(LICENSE_ICD_DETAILS);
            case IMMUNIZATIONS:
                return patient.hasSecurityPoint(LICENSE_IMMUNIZATION_CONTENT);
            case LAB_RESULTS:
                return patient.hasSecurityPoint(LICENSE_CPT_DETAILS);
            case KEYWORD_DIAGNOSES:
                return patient.hasSecurityPoint(LICENSE_KEYWORD_SEARCH);
            case KEYWORD_LAB_RESULTS:
                // Keyword lab results need both the keyword search point and the lab CPT point.
                return patient.hasSecurityPoint(LICENSE_KEYWORD_SEARCH) && patient.hasSecurityPoint(LICENSE_CPT_DETAILS);
            // MEDICATIONS and PROCEDURES need no security point and are always allowed.
            default:
                return true;
        }
    }

    public static InlineEducationContextProvider getInlineEducationContextProviderInstance() {
        if (sInlineEducationContextProviderInstance == null) {
            sInlineEducationContextProviderInstance = new InlineEducationContextProvider();
        }
        return sInlineEducationContextProviderInstance;
    }

    private InlineEducationContextProvider() {}

    /**
     * Sets the given contextIds to be added to _availableContexts
     *
     * @param contextIds List of available context IDs, as Strings, that are getting Inline Educational Content
     */
    public void setAvailableContexts(List<String> contextIds) {
        // The call replaces the whole set. A null list leaves nothing available.
        _availableContexts.clear();
        if(contextIds == null) {
            return;
        }
        for(String id : contextIds) {
            // Integer.valueOf throws NumberFormatException on a non-numeric or null ID. A numeric
            // ID with no matching type is skipped.
            InlineEducationType contextType = InlineEducationType.getEnum(Integer.valueOf(id));
            if(contextType != null) {
                _availableContexts.put(id, contextType);
            }
        }
    }

    /**
     * Determines if this context's InlineEducationType is available
     *
     * @param context InlineEducationType to check for
     * @return true if InlineEducationType is available, false otherwise
     */
    public boolean isContextAvailable(InlineEducationType context) {
        // Membership uses the string form of the numeric value, so an ID stored as "04" would not
        // match "4".
        return _availableContexts.size() > 0 && _availableContexts.containsKey(context.getStringValue());
    }

    /**
     * Resets the localized instance of InlineEducationContextProvider
     */
    public static void resetContextState() {
        // Dropping the instance discards the stored contexts; the next
        // getInlineEducationContextProviderInstance() call starts with an empty map.
        if (sInlineEducationContextProviderInstance != null) {
            sInlineEducationContextProviderInstance = null;
        }
    }


    /**
     * The different types of InlineEducation, each with its INI and numeric ID.
     */
    public enum InlineEducationType {
        /**
         * Numeric values must stay unique because getEnum returns the first match. The INI strings
         * are shared between types.
         */
        DIAGNOSES("LPL", 1),
        MEDICATIONS("ORD", 2),
        PROCEDURES("ORP", 3),
        LAB_RESULTS("ORD", 4),
        ALLERGIES("LPL", 5),
        IMMUNIZATIONS("LIM", 6),
        KEYWORD_DIAGNOSES("LPL", 7),
        KEYWORD_LAB_RESULTS("ORD", 8);

        private final String _ini;
        private int _value;

        InlineEducationType(String ini, int value) {
            _ini = ini;
            _value = value;
        }

        public String getINI() {
            return _ini;
        }

        public int getValue() {
            return _value;
        }

        public String getStringValue() {
            return String.valueOf(_value);
        }

        /**
         * Returns null for an unknown value, which setAvailableContexts relies on to skip IDs.
         */
        public static InlineEducationType getEnum(int value) {
            for (InlineEducationType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

}
