/*
 * Extends an image source with the provider ID, organization and encryption flag needed to request
 * a photo stored as a blob instead of fetching it by URL.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * A provider's photo: by URL, or kept on the server as a blob under the provider's ID.
 */
public interface IProviderImageDataSource extends IImageDataSource {
    boolean hasImageOnBlob();

    String getProviderID();

    IOrganizationInfo getOrganization();

    boolean isProviderIdEncrypted();
}
