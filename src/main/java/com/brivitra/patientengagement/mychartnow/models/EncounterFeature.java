/*
 * Holds one feature entry of an encounter as Gson reads it from JSON, and carries it between
 * Android components as a Parcelable. Display values are worked out on demand: the name falls back
 * to the activity's default, icons fall back to a missing-icon drawable when no activity is set,
 * and the badge count prefers the value stored on the feature over one counted from the
 * encounter's alerts. The parcel constructor and writeToParcel must handle the fields in the same
 * order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EncounterFeature implements Parcelable, ICacheableImageDataSource, IImageDataSource {
    @SerializedName("Name")
    private String name;

    @SerializedName("Type")
    private FeatureType type;

    @SerializedName("Activity")
    private MyChartNowFeature activity;

    @SerializedName("ImageURL")
    private String imageUrl;

    @SerializedName("LaunchURI")
    private String launchUri;

    @SerializedName("BadgeCount")
    private Integer badgeCount;

    /**
     * Excluded from Gson and never written to the parcel; when non-null, both icon getters return
     * it before looking up any resource.
     */
    private transient BitmapDrawable cachedDrawable;

    EncounterFeature() {
    }

    private int getClassicIconId() {
        if (activity != null) {
            return activity.getClassicIcon();
        }
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * True only when launchUri parses to a URI whose webid or androidid query parameter holds
     * non-whitespace text; for example a query of webid=5 passes, while an empty androidid= alone
     * does not.
     */
    private boolean hasLaunchTarget() {
        if (!StringUtils.isNullOrWhiteSpace(launchUri)) {
            Uri uri = Uri.parse(launchUri);
            String webId = uri.getQueryParameter("webid");
            String androidId = uri.getQueryParameter("androidid");
            return !StringUtils.isNullOrWhiteSpace(webId) ||
                    !StringUtils.isNullOrWhiteSpace(androidId);
        }
        return false;
    }

    public boolean isLaunchable() {
        // Only custom features backed by the Custom activity need an explicit launch target; every
        // other combination, including a null type or activity, counts as launchable.
        if (type == FeatureType.CUSTOM && activity == MyChartNowFeature.Custom) {
            return hasLaunchTarget();
        }
        return true;
    }

    /**
     * A stored badgeCount always wins, even when it is 0; otherwise the count is computed from the
     * encounter's alerts for the context's patient, limited to the alert types the activity lists,
     * and 0 is returned when activity, context or encounter is missing.
     */
    public int getBadgeCount(EncounterContext encounterContext) {
        if (badgeCount != null) {
            return badgeCount;
        }

        if (activity != null && encounterContext != null && encounterContext.getEncounter() != null) {
            List<IPEEncounterAlert> alerts = encounterContext.getEncounter().getAlerts(encounterContext.getPatient());
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(alerts, activity.getEncounterSpecificAlertTypes());
        }
        return 0;
    }

    public boolean hasBadgeCount() {
        return badgeCount != null;
    }

    /**
     * Once set, hasBadgeCount becomes true and getBadgeCount stops consulting encounter alerts.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    /**
     * Unlike getIconDrawable, which uses the classic icon, this resolves the activity's regular
     * icon; with no cached drawable and no context it returns null.
     */
    public Drawable getActivityIconDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        if (context != null) {
            return context.getDrawable(getActivityIcon());
        }
        return null;
    }

    public String getDisplayName(Context context, PatientContext patientContext) {
        // Falls back to the activity's default name only when a context and an activity are given;
        // activity may be null for features not read through NowEncounter's list adapter.
        if (context != null && activity != null && StringUtils.isNullOrWhiteSpace(name)) {
            return activity.getDefaultName(context, patientContext);
        }
        return name;
    }

    public int getActivityIcon() {
        return activity != null ? activity.getIcon() : R.drawable.wp_now_icon_missing;
    }

    public Drawable getIconDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        if (context != null) {
            return context.getDrawable(getClassicIconId());
        }
        return null;
    }

    public MyChartNowFeature getActivity() {
        return activity;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; enums come back from their
     * ordinal, with -1 standing for null, so reordering the enum constants changes how a parcel
     * decodes.
     */
    private EncounterFeature(Parcel in) {
        this.name = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : FeatureType.values()[tmpType];
        int tmpActivity = in.readInt();
        this.activity = tmpActivity == -1 ? null : MyChartNowFeature.values()[tmpActivity];
        this.imageUrl = in.readString();
        this.launchUri = in.readString();
        this.badgeCount = (Integer) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.activity == null ? -1 : this.activity.ordinal());
        dest.writeString(this.imageUrl);
        dest.writeString(this.launchUri);
        // Written as a Serializable so a null count survives the round trip and hasBadgeCount
        // stays accurate.
        dest.writeSerializable(this.badgeCount);
    }

    public static final Creator<EncounterFeature> CREATOR = new Creator<EncounterFeature>() {
        @Override
        public EncounterFeature createFromParcel(Parcel source) {
            return new EncounterFeature(source);
        }

        @Override
        public EncounterFeature[] newArray(int size) {
            return new EncounterFeature[size];
        }
    };

    /**
     * Gson maps the JSON Type values "2" and "3" to these constants; any other value leaves type
     * null.
     */
    public enum FeatureType {
        @SerializedName("2")
        EPIC_RELEASED,
        @SerializedName("3")
        CUSTOM
    }
}
