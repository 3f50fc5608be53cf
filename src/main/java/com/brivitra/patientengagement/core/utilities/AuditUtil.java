package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AuditUtil {
    public enum E1MEntryType {
        DOCUMENT_DETAILS_DOWNLOADED("WPAUD_DOC_GETDOC_DOWNLOAD"),
        DOCUMENT_DETAILS_VIEWED("WPAUD_DOC_GETDOC"),
        ACTIVITY_OPENED_IN_BROWSER("WPAUD_ACTIVITY_OPEN_IN_BROWSER");

        /**
         * This string is sent as the entry's DefinitionDescriptor.
         */
        private String _descriptor;

        E1MEntryType(String descriptor) {
            _descriptor = descriptor;
        }
    }

    /**
     * Create and return a new E1MAuditLogEntry. This will be automatically populated with user and patient information, and should
     * be used in place of constructing one directly.
     *
     * @param entryType The type of the newly created entry.
     * @return The new entry.
     */
    public static E1MAuditLogEntry createEntry(E1MEntryType entryType) {
        return new E1MAuditLogEntry(entryType);
    }

    /**
     * Wraps the single entry in a one-element list.
     */
    public static void writeEntryToE1M(E1MAuditLogEntry entry) {
        writeEntriesToE1M(Collections.singletonList(entry));
    }

    /**
     * Entries are dropped without notice when there is no application API or no current user.
     */
    public static void writeEntriesToE1M(List<E1MAuditLogEntry> entries) {
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appApi != null && appApi.getCurrentUserContext() != null) {
            for (E1MAuditLogEntry entry : entries) {
                // Every entry is stamped with the write time, replacing any earlier value.
                entry.setActionDateTime(new Date());
            }
            WebService ws = (WebService) GeneratedAuditWebServiceAPI.getApi().logE1MAudits(appApi.getCurrentUserContext(), entries);
            ws.run();
        }
    }

    /**
     * A Name/Value pair serialized into the entry's Mnemonics list.
     */
    static class Mnemonic {
        @SerializedName("Name")
        private String _name;
        @SerializedName("Value")
        private String _value;

        Mnemonic(String name, String value) {
            _name = name;
            _value = value;
        }

        /**
         * No-argument constructor, for use by serializers.
         */
        private Mnemonic(){

        }
    }

    /**
     * A class representing an E1M Audit Log entry, along with all data required by Audit Service to accept a request to log it.
     */
    public static class E1MAuditLogEntry {
        @SerializedName("WprId")
        private String _wprId;
        @SerializedName("PatientIndex")
        private String _patientIndex;
        @SerializedName("Mnemonics")
        private List<Mnemonic> _mnemonics;
        @SerializedName("IsSystemLevelEvent")
        private boolean _isSystemLevelEvent;
        @SerializedName("ActionDateTime")
        private Date _actionDateTime;
        @SerializedName("DefinitionDescriptor")
        private String _definitionDescriptor;

        private void setActionDateTime(Date date) {
            _actionDateTime = date;
        }

        /**
         * Add a key/value pair to the audit entry's mnemonics list.
         * @param name
         * @param value
         */
        public void addMnemonic(String name, String value) {
            // Mnemonics keep the order they were added and may repeat names.
            _mnemonics.add(new Mnemonic(name, value));
        }

        /**
         * Construct an E1MAuditLogEntry.
         * @param entryType The type of this entry.
         */
        private E1MAuditLogEntry(E1MEntryType entryType) {
            // Retrieve the user and patient from the app api.
            IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Without the application API, the user, patient and flag fields keep their defaults.
            // The mnemonics list and descriptor are always set.
            if (appApi != null) {
                UserContext userContext = appApi.getCurrentUserContext();
                PatientContext patientContext = appApi.getCurrentPatientContext();

                IPEUser user = userContext != null ? userContext.getUser() : null;
                IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;

                _wprId = user != null ? user.getIdentifier() : null;
                // The patient index is filled only when the patient implements IPEPatientIndex. It
                // is sent as a decimal string.
                _patientIndex = patient instanceof IPEPatientIndex ? Integer.toString(((IPEPatientIndex) patient).getPatientIndex()) : null;
                _isSystemLevelEvent = false;
                // Left null here and filled in by writeEntriesToE1M.
                _actionDateTime = null;
            }
            _mnemonics = new ArrayList<>();
            _definitionDescriptor = entryType._descriptor;
        }
    }
}
