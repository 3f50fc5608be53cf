/*
 * Gson model for a medication's order-link data, filled by reflection. Its fields start as 0, an
 * empty string, an empty array and BLANK, and keep those values when a key is missing.
 */
package com.brivitra.patientengagement.medications.orderlinks;

import com.google.gson.annotations.SerializedName;

class LinkedOrdersInfo {
    @SerializedName("LinkIndex")
    private int linkIndex;

    @SerializedName("LinkGroupID")
    private String linkGroupId = "";

    @SerializedName("LinkedOrders")
    private String[] linkedOrders = new String[0];

    @SerializedName("OrderLinkType")
    private OrderLinkType linkType = OrderLinkType.BLANK;
}
