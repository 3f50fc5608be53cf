/*
 * Adapts an authentication response and a phonebook entry into the IPEOrganization view that the
 * rest of the app queries. Identity and branding values come from the phonebook entry, while
 * allowed hosts and feature flags come from the response. The theme is not stored here; it is read
 * from the AuthenticationSession singleton on each call.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.session.AuthenticationSession;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * AuthenticatedOrganization holds org related information that gets set up when a user is authenticated.
 */
public class AuthenticatedOrganization implements IPEOrganization {

    /**
     * Both references are kept as given and read on every call, so later changes to either object
     * show up in the answers.
     */
    AuthenticateResponse authenticateResponse;
    IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;

    public AuthenticatedOrganization(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        this.authenticateResponse = authenticateResponse;
        this.phonebookEntry = phonebookEntry;
    }

    @Override
    public String getBaseImageUrlPath() {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener, boolean retrieveWithDarkerOverlay) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringType) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringType, Map<String, String> values) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public boolean getHasAcordexLicense() {
        return false;
    }

    @Override
    public String getIdentifier() {
        // The organization identifier is the phonebook entry's org id, not a value from the
        // authentication response.
        return phonebookEntry.getOrgId();
    }

    @Override
    public String getMyChartBrandName() {
        return phonebookEntry.getMyChartBrandName();
    }

    @Override
    public ArrayList<String> getOrganizationAllowedHosts() {
        // The response's host array goes into a fresh list, and a second copy is returned, so
        // callers can change the result without touching the response. A null array would make
        // Arrays.asList throw NullPointerException.
        ArrayList<String> allowedHosts = new ArrayList<>();
        allowedHosts.addAll(Arrays.asList(authenticateResponse.getAllowedHosts()));
        return new ArrayList<>(allowedHosts);
    }

    /** A restricted-access login keeps no identity-provider cookies. */
    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist() {
        return new ArrayList<>();
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        // Null goes with the empty cookie list above, since there are no cookies to scope to a
        // domain.
        return null;
    }

    @Override
    public IPETheme getTheme() {
        // Reads the theme from the session on each call, so it reflects whatever theme the session
        // holds at that moment.
        return AuthenticationSession.getInstance().getTheme();
    }

    @Override
    public String getWebsiteName() {
        return phonebookEntry.getWebsiteName();
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature supportedFeature) {
        // Each feature is checked against the response's feature set for its year. For example,
        // COVID_TEST_RESULTS tests its bit value in getAvailable2021Features. Any feature not
        // listed returns false, so a new feature needs its own case here.
        switch (supportedFeature) {
            case HAPPY_TOGETHER:
                return authenticateResponse.hasAvailableFeaturesHelper(authenticateResponse.getAvailable2017Features(), supportedFeature.getFeatureBitValue());
            case PRELOGIN_COVID_STATUS:
            case COVID_VACCINE_RECONCILIATION:
            case COVID_STATUS_ALWAYS_ON:
            case COVID_TEST_RESULTS:
                return authenticateResponse.hasAvailableFeaturesHelper(authenticateResponse.getAvailable2021Features(), supportedFeature.getFeatureBitValue());
            case COVID_STATUS:
                return authenticateResponse.hasAvailableFeaturesHelper(authenticateResponse.getAvailable2020Features(), supportedFeature.getFeatureBitValue());
            default:
                return false;
        }
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return false;
    }
}
