/*
 * Patient context narrowed to one encounter by its identifier. getEncounter resolves that
 * identifier against the encounter list the patient context provides. Equality, hashing and
 * parceling all add the encounter identifier to the inherited patient fields.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/*
   This is the specific context to one encounter of a specific patient.
 */
public class EncounterContext extends PatientContext implements Parcelable {
    String _encounterIdentifier;

    protected EncounterContext(String orgIdentifier, String userIdentifier, String patientIdentifier, String encounterIdentifier) {
        super(orgIdentifier, userIdentifier, patientIdentifier);
        this._encounterIdentifier = encounterIdentifier;
    }

    public IPEEncounter getEncounter() {
        List<IPEEncounter> encounters = getEncounters();
        if (encounters != null) {
            for (IPEEncounter encounter : encounters) {
                // Identifiers are compared with StringUtils.isEqual, and the first match wins; no
                // match or no list gives null.
                if (StringUtils.isEqual(encounter.getIdentifier(), _encounterIdentifier)) {
                    return encounter;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class check: a subclass instance or a plain PatientContext is never equal to an
        // EncounterContext.
        if (obj == null || !obj.getClass().equals(EncounterContext.class)) {
            return false;
        }
        return isSamePatient((PatientContext) obj) && StringUtils.isEqual(((EncounterContext) obj)._encounterIdentifier, _encounterIdentifier);
    }

    @Override
    public int hashCode() {
        // Hashes the encounter identifier together with the three inherited identifiers.
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier, _encounterIdentifier);
    }

    /*package*/ EncounterContext(Parcel in) {
        // The parent's fields are read first and the encounter identifier last, mirroring the
        // order in writeToParcel.
        super(in);
        _encounterIdentifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_encounterIdentifier);
    }

    public static final Creator<EncounterContext> CREATOR = new Creator<EncounterContext>() {
        public EncounterContext createFromParcel(Parcel in) {
            return new EncounterContext(in);
        }

        public EncounterContext[] newArray(int size) {
            return new EncounterContext[size];
        }
    };
}
