/*
 * Carries what the host needs to open a web page: user and patient contexts, a mode string, a
 * parameter list and organization info. It can be written to and rebuilt from a Parcel. The
 * parameter list can still grow after construction through addParameter, and the Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @class MyChartWebArgs
 * @brief Arguments for switching to a MyChart web page. This class is NOT immutable, since
 * parameters can be added after construction.
 */
public class MyChartWebArgs implements Parcelable {

    private final UserContext _userContext;
    private final PatientContext _patientContext;
    private final String _mode;
    private final List<Parameter> _parameters;
    private final PEOrganizationInfo _organization;

    /**
     * Defaults the organization to a new PEOrganizationInfo.
     */
    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String mode, List<Parameter> parameters) {
        this(userContext, patientContext, mode, parameters, new PEOrganizationInfo());
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String mode, List<Parameter> parameters, PEOrganizationInfo organization) {
        _userContext = userContext;
        _patientContext = patientContext;
        _mode = mode;
        // A supplied list is kept as is, not copied, so addParameter also changes the caller's
        // list. A null list becomes a new empty list, so addParameter never meets null.
        if(parameters != null) {
            _parameters = parameters;
        } else {
            _parameters = new ArrayList<>();
        }
        _organization = organization;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public String getMode() {
        return _mode;
    }

    public List<Parameter> getParameters() {
        return _parameters;
    }

    public PEOrganizationInfo getOrganization() { return _organization; }

    /* package */ void addParameter(Parameter param) {
        // The change also shows through getParameters, since both use the same list.
        _parameters.add(param);
    }

    /// parcelable code
    private MyChartWebArgs(Parcel in) {
        // Reads in the exact order that writeToParcel writes: user, patient, mode, parameters,
        // organization. Changing one side alone garbles every field after the change.
        _userContext = in.readParcelable(UserContext.class.getClassLoader());
        _patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        _mode = in.readString();
        ArrayList<Parameter> params = new ArrayList<>();
        in.readTypedList(params, Parameter.CREATOR);
        // Both branches leave a mutable ArrayList, so a copy rebuilt from a parcel can still take
        // addParameter calls.
        if(!params.isEmpty()){
            _parameters = params;
        } else {
            _parameters = new ArrayList<>();
        }
        _organization = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_userContext, flags);
        dest.writeParcelable(_patientContext, flags);
        dest.writeString(_mode);
        dest.writeTypedList(_parameters);
        dest.writeParcelable(_organization, flags);
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
