/*
 * Builds string keys for pictures; a URL is used unchanged as its own key.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The key a picture is loaded and cached under: a provider's ID at an organization, or a URL.
 */
public final class ImageResolver {
    private ImageResolver() {
    }

    public static String getResourceForText(String text, OrganizationInfo organization) {
        // A null organization gives an empty ID, so text "123" becomes "provider::123" instead of
        // failing.
        String orgId = organization == null ? "" : organization.getOrganizationId();
        return "provider:" + orgId + ":" + text;
    }

    public static String getResourceForUrl(String url) {
        return url;
    }
}
