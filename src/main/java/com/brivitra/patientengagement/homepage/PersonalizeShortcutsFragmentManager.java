/*
 * Reacts to the shortcut personalization web fragment being detached. It tells the home page
 * component to reload its menu and invalidate its feed, so that changes made in the page can be
 * picked up.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class PersonalizeShortcutsFragmentManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        // The parent's detach handling runs before the reload notices.
        super.onDetach(fragment);
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage,
                IHomePageComponentAPI.class);
        Context context = fragment.getContext();
        // Both notices are skipped when the fragment has no context or no home page component is
        // registered. Otherwise the menu reload is sent before the feed invalidation.
        if (context != null && componentAPI != null) {
            componentAPI.notifyReloadMenu(context);
            componentAPI.notifyFeedInvalidated(context);
        }
    }
}
