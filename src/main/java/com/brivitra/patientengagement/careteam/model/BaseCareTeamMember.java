/*
 * Holds the fields shared by care team members, filled by Gson from the JSON keys above or rebuilt
 * from a Parcel, and exposes them through the image data source interface. Getters turn missing
 * values into empty strings or an empty organization, so callers need no null checks.
 * writeToParcel and the Parcel constructor must keep the same field order, and subclasses append
 * their own fields after these.
 */
package com.brivitra.patientengagement.careteam.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * Base class for a member of a patient's care team.
 */
public abstract class BaseCareTeamMember implements IProviderImageDataSource, Parcelable {

    @SerializedName("HasPhotoOnBlob")
    private final boolean hasPhotoOnBlob;

    @SerializedName("PhotoURL")
    private final String photoUrl;

    @SerializedName("orgInfo")
    private CareTeamOrganization[] organizations;

    @SerializedName("Name")
    private String name;

    @SerializedName("ObjectID")
    private String providerId;

    /**
     * The final fields get fixed defaults here; the other fields stay null until set.
     */
    BaseCareTeamMember() {
        this.hasPhotoOnBlob = false;
        this.photoUrl = null;
    }

    /**
     * Copies references, so the copy and the source share one organizations array.
     */
    BaseCareTeamMember(BaseCareTeamMember copySource) {
        organizations = copySource.organizations;
        providerId = copySource.providerId;
        name = copySource.name;
        hasPhotoOnBlob = copySource.hasPhotoOnBlob;
        photoUrl = copySource.photoUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes: organizations, id, name, photo flag, photo
     * URL.
     */
    BaseCareTeamMember(Parcel in) {
        organizations = in.createTypedArray(CareTeamOrganization.CREATOR);
        providerId = in.readString();
        name = in.readString();
        hasPhotoOnBlob = in.readByte() != 0;
        photoUrl = in.readString();
    }

    public String getName() {
        return this.name != null ? this.name : "";
    }

    @Override
    public CareTeamOrganization getOrganization() {
        // Only the first organization counts; a null or empty array, or a null first entry, yields
        // a new empty organization on each call, so changes made to it are not kept.
        if (organizations != null && organizations.length > 0 && organizations[0] != null) {
            return organizations[0];
        }
        else {
            return new CareTeamOrganization();
        }
    }

    public void setProviderID(String providerID) {
        this.providerId = providerID;
    }

    public void setOrganizations(CareTeamOrganization[] organizations) {
        this.organizations = organizations;
    }

    public CareTeamOrganization[] getOrganizations() {
        return this.organizations;
    }

    @Override
    public String getProviderID() {
        // Trimmed on read, so an id stored as " 42 " comes back as "42"; the setter stores it as
        // given.
        return this.providerId != null ? this.providerId.trim() : "";
    }

    @Override
    public boolean hasImageOnBlob() {
        return hasPhotoOnBlob;
    }

    @Override
    public String getImageURL() {
        return this.photoUrl != null ? this.photoUrl : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(organizations, flags);
        dest.writeString(providerId);
        dest.writeString(name);
        dest.writeByte((byte) (hasPhotoOnBlob ? 1 : 0));
        dest.writeString(photoUrl);
    }
}
