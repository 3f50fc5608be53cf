/*
 * A provider from an event's details, filled by Gson and used as the data source for a provider
 * photo. It exposes the name, the photo URL, a trimmed provider ID and whether the photo is on the
 * blob. Its organization info comes from the first entry of its organization list, and the ID is
 * always reported as not encrypted.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Provider implements IProviderImageDataSource {

    @SerializedName("ProviderID")
    private String providerId;

    @SerializedName("orgInfo")
    private ArrayList<Organization> organizations;

    @SerializedName("Name")
    private String name;

    @SerializedName("PhotoURL")
    private String photoUrl;

    @SerializedName("HasPhotoOnBlob")
    private Boolean hasPhotoOnBlob;

    public String getName() {
        return name;
    }

    @Override
    public Organization getOrganization() {
        // Only the first entry is used. A null or empty list, or a null first entry, gives a new
        // Organization with empty, zero and false defaults, created fresh on each call.
        if (organizations != null && organizations.size() > 0 && organizations.get(0) != null) {
            return organizations.get(0);
        }
        return new Organization();
    }

    @Override
    public String getImageURL() {
        return photoUrl;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public String getProviderID() {
        // Trimmed so IDs differing only in surrounding whitespace compare equal; a missing ID
        // stays null.
        return providerId == null ? null : providerId.trim();
    }

    @Override
    public boolean hasImageOnBlob() {
        // A record without "HasPhotoOnBlob" has no photo on the blob.
        return hasPhotoOnBlob != null && hasPhotoOnBlob;
    }

    /**
     * Organization info read from the "orgInfo" entries; the refresh date is always null and the
     * link type always 0.
     */
    private static class Organization implements IOrganizationInfo {
        @SerializedName("OrganizationID")
        private String organizationId = "";

        @SerializedName("LinkStatus")
        private int linkStatus = 0;

        @SerializedName("IsExternal")
        private Boolean external = false;

        @SerializedName("LogoUrl")
        private String logoUrl = "";

        @SerializedName("OrganizationName")
        private String organizationName = "";

        @Override
        public Date getLastRefreshDate() {
            return null;
        }

        @Override
        public int getLinkStatus() {
            return linkStatus;
        }

        @Override
        public String getLogoUrl() {
            return logoUrl;
        }

        @Override
        public String getOrganizationID() {
            return organizationId;
        }

        @Override
        public int getOrganizationLinkType() {
            return 0;
        }

        @Override
        public String getOrganizationName() {
            return organizationName;
        }

        @Override
        public boolean isExternal() {
            return external;
        }
    }
}
