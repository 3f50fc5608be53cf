/*
 * Two scheduling hooks: an Intent that opens scheduling for one provider image source, and whether
 * web scheduling may be shown, as a ComponentAccessResult.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

/**
 * Scheduling, as the care team's provider popup asks for it.
 */
public interface IAppointmentComponentAPI extends IComponentAPI {
    Intent getCareTeamSchedulingIntent(Context context, IProviderImageDataSource provider);

    ComponentAccessResult hasAccessForWebScheduling();
}
