/*
 * Answers the appointment component's questions for other modules from SessionStore state.
 * hasAccessForWebScheduling checks sign-in first and then the current patient's MAKEAPPT code.
 * getCareTeamSchedulingIntent opens the scheduling web mode in ComponentActivity with the
 * provider's ID and organization. The intent builder does no access check of its own.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;

/**
 * Appointments as the modules see them, registered under Appointment: scheduling with a provider
 * of the care team on the organization's web page, for a patient with the MAKEAPPT security point.
 */
public class AppointmentComponentAPI implements IAppointmentComponentAPI {
    @Override
    public Intent getCareTeamSchedulingIntent(Context context, IProviderImageDataSource provider) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("providerId", provider.getProviderID()));
        // A provider with no organization sends an empty org value instead of failing on a null
        // reference.
        parameters.add(new Parameter("org", provider.getOrganization() == null ? "" : provider.getOrganization().getOrganizationID()));
        MyChartWebArgs args = new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), "scheduling", parameters);
        return ComponentActivity.makeIntent(context, args, context.getString(R.string.wp_message_tasks_schedule));
    }

    @Override
    public ComponentAccessResult hasAccessForWebScheduling() {
        // Sign-in is checked before the security code, so a signed-out session reports
        // NOT_AUTHENTICATED rather than MISSING_SECURITY.
        if (SessionStore.getUser() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return SessionStore.currentPatientHasCode("MAKEAPPT") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }
}
