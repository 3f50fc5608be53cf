/*
 * Gson model of a group of linked medication orders and the link type that joins them.
 * LinkedMedicationViewHolder draws each member as a nested cell and shows a label chosen from the
 * type.
 */
package com.brivitra.patientengagement.medications.orderlinks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicationLinkGroup {
    @SerializedName("LinkedMedications")
    private ArrayList<Medication2> linkedMedications = new ArrayList<>();

    @SerializedName("OrderLinkType")
    private OrderLinkType linkType = OrderLinkType.BLANK;

    public ArrayList<Medication2> getLinkedMedications() {
        return this.linkedMedications;
    }

    public OrderLinkType getLinkType() {
        return this.linkType;
    }
}
