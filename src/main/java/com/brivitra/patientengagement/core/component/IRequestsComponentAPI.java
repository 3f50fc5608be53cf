/*
 * Component contract for the requests feature: supplies the requests screen as a Fragment for an
 * encounter and reports whether that encounter may use it.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IRequestsComponentAPI extends IComponentAPI {
    Fragment getRequestsFragment(EncounterContext context, Context applicationContext, String title);

    ComponentAccessResult hasAccessForRequests(EncounterContext context);
}
