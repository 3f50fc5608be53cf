/*
 * Holds one organization's ID, name, logo URL, link status, external flag, link type and refresh
 * date. It can be filled by Gson from JSON, parsed from a caret-delimited community link string,
 * copied from any IOrganizationInfo, or built from explicit values; all these paths end in the
 * seven-argument constructor except the string parser. It also travels in a Parcel, where a null
 * refresh date is written as -1, and it serves its logo URL as the image to cache.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * An implementation of the {@link IOrganizationInfo} interface.
 */
public class PEOrganizationInfo implements Parcelable, Serializable, IOrganizationInfo, ICacheableImageDataSource {
    /**
     * split takes a regular expression, so the caret is escaped to match a literal "^".
     */
    private static final String COMMUNITY_LINK_STATUS_FIELD_DELIMITER = "\\^";

    /**
     * Maps int link type codes to names; getEnum returns Undefined for any unknown code, e.g. 7.
     */
    public enum OrganizationLinkType {
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);

        private int mValue;

        private OrganizationLinkType(int value){
            mValue = value;
        }

        public int getValue(){
            return mValue;
        }

        public static OrganizationLinkType getEnum(int value) {
            for (OrganizationLinkType type: OrganizationLinkType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Undefined;
        }
    }

    @SerializedName("OrganizationID")
    private String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("LogoUrl")
    private String _logoUrl;

    @SerializedName("LinkStatus")
    private int _linkStatus;

    @SerializedName("IsExternal")
    private boolean _isExternal;

    @SerializedName("OrganizationLinkType")
    private int _organizationLinkType;

    @SerializedName("RefreshDate")
    private Date _refreshDate;

    /**
     * Defaults: empty ID, name and logo URL, link status 0, not external, link type 0 and no
     * refresh date.
     */
    public PEOrganizationInfo() {
        this("", "", "", 0, false);
    }

    public PEOrganizationInfo(String communityLinkStatusString) {
        // A null string leaves every field at its Java default: null strings, 0, false and a null
        // date.
        if (communityLinkStatusString == null) {
            return;
        }

        // Limit -1 keeps trailing empty fields, so "id^name^1^" yields four fields with an empty
        // logo URL. The fields are ID, name, link status and logo URL; any count other than four
        // leaves all fields at their defaults, and a non-numeric third field throws
        // NumberFormatException.
        String[] communityLinkStatusFields = communityLinkStatusString.split(COMMUNITY_LINK_STATUS_FIELD_DELIMITER, -1);
        if(communityLinkStatusFields.length == 4) {
            _organizationId = communityLinkStatusFields[0];
            _organizationName = communityLinkStatusFields[1];
            _linkStatus = Integer.parseInt(communityLinkStatusFields[2]);
            _logoUrl = communityLinkStatusFields[3];
            // Only this path sets the external flag here, regardless of the parsed values.
            _isExternal = true; //community links are always external
        }
    }

    public PEOrganizationInfo(IOrganizationInfo organizationInfo) {
        // Copies all seven values through the full constructor, including link type and refresh
        // date.
        this(
            organizationInfo.getOrganizationID(),
            organizationInfo.getOrganizationName(),
            organizationInfo.getLogoUrl(),
            organizationInfo.getLinkStatus(),
            organizationInfo.isExternal(),
            organizationInfo.getOrganizationLinkType(),
            organizationInfo.getLastRefreshDate()
        );
    }

    public PEOrganizationInfo(
            String organizationId,
            String organizationName,
            String logoUrl,
            int linkStatus,
            boolean isExternal
    ) {
        // Link type 0, which getEnum maps to Undefined, and no refresh date.
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, 0, null);
    }

    public PEOrganizationInfo(
            String organizationId,
            String organizationName,
            String logoUrl,
            int linkStatus,
            boolean isExternal,
            int organizationLinkType,
            Date refreshDate
    ) {
        _organizationId = organizationId;
        _organizationName = organizationName;
        _logoUrl = logoUrl;
        _linkStatus = linkStatus;
        _isExternal = isExternal;
        _organizationLinkType = organizationLinkType;
        _refreshDate = refreshDate;
    }

    /**
     * Returns the image url for this PEOrganizationInfo
     *
     * @return Image url for this organization
     */
    @Override
    public String getImageURL() {
        // Returns the same logo URL as getLogoUrl, so the image source for caching is the logo.
        return _logoUrl;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return _linkStatus;
    }

    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    @Override
    public int getOrganizationLinkType(){return _organizationLinkType;}

    @Override
    public Date getLastRefreshDate(){return _refreshDate;}

    /**
     * Reads in exactly the order writeToParcel writes, since Parcel data carries no field names.
     */
    private PEOrganizationInfo(Parcel in) {
        _organizationId = in.readString();
        _organizationName = in.readString();
        _logoUrl = in.readString();
        _linkStatus = in.readInt();
        // The boolean travels as an int; only 1 reads back as true.
        _isExternal = in.readInt() == 1 ? true : false;
        _organizationLinkType = in.readInt();

        long date = in.readLong();
        // -1 marks a missing date, as written by writeToParcel, and becomes null again.
        if(date != -1){
            _refreshDate = new Date(date);
        }
        else{
            _refreshDate = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationId);
        dest.writeString(_organizationName);
        dest.writeString(_logoUrl);
        dest.writeInt(_linkStatus);
        dest.writeInt((_isExternal ? 1 : 0));
        dest.writeInt(_organizationLinkType);
        // A null refresh date is written as -1 so the reader can restore null.
        dest.writeLong(_refreshDate == null ? -1 : _refreshDate.getTime());
    }

    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };
}
