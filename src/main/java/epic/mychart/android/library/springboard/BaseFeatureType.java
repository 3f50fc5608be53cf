/*
 * Lists two built-in features, each with a string resource for its name, and builds the Intent
 * that opens one for a patient. ONMYWAY opens its own activity directly. Every other constant goes
 * through ComponentActivity with web arguments for the session's user, the given patient and a
 * fixed page key, and is titled with the feature's localized name.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.onmyway.WebOnMyWayActivity;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;

/**
 * The SDK's own features an organization can put on its home screen, with their names and the
 * screens that open them.
 */
public enum BaseFeatureType {
    GENERIC_MO_JUMP(R.string.wp_feature_generic_mo_jump),
    ONMYWAY(R.string.wp_feature_onmyway);

    private final int nameResId;

    BaseFeatureType(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }

    /** The screen of the feature for the patient. */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        // Only ONMYWAY has its own branch, so any other constant falls through to the generic
        // page.
        if (this == ONMYWAY) {
            return new Intent(context, WebOnMyWayActivity.class);
        }
        return ComponentActivity.makeIntent(context, new MyChartWebArgs(SessionStore.getUserContext(), patientContext, "genericmojump", new ArrayList<>()), getName(context));
    }
}
