/*
 * Adds a user identifier to the organization context and resolves the user and that user's
 * patients through ContextProvider on each call. getPersonList builds the list of people the user
 * can act for. A user with no patient record of their own is placed first, followed by the
 * patients. hasProxySubjects builds on that list, and equality uses the organization and user
 * identifiers.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/*
   This is the specific context to a specific user.
 */
public class UserContext extends OrganizationContext implements Parcelable {

    String _userIdentifier;

    UserContext() {
    }

    protected UserContext(String orgIdentifier, String userIdentifier) {
        super(orgIdentifier);
        this._userIdentifier = userIdentifier;
    }

    public IPEUser getUser() {
        IPEOrganization organization = getOrganization();
        if (organization == null) {
            return null;
        } else {
            // Returns null without querying the provider when the organization cannot be resolved.
            return ContextProvider.get().getUser(organization.getIdentifier(), _userIdentifier);
        }
    }

    public List<IPEPatient> getPatients() {
        // Unlike getUser, this passes the organization and user to the provider even when either
        // is null.
        return ContextProvider.get().getPatients(getOrganization(), getUser());
    }

    public List<IPEPerson> getPersonList() {
        List<IPEPerson> personList = new ArrayList<>();
        // getUser is called twice here, and each call resolves the organization again.
        if (getUser() != null && getUser().getPatient() == null){
            // if its a proxy add the user first
            personList.add(getUser());
        }
        // The patient list is also resolved twice. A null or empty list leaves only the proxy
        // user, if there is one.
        if (getPatients() != null && getPatients().size() > 0) {
            personList.addAll(getPatients());
        }
        return personList;
    }

    public boolean hasProxySubjects() {
        // True only with two or more people. For example, a proxy user plus one patient gives 2,
        // while a user who is their own patient and has one patient in the list gives 1.
        return getPersonList().size() > 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass().equals(UserContext.class)) {
            return isSameUser((UserContext) obj);
        } else {
            return false;
        }
    }

    public boolean isSameUser(UserContext userContext) {
        if (userContext == null) {
            return false;
        } else {
            // Ignores subclass fields, so a PatientContext can be compared with a UserContext by
            // user and organization alone.
            return StringUtils.isEqual(userContext._userIdentifier, this._userIdentifier)
                    && StringUtils.isEqual(userContext._orgIdentifier, this._orgIdentifier);
        }
    }

    /**
     * Parcelable support for the context
     */
    /*package*/ UserContext(Parcel in) {
        super(in);
        // Read after the organization identifier to mirror writeToParcel; PatientContext then
        // reads its own field after this one.
        _userIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_userIdentifier);
    }

    // Required field that makes Parcelables from a Parcel
    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };

}
