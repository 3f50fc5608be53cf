package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for community (external) data loading status and the manage-my-account refresh
 * flow.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * Request the community loading status.
     *
     * @param currentHost The context currently making the call
     */
    void launchCommunityLoadingStatusRequest(Context currentHost);

    /**
     * Sets the feature that is currently checking for community feature status
     *
     * @param currentFeature A string indicating the feature that is currently checking for activity
     */
    void setFeatureIsCurrentlyCheckingStatus(String currentFeature);

    /**
     * Indicates if it is still possible that external data is loading and that the Components external status type will change
     * Returns true if Components can make an additional call to app lib once, otherwise should return false
     **/
    boolean canAsynLoadingExternalData();


    /**
     * Intent that should be launched when using the manage my account deeplink to allow the user to see the loading dialog models to refresh community feature status
     *
     * @return Intent that can be launched normally e.g. startActivity(intent);
     */
    Intent getCommunityRefreshActivityIntent(PatientContext pCtx, Context currentActivity, CommunityUpdateContext communityFeature);

    /**
     * Each constant carries the string that getValue returns, and those strings differ from the
     * constant names, for example TESTRESULT gives "labs" and MEDICATION gives "medslist".
     */
    enum CommunityUpdateContext {
        ALLERGIES("snapshot"),
        HEALTHISSUES("healthissues"),
        APPOINTMENTS("appointments"),
        TESTRESULT("labs"),
        MEDICATION("medslist"),
        /**
         * MANAGEMYACCOUNT maps to "communitylinked".
         */
        MANAGEMYACCOUNT("communitylinked");

        private String communityUpdateContextURL;

        CommunityUpdateContext(String communityUpdateContextURL) {
            this.communityUpdateContextURL = communityUpdateContextURL;
        }

        public String getValue() {
            return this.communityUpdateContextURL;
        }
    }
}
