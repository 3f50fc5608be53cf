/*
 * Exposes the home page to other components. It builds the item feed view and the home page
 * fragment, uses organization feature flags to decide access, and supplies the shortcut
 * personalization web fragment with its title. It also signals feed and menu reloads through
 * in-process broadcasts. Feed building reads the saved default person through DefaultPersonUtil
 * and seeds a FeedListeners view model before binding the view. The home page access check gates
 * the fragment, and the personalization fragment's manager calls back into the reload
 * notifications when it detaches.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedListeners;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.HashMap;
import java.util.Map;

public class HomePageComponentAPI implements IHomePageComponentAPI {

    /**
     * Mode name handed to the web arguments when the shortcut personalization fragment is built.
     */
    private static final String SHORTCUT_PERSONALIZATION_MODE = "changeshortcuts";

    /**
     * Instantiate a new HomePageComponent API.
     */
    public HomePageComponentAPI() {}

    // This map is not thread safe, and should not be accessed concurrently.
    private static Map<String, MenuGroup[]> sMenus = new HashMap<>();
    /**
     * Returns the shared static map itself rather than a copy, so a caller that changes it changes
     * what every other reader sees.
     */
    public static Map<String, MenuGroup[]> getStaticMenus() {
        return sMenus;
    }
    /**
     * Replaces the shared reference with the caller's map without copying it, so later changes to
     * that map show through getStaticMenus.
     */
    public static void setStaticMenus(Map<String, MenuGroup[]> menus) {
        sMenus = menus;
    }

    /**
     * Scopes the FeedListeners view model to the fragment, so repeated calls for the same fragment
     * reuse one listeners instance.
     */
    @NonNull
    @Override
    public View getHomePageFeed(@NonNull Context context,
                                @NonNull Fragment fragment,
                                @NonNull UserContext userContext) {
        FeedView view = new FeedView(context);
        FeedListeners listeners = ViewModelProviders.of(fragment).get(FeedListeners.class);
        IPEPerson defaultPerson = DefaultPersonUtil.getDefaultPerson(userContext);
        // Falls back to the first person in the user's list when no default is saved or the saved
        // one matches nobody. The list must hold at least one person, or get(0) throws.
        listeners.setPersonContext(defaultPerson != null ? defaultPerson : userContext.getPersonList().get(0),
                userContext.getPersonList());
        listeners.setUserContext(context, userContext);
        view.bind(fragment, userContext, 0, 0, listeners, new FeedView.DefaultFeedListener());
        view.setReadyForDisplay(true);
        return view;
    }

    /**
     * Works the same as the fragment overload but scopes the view model to the activity, so
     * callers passing the same activity share one FeedListeners.
     */
    @Override
    public View getHomePageFeed(@NonNull Context context,
                                @NonNull FragmentActivity activity,
                                @NonNull UserContext userContext) {
        FeedView view = new FeedView(context);
        FeedListeners listeners = ViewModelProviders.of(activity).get(FeedListeners.class);
        IPEPerson defaultPerson = DefaultPersonUtil.getDefaultPerson(userContext);
        listeners.setPersonContext(defaultPerson != null ? defaultPerson : userContext.getPersonList().get(0),
                userContext.getPersonList());
        listeners.setUserContext(context, userContext);
        view.bind(activity, userContext, 0, 0, listeners, new FeedView.DefaultFeedListener());
        view.setReadyForDisplay(true);
        return view;
    }

    @Nullable
    @Override
    public Fragment getHomePageFragment(@NonNull UserContext userContext, @NonNull HomepageOverlayType overlayType, @NonNull IPEPerson linkToPerson) {
        // Returns null instead of a fragment for any result other than allowed, for example when
        // the organization lacks the home page feature.
        if (hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return HomePageFragment.newInstance(userContext, overlayType, linkToPerson);
        }

        return null;
    }

    /**
     * Gets the title that should be displayed on the web view activity responsible for personalizing shortcuts for the given patient.
     *
     * @param patientContext the patient context used to determine the title to display.
     * @param context the context used to access string resources.
     * @return the personalize shortcuts title
     */
    @Override
    public String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context) {
        // With no patient context the self title is used, so callers may pass null here.
        if (patientContext == null) {
            return context.getString(R.string.wp_shortcut_personalization_title_self);
        }

        String nickname = "";
        IPEPatient patient = patientContext.getPatient();
        if (patient != null) {
            nickname = patient.getNickname();
        }
        // The proxy title is chosen only when both conditions hold. For example, a proxy patient
        // nicknamed "Sam" gets the proxy string formatted with "Sam", while a blank nickname or a
        // non-proxy patient falls through to the self title.
        if (!StringUtils.isNullOrWhiteSpace(nickname) && patientContext.isPatientProxy()) {
            return context.getString(R.string.wp_shortcut_personalization_title_proxy, nickname);
        }

        return context.getString(R.string.wp_shortcut_personalization_title_self);
    }

    @Override
    public MyChartWebViewFragment getPersonalizeShortcutsFragment(@NonNull UserContext userContext, @Nullable PatientContext patientContext, @NonNull Context context) {
        // Passes a PersonalizeShortcutsFragmentManager, whose detach handler triggers a menu
        // reload and a feed invalidation, along with the title computed above.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, SHORTCUT_PERSONALIZATION_MODE, null), new PersonalizeShortcutsFragmentManager(), getPersonalizeShortcutsActivityTitle(patientContext, context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult hasAccessForHomePage(@NonNull UserContext userContext) {
        // A null user context and a null organization both count as not authenticated. The null
        // check comes first so getOrganization is never called on null.
        if(userContext == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if(!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForPersonalizeShortcuts(@NonNull UserContext userContext) {
        // Unlike the home page check, a null user context is not tested here.
        IPEOrganization org = userContext.getOrganization();
        if (org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!org.isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void notifyFeedInvalidated(@NonNull Context context) {
        // Sent only inside the app through LocalBroadcastManager, so it reaches only receivers
        // registered for exactly this action string.
        Intent intent = new Intent("FeedLiveModel.Feed_Invalidated");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    @Override
    public void notifyReloadMenu(@NonNull Context context) {
        // Works like the feed notice, with its own action string that the receivers must match
        // exactly.
        Intent intent = new Intent("MenuLiveModel.Reload_Menu");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void setItemFeedContext(@NonNull View view, @NonNull UserContext userContext, @Nullable IPEPerson defaultPerson) {
        // Views that are not a FeedView are ignored without error, and a null default person is
        // passed on unchanged.
        if (view instanceof FeedView) {
            ((FeedView)view).getLiveModel().setPersonContext(defaultPerson, userContext.getPersonList());
        }
    }
}
