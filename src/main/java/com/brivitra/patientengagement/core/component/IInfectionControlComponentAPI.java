/*
 * Returns a ready-made View built from a Context, an Activity, one phonebook entry and a theme, so
 * callers can place it without knowing this component's classes.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.session.IPETheme;

public interface IInfectionControlComponentAPI extends IComponentAPI {
    View makePreloginCovidStatusWidget(Context context, Activity activity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);
}
