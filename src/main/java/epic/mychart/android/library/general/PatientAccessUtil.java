/*
 * Picks display names and refusal messages for patient accesses.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityLauncher;

public final class PatientAccessUtil
{
    /**
     * Returns the preferred name if one is set, otherwise the name.
     */
    public static String getDisplayName(PatientAccess access)
    {
        String name;
        String preferredName = access.getPreferredName();
        // A preferred name that is null or only whitespace falls back to the regular name.
        if(!StringUtils.isNullOrWhiteSpace(preferredName))
        {
            name = preferredName;
        }
        else
        {
            name = access.getName();
        }

        return name;
    }

    /**
     * Returns the refusal message for a refused access, or an empty string otherwise.
     */
    public static String getRefusalMessage(Context context, PatientAccess access, boolean hasChangedAccesses)
    {
        String patientName = "";
        // A non-refused access returns the empty string before any name lookup.
        if(!access.isRefused()) {
            return patientName;
        }

        // After accesses have changed, the nickname is used even if it is blank. Otherwise the
        // preferred name is used only when it is non-blank.
        if(hasChangedAccesses)
        {
            patientName = access.getNickname();
        }
        else if(!StringUtils.isNullOrWhiteSpace(access.getPreferredName()))
        {
            patientName = access.getPreferredName();
        }
        else
        {
            patientName = access.getName();
        }

        // The message resource receives the chosen name and the access label as its two format
        // arguments.
        return context.getString(R.string.wp_patient_refusal_name, patientName, ActivityLauncher.getAccessLabel(context, access));
    }
}
