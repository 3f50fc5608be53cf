/*
 * A feed card that carries an appointment offer. FeedItem's reader picks this class when ItemType
 * is "FastPass". It adds the offered and existing appointment CSNs and the offer's status to the
 * plain card's fields. RequestType holds the numbers the server uses for accepting and declining,
 * and IFeedCellPostResponseListener hears how a sent answer went. The hidden flag exists only on
 * the device.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * An offer of an earlier appointment, answered from its card: the primary action accepts it, the
 * secondary declines it.
 */
public class FastPassFeedItem extends FeedItem {
    public enum OfferStatus {
        /**
         * Status values arrive as "1" or "2"; any other value leaves offerStatus null.
         */
        @SerializedName("1")
        ACTIVE,
        @SerializedName("2")
        EXPIRED
    }

    public enum RequestType {
        ACCEPT(1),
        DECLINE(2);

        private final int value;

        RequestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return The request type for the server's value, or null for any other value.
         */
        public static RequestType getEnumForValue(int value) {
            for (RequestType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Told how the answer to an offer went.
     */
    public interface IFeedCellPostResponseListener {
        void handlePostFailure(AbstractFeedItem item);

        void handlePostResponse(Object responseObject, AbstractFeedItem item);
    }

    @SerializedName("AppointmentCSN")
    private String appointmentCsn;

    @SerializedName("ExistingAppointmentCSN")
    private String existingAppointmentCsn;

    @SerializedName("OfferStatus")
    private OfferStatus offerStatus;

    /**
     * Transient, so Gson neither reads nor writes it; it starts false on every parsed card.
     */
    private transient boolean hidden;

    public FastPassFeedItem() {
    }

    public String getAppointmentCsn() {
        return appointmentCsn;
    }

    public String getExistingAppointmentCsn() {
        return existingAppointmentCsn;
    }

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fastpass;
    }
}
