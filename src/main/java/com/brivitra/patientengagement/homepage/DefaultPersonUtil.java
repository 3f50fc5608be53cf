package com.brivitra.patientengagement.homepage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This Util class is to get and set the saved proxy(if applicable) of the person for the given User Context
 */
public final class DefaultPersonUtil {

    /**
     * This Method is used to retrieve the preferred proxy set by the user
     */
    @Nullable
    public static IPEPerson getDefaultPerson(@NonNull UserContext context) {
        // When no MyChartRef API is registered, this returns null and nothing is looked up.
        IMyChartRefComponentAPI API = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (API != null) {
            String wprId = API.getDefaultPersonWprId(context.getUser().getIdentifier());
            if (!StringUtils.isNullOrWhiteSpace(wprId)) {
                for (IPEPerson person : context.getPersonList()) {
                    String personWprId = person.getIdentifier();
                    // The first person whose identifier matches wins; a person with a null
                    // identifier makes this throw.
                    if (personWprId.equals(wprId)) {
                        return person;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This Method is used to Store the preferred proxy user
     */
    public static void setDefaultPerson(@NonNull UserContext context, @NonNull IPEPerson person) {
        // When no MyChartRef API is registered, the preference is silently not stored.
        IMyChartRefComponentAPI API = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (API != null) {
            API.setDefaultPersonWprId(context.getUser().getIdentifier(), person.getIdentifier());
        }
    }
}
