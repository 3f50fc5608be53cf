/*
 * Identifies an organization by one identifier string and resolves it through the ContextProvider
 * singleton on each call, so results reflect what that provider holds at the time. The identifier
 * is the only state, and it is the one value written to and read back from a Parcel.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;

public class OrganizationContext implements Parcelable {

    String _orgIdentifier;

    OrganizationContext() {}

    protected OrganizationContext(String orgIdentifier) {
        this._orgIdentifier = orgIdentifier;
    }

    public List<IPEUser> getUsers() {
        // Passes whatever getOrganization returns to the provider, including null, without
        // checking it.
        return ContextProvider.get().getUsers(getOrganization());
    }

    public IPEOrganization getOrganization() {
        return ContextProvider.get().getOrganization(this._orgIdentifier);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass().equals(OrganizationContext.class)) {
            // Equality requires the exact OrganizationContext class, so a UserContext or
            // PatientContext never equals a plain organization context, even with the same
            // identifier.
            return StringUtils.isEqual(((OrganizationContext)obj)._orgIdentifier, this._orgIdentifier);
        } else {
            return false;
        }
    }

    /**
     * Parcelable support for the context
     */
    /*package*/ OrganizationContext(Parcel in) {
        // Reads the single string that writeToParcel writes; subclasses read their own fields
        // after this one, so the two orders must stay matched.
        _orgIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_orgIdentifier);
    }

    // Required field that makes Parcelables from a Parcel
    public static final Creator<OrganizationContext> CREATOR = new Creator<OrganizationContext>() {
        public OrganizationContext createFromParcel(Parcel in) {
            return new OrganizationContext(in);
        }

        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
}
