/*
 * Besides the locale in three forms (a string, a language Locale and a formatter Locale) and two
 * formatting flags, it supplies the old login activity class, a default theme, cookie clearing for
 * a URL's domain, alert invalidation, and a default person ID stored for each user identifier.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.Locale;

/**
 * What the SDK's modules ask of the host library: its locale, theme, cookies and person settings.
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {
    Class<? extends Activity> getClassForOldLogin();

    String getLanguageString();

    Locale getLanguageLocale();

    Locale getFormatterLocale();

    boolean isArabicLocale();

    boolean isOrderMonthWeekday();

    IPETheme getDefaultTheme();

    void clearCookiesInDomain(String url, boolean clearSessionCookies);

    void invalidateAlertsForPatient(Context context);

    String getDefaultPersonWprId(String userIdentifier);

    void setDefaultPersonWprId(String userIdentifier, String personIdentifier);
}
