/*
 * Holds a tutorial: its id and its ordered list of steps, both filled by Gson, plus a patient
 * context set by the caller. The Parcelable form writes the step list alone, so a copy recreated
 * from a parcel has a null id and a null patient context. Steps are read back through
 * PETutorialStepUIModel.CREATOR, in the order they were written.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PETutorialUIModel implements Parcelable {
    @SerializedName("tutorialId")
    private String _tutorialId;
    @SerializedName("tutorialSteps")
    private List<PETutorialStepUIModel> _tutorialSteps;

    /**
     * Set through setPatientContext and returned unchanged by the getter. It is not written by
     * writeToParcel.
     */
    private PatientContext _patientContext;

    PETutorialUIModel(List<PETutorialStepUIModel> tutorialSteps){
        this._tutorialSteps = tutorialSteps;
    }

    private PETutorialUIModel(Parcel in) {
        // createTypedArrayList must match the writeTypedList call below. Both use the step's own
        // CREATOR and per-item format.
        this._tutorialSteps = in.createTypedArrayList(PETutorialStepUIModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(_tutorialSteps);
    }

    List<PETutorialStepUIModel> getTutorialSteps(){
        return _tutorialSteps;
    }

    public String getId(){ return _tutorialId; }

    public void setPatientContext(PatientContext patientContext) {
        this._patientContext = patientContext;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public static final Creator<PETutorialUIModel> CREATOR = new Creator<PETutorialUIModel>() {
        @Override
        public PETutorialUIModel createFromParcel(Parcel in) {
            return new PETutorialUIModel(in);
        }

        @Override
        public PETutorialUIModel[] newArray(int size) {
            return new PETutorialUIModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
