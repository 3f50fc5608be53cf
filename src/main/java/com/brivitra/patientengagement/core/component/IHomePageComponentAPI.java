package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Component API to be used to communicate with the HomePage Component.
 */
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * The home page type values for use when working with Home page settings
     */
    enum HomepageOverlayType {
        /**
         * The ids run 0 to 3 in declaration order. fromId relies on them being unique, and any id
         * it does not know maps to NONE.
         */
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType value : HomepageOverlayType.values()) {
                if (value.getId() == id) {
                    return value;
                }
            }

            // An unknown id falls back to NONE rather than null, so callers never need a null
            // check on the result.
            return NONE;
        }
    }

    /**
     * Verify if a user has access to the homepage feature
     *
     * @param authUserCtx {@link UserContext} with a current {@link com.brivitra.patientengagement.core.session.IPETheme}
     * @return a {@link ComponentAccessResult} indicating whether access is granted or not
     */
    ComponentAccessResult hasAccessForHomePage(UserContext authUserCtx);

    /**
     * A {@link Fragment} that contains the entire HomePage from the HomePage component
     * @param userContext with a {@link com.brivitra.patientengagement.core.session.IPETheme} for presentation
     * @param homePageOverlay with {@link HomepageOverlayType} which may be {@code null}
     * @param currentPerson who has proxy overlay access, can be {@code null}
     * @return {@link Fragment} instance of the HomePage
     */
    Fragment getHomePageFragment(UserContext userContext, @Nullable HomepageOverlayType homePageOverlay, @Nullable IPEPerson currentPerson);

    ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext authUserCtx);

    MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext, PatientContext patientContext, Context context);

    /**
     * The title depends on the patient context, so it is requested separately from the fragment.
     */
    String getPersonalizeShortcutsActivityTitle(PatientContext activityPatientContext, Context context);

    /**
     * Will get a feed for a current user context that contains all the features which have been added using the IFeedUIComponent
     *
     * @param context     The context used when inflating the view
     * @param fragment    The fragment hosting the feed
     * @param userContext user context to get the full list of features for this user
     * @return View object containing the HomePage Feed not null
     */
    View getHomePageFeed(Context context, Fragment fragment, UserContext userContext);

    /**
     * Will get a feed for a current user context that contains all the features which have been added using the IFeedUIComponent
     *
     * @param context         The context used when inflating the view
     * @param activity        The activity hosting the feed
     * @param currentUserCtx  user context to get the full list of features for this user
     * @return View object containing the HomePage Feed not null
     */
    View getHomePageFeed(Context context, FragmentActivity activity, UserContext currentUserCtx);

    /**
     * Assign a current user-person ID to this item view, which may be used by client Components on presentation
     * in the HomePage to get the correct person information for context switching in the UI
     *
     * @param itemView to assign the user person ID
     * @param userContext with the current {@link com.brivitra.patientengagement.core.session.IPETheme} for the user context
     * @param person for the proxy user context switch information (may be {@code null})
     */
    void setItemFeedContext(View itemView, UserContext userContext, @Nullable IPEPerson person);

    /**
     * App-wide broadcast message that this feature feed has become invalid, and the client intended to replace the feature UI
     * with a new feature UI object.
     *
     * @param context to broadcast feed invalidation
     */
    void notifyFeedInvalidated(Context context);
    /**
     * Broadcasts an event to reload the menu
     *
     * @param context to broadcast menu reloaded
     */
    void notifyReloadMenu(Context context);
}
