/*
 * Kinds of link between grouped orders, read by Gson from the JSON strings "0", "1", "2" and "4".
 */
package com.brivitra.patientengagement.medications.orderlinks;

import com.google.gson.annotations.SerializedName;

public enum OrderLinkType {
    @SerializedName("0") BLANK,
    @SerializedName("1") FOLLOWED_BY,
    @SerializedName("2") OR,
    @SerializedName("4") AND
}
