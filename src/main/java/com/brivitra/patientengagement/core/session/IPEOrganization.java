/*
 * Exposes what the app reads from the organization a user signed in to: display names, branding
 * images, custom strings, the allowed hosts and the SAML cookies to keep, its theme, and which
 * features it supports. The brand image methods return nothing and take an image-loader listener,
 * so their results come back through that listener.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The organization (portal server) a user signed in to: its features, branding and strings.
 */
public interface IPEOrganization {
    /**
     * Keys for organization-specific strings, read through either getCustomString overload.
     */
    enum OrganizationCustomString {
        LIST_SEPARATOR_PRIMARY,
        QUESTIONNAIRES,
        SHARE_EVERYWHERE,
        SHARE_EVERYWHERE_ADDITIONAL_TEXT
    }

    String getIdentifier();

    String getWebsiteName();

    String getMyChartBrandName();

    String getBaseImageUrlPath();

    void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener);

    void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener, boolean retrieveWithDarkerOverlay);

    String getCustomString(Context context, OrganizationCustomString customStringType);

    /**
     * Same lookup as the overload above, with a map of named string values passed along with the
     * key.
     */
    String getCustomString(Context context, OrganizationCustomString customStringType, Map<String, String> values);

    boolean getHasAcordexLicense();

    ArrayList<String> getOrganizationAllowedHosts();

    ArrayList<String> getSamlLoginCookiesToPersist();

    String getSamlLoginDomainToUseForCookiesToPersist();

    IPETheme getTheme();

    boolean isFeatureAvailable(SupportedFeature supportedFeature);

    boolean shouldSuppressHomepageOnboarding(Context context);
}
