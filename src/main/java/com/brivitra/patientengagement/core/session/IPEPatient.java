/*
 * Extends a person with what patient screens read: alerts, a text colour, security points,
 * admission and emergency-department status, and a web-service address for each URL type.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * A patient whose record the user can see (the user's own, or one they are proxy for).
 */
public interface IPEPatient extends IPEPerson {
    List<? extends IPEAlert> getAlerts();

    int getTextColor(Context context);

    String getWPRID();

    String getWebServiceUrl(UrlType urlType);

    boolean hasSecurityPoint(String securityPoint);

    boolean isAdmitted();

    boolean isInED();

    String getNowContextId();

    /**
     * Together with the getter above, this makes the now-context id state that can change on the
     * patient, unlike the other patient values here.
     */
    void setNowContextId(String nowContextId);
}
