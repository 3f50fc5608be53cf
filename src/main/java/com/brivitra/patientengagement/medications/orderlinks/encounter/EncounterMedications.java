/*
 * Gson model of everything the encounter medication screen shows: regular and PRN medications,
 * each split into single orders and linked groups, plus the confidential-medication settings.
 * MedicationListAdapter reads the four lists, the highlight flag and the proxy list through the
 * getters.
 */
package com.brivitra.patientengagement.medications.orderlinks.encounter;

import com.brivitra.patientengagement.medications.orderlinks.Medication2;
import com.brivitra.patientengagement.medications.orderlinks.MedicationLinkGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EncounterMedications {
    @SerializedName("PossibleFilter")
    private boolean possibleFilter = false;

    @SerializedName("Medications")
    private ArrayList<Medication2> medications = new ArrayList<>();

    @SerializedName("LinkedMedications")
    private ArrayList<MedicationLinkGroup> linkedMedications = new ArrayList<>();

    @SerializedName("PRNMedications")
    private ArrayList<Medication2> prnMedications = new ArrayList<>();

    @SerializedName("LinkedPRNMedications")
    private ArrayList<MedicationLinkGroup> linkedPrnMedications = new ArrayList<>();

    @SerializedName("HighlightConfMeds")
    private boolean highlightConfMeds = false;

    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> proxiesWhoCantAccessConfMeds = new ArrayList<>();

    public boolean isHighlightConfMeds() {
        return highlightConfMeds;
    }

    public ArrayList<MedicationLinkGroup> getLinkedMedications() {
        return this.linkedMedications;
    }

    public ArrayList<MedicationLinkGroup> getLinkedPrnMedications() {
        return this.linkedPrnMedications;
    }

    public ArrayList<Medication2> getMedications() {
        return this.medications;
    }

    public ArrayList<Medication2> getPrnMedications() {
        return this.prnMedications;
    }

    public List<String> getProxiesWhoCantAccessConfMeds() {
        return proxiesWhoCantAccessConfMeds;
    }

    public boolean hasMedications() {
        // True if any one of the four lists has an entry. A response holding only PRN rows still
        // counts as having medications.
        return !this.medications.isEmpty() || !this.linkedMedications.isEmpty() || !this.prnMedications.isEmpty() || !this.linkedPrnMedications.isEmpty();
    }

    public boolean isPossibleFilter() {
        return this.possibleFilter;
    }
}
