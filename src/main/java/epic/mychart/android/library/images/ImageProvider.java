/*
 * Gives image code one set of questions to ask of any object with a picture, whatever its type.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Something with a person's picture: where it is (a resource key, a URL or a provider's ID on the
 * server) and the organization that has it.
 */
public interface ImageProvider {
    String getImageResource();

    String getImageUrl();

    String getImageText();

    OrganizationInfo getOrganizationInfo();

    /**
     * Whether there is a provider photo to look up at all.
     */
    boolean hasProviderPhoto();
}
