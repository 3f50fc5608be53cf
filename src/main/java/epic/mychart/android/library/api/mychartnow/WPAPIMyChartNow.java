/*
 * Gates the hospital-stay screen on session state held in SessionStore. accessResultForMyChartNow
 * checks for a signed-in user, a current patient and that patient's Now context, and
 * getMyChartNowFragment builds the fragment only after the same check passes.
 */
package epic.mychart.android.library.api.mychartnow;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.fragment.MyChartNowFragment;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * MyChart Now for the host app: the current patient's hospital stay.
 */
public final class WPAPIMyChartNow {
    private WPAPIMyChartNow() {
    }

    /** Allowed for a current patient in a stay (one with a Now context); refused with no session or no stay. */
    public static WPAccessResult accessResultForMyChartNow() {
        PatientAccess patient = SessionStore.getCurrentPatient();
        // A user and a current patient are both needed; if either is missing, the result is a
        // security failure, not a disabled feature.
        if (SessionStore.getUser() == null || patient == null) {
            return WPAccessResult.MISSING_SECURITY;
        }
        return StringUtils.isNullOrWhiteSpace(patient.getNowContextId()) ? WPAccessResult.FEATURE_SETTING_DISABLED : WPAccessResult.ACCESS_ALLOWED;
    }

    /** The "now" screen of the current patient's stay, when access allows. */
    public static Fragment getMyChartNowFragment() {
        // Any result other than ACCESS_ALLOWED gives null instead of a fragment, so callers must
        // check for null.
        return accessResultForMyChartNow() == WPAccessResult.ACCESS_ALLOWED ? MyChartNowFragment.newInstance(SessionStore.getPatientContext()) : null;
    }
}
