/*
 * Exposes SessionStore's people to the host app. getPersonList returns a new list, so adding to it
 * or removing from it doesn't change the session. setCurrentPerson turns the given person into an
 * index in that store and selects it.
 */
package epic.mychart.android.library.api.shared;

import android.content.Context;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of the signed-in account (the user's own record first, then those they are proxy
 * for), and the one whose record is shown.
 */
public final class WPAPIPersonManager {
    private WPAPIPersonManager() {
    }

    public static List<IWPPerson> getPersonList() {
        return new ArrayList<>(SessionStore.getPatientAccesses());
    }

    public static IWPPerson getCurrentPerson() {
        return SessionStore.getCurrentPerson();
    }

    public static void setCurrentPerson(Context context, IWPPerson person) {
        // Anything that isn't a PatientAccess, including null, is ignored without error, because
        // nothing maps it to an index.
        if (person instanceof PatientAccess) {
            SessionStore.setCurrentUserIndex(context, SessionStore.indexOfPatient((PatientAccess) person));
        }
    }
}
