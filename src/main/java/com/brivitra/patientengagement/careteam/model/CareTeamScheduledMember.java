/*
 * Adds feature, presence and RTLS flags to a care team member and supplies the sort options the
 * care team list offers for it. getSections builds four sections, each pairing a menu item id and
 * a localized title with a comparator. Every comparator puts featured members first through
 * compareFeatured, then applies its own order and ends with a name tiebreak. Parcel reads and
 * writes follow the parent's fields with featured, priority, there-now and RTLS, in that order.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Represents a member of a patient's care team.
 */

public class CareTeamScheduledMember extends CareTeamMember implements CareTeamListItem {

    @SerializedName("IsFeatured")
    private final boolean featured;

    /**
     * Among featured members, lower values sort earlier.
     */
    @SerializedName("FeaturePriority")
    private final int featurePriority;

    @SerializedName("IsThereNow")
    private final boolean thereNow;

    @SerializedName("WasAddedViaRTLS")
    private final boolean addedViaRtls;

    /**
     * Constructs a CareTeamScheduledMember object from a Parcel.
     * @param in The parcel object to construct from
     */
    CareTeamScheduledMember(Parcel in) {
        // The parent reads its fields first; the four reads below must follow the order
        // writeToParcel writes them in.
        super(in);
        featured = in.readByte() != 0;
        featurePriority = in.readInt();
        thereNow = in.readByte() != 0;
        addedViaRtls = in.readByte() != 0;
    }

    /**
     * Compares providers by their featured status and priority, if they are featured.
     */
    private int compareFeatured(CareTeamScheduledMember otherProvider) {
        // Both featured: the smaller priority sorts first, e.g. priorities 2 and 5 give 2 - 5 =
        // -3. Only one featured: it comes first. Neither: 0, leaving the order to the calling
        // comparator.
        if (this.featured && otherProvider.featured) {
            return this.featurePriority - otherProvider.featurePriority;
        }
        else if (this.featured) {
            return -1;
        }
        else if (otherProvider.featured) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Gets the sort sections for this provider type: recency, name, role and most recently visited.
     * @param context context used to load the section titles
     * @return The sections for a provider
     */
    @Override
    public ArrayList<CareTeamList.CareTeamSection> getSections(Context context){
        ArrayList<CareTeamList.CareTeamSection> sections = new ArrayList<>();
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item, context.getResources().getString(R.string.wp_care_team_sorting_recency_option), new Comparator<CareTeamListItem>() {
            @Override
            public int compare(CareTeamListItem o1, CareTeamListItem o2) {
                // Items of any other CareTeamListItem type compare as equal, leaving their
                // relative order to the sort itself.
                if (!(o1 instanceof CareTeamScheduledMember) || !(o2 instanceof CareTeamScheduledMember)) {
                    return 0;
                }
                CareTeamScheduledMember provider1 = (CareTeamScheduledMember)o1;
                CareTeamScheduledMember provider2 = (CareTeamScheduledMember)o2;
                int featuredCompare = provider1.compareFeatured(provider2);
                if (featuredCompare != 0) {
                    return featuredCompare;
                }

                // After featured status, members for whom isCurrent() holds come before those for
                // whom it does not.
                if (provider1.isCurrent() && !provider2.isCurrent()) {
                    return -1;
                }
                else if (!provider1.isCurrent() && provider2.isCurrent()) {
                    return 1;
                }
                else {
                    // A null start instant becomes the earliest possible date, so members without
                    // one sort after those with one.
                    Date startInstant1 = provider1.getStartInstant() != null ? provider1.getStartInstant() : new Date(Long.MIN_VALUE);
                    Date startInstant2 = provider2.getStartInstant() != null ? provider2.getStartInstant() : new Date(Long.MIN_VALUE);
                    // Arguments are reversed for descending order: a start instant of 10:00 sorts
                    // before one of 09:00.
                    int startInstantCompare = startInstant2.compareTo(startInstant1);
                    if (startInstantCompare != 0) {
                        return startInstantCompare;
                    }
                    else {
                        // Same start instant on both: ascending by name, using getName's empty
                        // string for a null name, which sorts first.
                        return provider1.getName().compareTo(provider2.getName());
                    }
                }
            }
        }));
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item, context.getResources().getString(R.string.wp_care_team_sorting_name_option), new Comparator<CareTeamListItem>() {
            @Override
            public int compare(CareTeamListItem o1, CareTeamListItem o2) {
                if (!(o1 instanceof CareTeamScheduledMember) || !(o2 instanceof CareTeamScheduledMember)) {
                    return 0;
                }
                CareTeamScheduledMember provider1 = (CareTeamScheduledMember)o1;
                CareTeamScheduledMember provider2 = (CareTeamScheduledMember)o2;
                int featuredCompare = provider1.compareFeatured(provider2);
                if (featuredCompare != 0) {
                    return featuredCompare;
                }

                // Featured first, then plain String comparison of names, which is case sensitive,
                // so "Zoe" sorts before "adam".
                return provider1.getName().compareTo(provider2.getName());
            }
        }));
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item, context.getResources().getString(R.string.wp_care_team_sorting_role_option), new Comparator<CareTeamListItem>() {
            @Override
            public int compare(CareTeamListItem o1, CareTeamListItem o2) {
                if (!(o1 instanceof CareTeamScheduledMember) || !(o2 instanceof CareTeamScheduledMember)) {
                    return 0;
                }
                CareTeamScheduledMember provider1 = (CareTeamScheduledMember)o1;
                CareTeamScheduledMember provider2 = (CareTeamScheduledMember)o2;
                int featuredCompare = provider1.compareFeatured(provider2);
                if (featuredCompare != 0) {
                    return featuredCompare;
                }

                // Roles text is computed through the context captured from getSections on every
                // comparison; equal roles fall back to the name.
                int roleCompare = provider1.getRolesText(context).compareTo(provider2.getRolesText(context));
                if (roleCompare != 0) {
                    return roleCompare;
                }

                return provider1.getName().compareTo(provider2.getName());
            }
        }));
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item, context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option), new Comparator<CareTeamListItem>() {
            @Override
            public int compare(CareTeamListItem o1, CareTeamListItem o2) {
                if (!(o1 instanceof CareTeamScheduledMember) || !(o2 instanceof CareTeamScheduledMember)) {
                    return 0;
                }
                CareTeamScheduledMember provider1 = (CareTeamScheduledMember)o1;
                CareTeamScheduledMember provider2 = (CareTeamScheduledMember)o2;
                int featuredCompare = provider1.compareFeatured(provider2);
                if (featuredCompare != 0) {
                    return featuredCompare;
                }

                // Same null handling and descending order as the recency sort, applied to the
                // last-in-room date, so within one featured tier a member with no date sorts after
                // members with one.
                Date lastInRoom1 = provider1.getLastInRoom() != null ? provider1.getLastInRoom() : new Date(Long.MIN_VALUE);
                Date lastInRoom2 = provider2.getLastInRoom() != null ? provider2.getLastInRoom() : new Date(Long.MIN_VALUE);
                int lastInRoomCompare = lastInRoom2.compareTo(lastInRoom1);
                if (lastInRoomCompare != 0) {
                    return lastInRoomCompare;
                }
                else {
                    return provider1.getName().compareTo(provider2.getName());
                }
            }
        }));
        // A new list on each call, ordered recency, name, role, most recently visited.
        return sections;
    }

    /**
     * Returns true if the provider should be featured in the care team list.
     */
    public boolean isFeatured() {
        return featured;
    }

    /**
     * @return true if the provider is there now, false otherwise.
     */
    boolean isThereNow() {
        return thereNow;
    }

    /**
     * Reports the WasAddedViaRTLS flag as read from JSON or from a Parcel.
     */
    boolean wasAddedViaRtls() {
        return addedViaRtls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the parent's fields so the Parcel constructor's reads line up; adding or
        // reordering a field here needs the same change there.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeInt(featurePriority);
        dest.writeByte((byte)(thereNow ? 1 : 0));
        dest.writeByte((byte)(addedViaRtls ? 1 : 0));
    }

    /**
     * Android unparcels through this field; it always builds this type, so subclasses such as
     * LegacyProvider declare their own.
     */
    public static final Parcelable.Creator<CareTeamScheduledMember> CREATOR = new Parcelable.Creator<CareTeamScheduledMember>() {
        @Override
        public CareTeamScheduledMember createFromParcel(Parcel in) {
            return new CareTeamScheduledMember(in);
        }

        @Override
        public CareTeamScheduledMember[] newArray(int size) {
            return new CareTeamScheduledMember[size];
        }
    };
}
