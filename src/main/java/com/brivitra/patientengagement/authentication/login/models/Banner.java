/*
 * Holds one banner message read by Gson, with a type code, a feature, and short and long text. The
 * type is stored as the raw int and turned into a BannerType on each read.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.dto.BannerFeature;
import com.google.gson.annotations.SerializedName;

public class Banner {
    public enum BannerType {
        UNKNOWN(0),
        ALERT(1),
        INFO(2),
        TRAFFIC(3),
        WARNING(4),
        WEATHER(5),
        CUSTOM(6);

        private int _value;

        BannerType(int value) {
            _value = value;

        }

        /**
         * Linear scan over the constants. Any unmatched code, for example 9, falls back to
         * UNKNOWN. A missing BannerType field leaves 0, which is UNKNOWN as well.
         */
        public static BannerType fromInt(int value) {
            for (BannerType type : BannerType.values()) {
                if (type._value == value) {
                    return type;
                }
            }

            return UNKNOWN;
        }
    }

    @SerializedName("BannerType")
    private int bannerType;
    @SerializedName("Feature")
    private BannerFeature feature;
    @SerializedName("ShortText")
    private String shortText;
    @SerializedName("LongText")
    private String longText;

    public BannerType getBannerType() {
        // Converted on every call and never cached, so the result always reflects the stored int.
        return BannerType.fromInt(bannerType);
    }

    public BannerFeature getFeature() {
        return feature;
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }
}
