/*
 * Gson target for a status response that keeps the request type and response status as raw
 * integers and converts them to enums each time their getters are called.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

public class FastPassStatusResponse {

    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem fastPassFeedItem;

    @SerializedName("AppointmentCSN")
    private String appointmentCsn;

    @SerializedName("StatusDisplayText")
    private String statusDisplayText;

    @SerializedName("ResponseStatus")
    private int responseStatus;

    @SerializedName("RequestType")
    private int requestType;

    public FastPassFeedItem getFastPassFeedItem() {
        return this.fastPassFeedItem;
    }

    public FastPassFeedItem.RequestType getRequestType() {
        return FastPassFeedItem.RequestType.getEnumForValue(this.requestType);
    }

    /**
     * Any integer not matched by a constant, such as 2, comes back as UNKNOWN, as does -1 itself.
     */
    public ResponseStatus getResponseStatus() {
        return ResponseStatus.getEnumForValue(this.responseStatus);
    }

    public String getStatusDisplayText() {
        return this.statusDisplayText;
    }

    public enum ResponseStatus {
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;

        ResponseStatus(int value) {
            this._value = value;
        }

        /**
         * Linear scan over values() in which the first constant whose _value equals the argument
         * wins; UNKNOWN is the fallback when none match.
         */
        public static ResponseStatus getEnumForValue(int value) {
            for (ResponseStatus status : ResponseStatus.values()) {
                if (status._value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
