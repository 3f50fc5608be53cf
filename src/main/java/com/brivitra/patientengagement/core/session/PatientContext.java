/*
 * Narrows a user context to one patient by adding a patient identifier to the organization and
 * user identifiers it inherits. Each getter resolves organization, user and patient again through
 * ContextProvider, and returns null as soon as the organization or user cannot be found. Equality
 * and the hash code use all three identifiers. Parceling writes the inherited fields before the
 * patient identifier.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/*
   This is the specific context to a specific patient.  If that patient doesn't have a loggedInUser is because they are a proxy.
 */
public class PatientContext extends UserContext implements Parcelable {

    String _patientIdentifier;

    PatientContext() {
    }

    protected PatientContext(String orgIdentifier, String userIdentifier, String patientIdentifier) {
        super(orgIdentifier, userIdentifier);
        this._patientIdentifier = patientIdentifier;
    }

    public IPEPatient getPatient() {
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        if (organization != null && user != null) {
            // The patient is looked up with the identifiers taken from the resolved organization
            // and user objects, not with the stored strings.
            return ContextProvider.get().getPatient(organization.getIdentifier(), user.getIdentifier(), _patientIdentifier);
        } else {
            return null;
        }
    }

    public List<IPEEncounter> getEncounters() {
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        // getPatient repeats the organization and user lookups, so this method resolves each of
        // them twice.
        IPEPatient patient = getPatient();
        if (organization != null && user != null && patient != null) {
            return ContextProvider.get().getEncounters(organization, user, patient);
        } else {
            return null;
        }
    }

    public boolean isPatientProxy() {
        // Counts as a proxy when there is no user, when the user has no patient of its own, or
        // when the user's patient is not the same object instance as the one this context
        // resolves.
        return getUser() == null || getUser().getPatient() == null || getUser().getPatient() != getPatient();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass().equals(PatientContext.class)) {
            // The exact class check keeps a PatientContext from equalling a UserContext that has
            // matching organization and user identifiers.
            return isSamePatient((PatientContext) obj);
        } else {
            return false;
        }
    }

    public boolean isSamePatient(PatientContext patientContext) {
        if (patientContext == null) {
            return false;
        } else {
            return StringUtils.isEqual(patientContext._userIdentifier, this._userIdentifier)
                    && StringUtils.isEqual(patientContext._orgIdentifier, this._orgIdentifier)
                    && StringUtils.isEqual(patientContext._patientIdentifier, this._patientIdentifier);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three identifiers that isSamePatient compares, so equal contexts give
        // equal hash codes.
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier);
    }

    /**
     * Parcelable support for the context
     */
    /*package*/ PatientContext(Parcel in) {
        super(in);
        // Must come after super(in), which reads the organization and user identifiers in the
        // order writeToParcel wrote them.
        _patientIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_patientIdentifier);
    }

    // Required field that makes Parcelables from a Parcel
    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };

}
