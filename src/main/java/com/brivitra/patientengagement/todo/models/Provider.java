/*
 * Describes a care provider, built either by Gson from a provider response or by the
 * three-argument constructor around a single primary organization. Display helpers walk the
 * provider's roles, specialties and departments in a fixed order and return the first non-blank
 * name, falling back to an empty string. Parceling carries the four flags, the name and the four
 * lists, which the parcel constructor reads back in the order that writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Provider implements Parcelable {

    @SerializedName("ObjectID")
    private String objectId;
    @SerializedName("HasPhotoOnBlob")
    private boolean photoOnBlob;
    @SerializedName("PcpType")
    private String pcpType;
    @SerializedName("IsPCP")
    private boolean pcp;
    @SerializedName("PhotoURL")
    private String photoUrl;
    @SerializedName("OOCEndDate")
    private String oocEndDate;
    @SerializedName("CanDirectSchedule")
    private boolean canDirectSchedule;
    @SerializedName("CanRequestAppointment")
    private boolean canRequestAppointment;
    @SerializedName("CanMessage")
    private boolean canMessage;
    @SerializedName("Name")
    private String name;
    private String blobId;
    /**
     * Index 0 is the primary organization, as read by getPrimaryOrgInfo and isOrgFlagged; the
     * field is final, so the parcel constructor fills it in place.
     */
    @SerializedName("orgInfo")
    private final List<Organization> orgInfoList = new ArrayList<Organization>();
    @SerializedName("ProviderRoles")
    private List<ProviderRole> providerRoles = new ArrayList<>();
    @SerializedName("Specialties")
    private ArrayList<Specialty> specialties = new ArrayList<>(1);
    @SerializedName("Departments")
    private List<SpecialtyTimeZone> departments = new ArrayList<>();
    private boolean orgInfoFlag;

    public Provider(Parcel source) {
        // The four booleans travel as one array, and their order (direct schedule, request
        // appointment, message, org flag) must match writeToParcel.
        boolean[] flags = new boolean[4];
        source.readBooleanArray(flags);
        this.canDirectSchedule = flags[0];
        this.canRequestAppointment = flags[1];
        this.canMessage = flags[2];
        this.orgInfoFlag = flags[3];
        this.name = source.readString();
        // readList appends to the lists that the field initializers already created, so the list
        // order here must match the write order.
        source.readList(providerRoles, ProviderRole.class.getClassLoader());
        source.readList(orgInfoList, Organization.class.getClassLoader());
        source.readList(specialties, Category.class.getClassLoader());
        source.readList(departments, SpecialtyTimeZone.class.getClassLoader());
    }

    /**
     * @param id                Provider ID.
     * @param primaryOrgInfo    Organization added as the provider's primary organization.
     * @param isOrgInfoExternal Organization flag stored with the provider.
     */
    public Provider(String id, PEOrganizationInfo primaryOrgInfo, boolean isOrgInfoExternal) {
        // Text fields start as empty strings, so getName, getPcpType, getPhotoUrl and
        // getOocEndDate return "" rather than null for a provider built this way.
        this.objectId = id;
        this.pcpType = "";
        this.name = "";
        this.photoUrl = "";
        this.oocEndDate = "";
        this.orgInfoFlag = isOrgInfoExternal;
        // The given organization becomes the first list entry, which makes it the primary
        // organization.
        this.orgInfoList.add(new Organization(primaryOrgInfo));
    }

    private List<SpecialtyTimeZone> getDepartments() { return this.departments; }

    private List<ProviderRole> getProviderRoles() {
        return providerRoles;
    }

    private ArrayList<Specialty> getSpecialties() { return this.specialties; }

    /**
     * Gets text that is appropriate to display for a list item representing this provider.
     */
    public CharSequence getDisplayText(Context context) {
        final List<ProviderRole> providerRoleList = getProviderRoles();

        if (providerRoleList != null && providerRoleList.size() > 0) {
            // Roles are tried in list order, and the first role that yields any text ends the
            // search. Example: a role with no role info and PCP code "1" returns the PCP label
            // string, even if a later role has a role name.
            for (ProviderRole role : providerRoleList) {
                // We want to use role info. If that's not available, use PCP info, unless that
                // also isn't available, in which case go the next ProviderRole, else default to "".
                if (role.getRoleInfo() != null && !StringUtils.isNullOrWhiteSpace(role.getRoleInfo().getName())) {
                    return role.getRoleInfo().getName();
                } else if (role.getPcpInfo() != null) {
                    // If the code is "1", then this is the PCP
                    if ("1".equals(role.getPcpInfo().getCode())) {
                        return context.getString(R.string.wp_todo_change_provider_pcp);
                    }
                    // Reached only when the PCP code is not "1"; a blank PCP name moves on to the
                    // next role.
                    if (!StringUtils.isNullOrWhiteSpace(role.getPcpInfo().getName())) {
                        return role.getPcpInfo().getName();
                    }
                }
            }
        }

        return "";
    }

    // Getters

    public boolean isCanMessage() {
        return canMessage;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getBlobId() {
        return blobId;
    }

    public String getName() {
        return name;
    }

    public String getOocEndDate() {
        return oocEndDate;
    }

    public List<Organization> getOrgInfoList() {
        return orgInfoList;
    }

    public Organization getPrimaryOrgInfo() {
        // Returns null when the list is empty, which callers such as isOrgFlagged must check.
        if (getOrgInfoList().size() > 0) {
            return getOrgInfoList().get(0);
        }
        return null;
    }

    public String getPcpType() {
        return pcpType;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public CharSequence getSpecialtyText() {
        final List<ProviderRole> providerRoleList = getProviderRoles();

        // Three sources are tried in turn: each role's specialty, then the Specialties list, then
        // each department's specialty. The first non-blank name wins, so a role specialty hides
        // any listed specialty.
        if (providerRoleList != null && providerRoleList.size() > 0) {
            for (ProviderRole role : providerRoleList) {
                Specialty specialty = role.getSpecialty();
                if ((specialty != null) && (!StringUtils.isNullOrWhiteSpace(specialty.getName()))) {
                    return specialty.getName();
                }
            }
        }

        List<Specialty> specialtyList = getSpecialties();
        if (specialtyList != null && specialtyList.size() > 0) {
            for (Specialty s : specialtyList) {
                if ((s != null) && (!StringUtils.isNullOrWhiteSpace(s.getName()))) {
                    return s.getName();
                }
            }
        }

        List<SpecialtyTimeZone> departments = getDepartments();
        if (departments != null && departments.size() > 0) {
            // Departments are the last fallback before the empty string.
            for (SpecialtyTimeZone specialtyTimeZone : departments) {
                Specialty specialty = specialtyTimeZone.getSpecialty();
                if ((specialty != null) && (!StringUtils.isNullOrWhiteSpace(specialty.getName()))) {
                    return specialty.getName();
                }
            }
        }

        return "";
    }

    public boolean isPhotoOnBlob() {
        return photoOnBlob;
    }

    public boolean isOrgFlagged() {
        // Reads the external flag from the primary organization, not from orgInfoFlag; a provider
        // with no organizations counts as not flagged.
        if (getPrimaryOrgInfo() != null) {
            return getPrimaryOrgInfo().isExternal();
        }
        return false;
    }

    public boolean isPcp() {
        return pcp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order must match the four reads in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{canDirectSchedule, canRequestAppointment, canMessage, orgInfoFlag});
        dest.writeString(name);
        // The lists are written in the same order the parcel constructor reads them: roles,
        // organizations, specialties, departments.
        dest.writeList(providerRoles);
        dest.writeList(orgInfoList);
        dest.writeList(specialties);
        dest.writeList(departments);
    }

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel source) {
            return new Provider(source);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
