package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Creates image data sources for menu item images.
 */
public class ImageDataSourceFactory {

    /**
     * Loads a bitmap drawable from the package resources.
     * @param context The current context.
     * @param imageName The name of an image. MAY be null or whitespace.
     * @return Null when the image name is null, whitespace, or can't be resolved.
     * Otherwise, returns the BitmapDrawable loaded from the resources.
     */
    public static BitmapDrawable loadDrawableBitmap(@NonNull Context context, @Nullable String imageName) {
        BitmapDrawable drawable = null;
        // The null check on context runs despite the NonNull annotation, so a null context yields
        // null.
        if (!StringUtils.isNullOrWhiteSpace(imageName) && context != null) {
            int drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            // A resource ID of 0 means no drawable by that name exists in this package.
            if (drawableId != 0) {
                drawable = UiUtil.drawableToBitmapDrawable(context, drawableId);
            }
        }
        return drawable;
    }


    /**
     * Attempts to create an image data source for the given identifier.
     * We allow as a data source identifier a URL, a relative path starting with "~/" or a local resource name.
     * We try assuming the identifier is a URL before looking in local resources.
     * @param context The application context to resolve the image in resources.
     * @param sourceIdentifier A URL, a relative path or a case-sensitive local resource name.
     * @return NULL or an image based on the source identifier. NULL when the source identifier is NULL or whitespace,
     * a relative path without an organization or base image path, or a local resource that can't be found.
     */
    public static IImageDataSource createImageDataSource(@NonNull final Context context, @Nullable final String sourceIdentifier) {
        // null or whitespace => null output
        if (StringUtils.isNullOrWhiteSpace(sourceIdentifier)) {
            return null;
        }

        final String uriPrefix = "http";
        final int minLength = uriPrefix.length();
        if (sourceIdentifier.length() > minLength && sourceIdentifier.substring(0, minLength).equalsIgnoreCase(uriPrefix)) {
            final String fileExtension = ".png";
            // values might not have a .png file extension, so one is appended
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {

                    String imageURL = sourceIdentifier;
                    if (!sourceIdentifier.substring(sourceIdentifier.length() - fileExtension.length(), sourceIdentifier.length()).equalsIgnoreCase(fileExtension)) {
                        imageURL += fileExtension;
                    }

                    return imageURL;
                }
            };
        }

        // check if the source identifier is actually a relative URL
        // if the relative path doesn't end with .png we will append it
        final String relativeURLPrefix = "~/";
        final int minLengthToCheckRelativePath = relativeURLPrefix.length();
        // The identifier must be longer than "~/", so "~/" alone is treated as a resource name.
        if (sourceIdentifier.length() > minLengthToCheckRelativePath && sourceIdentifier.substring(0, minLengthToCheckRelativePath).equalsIgnoreCase(relativeURLPrefix)) {

            // The base image URL comes from the process-wide current user context, not from the
            // context argument.
            final OrganizationContext userContext = ContextProvider.get().getContext();
            if (userContext == null || userContext.getOrganization() == null) {
                return null;
            }

            final String baseOrgUrl = userContext.getOrganization().getBaseImageUrlPath();
            if (baseOrgUrl == null)
                return null;

            final String fileExtension = ".png";
            final String relativeURLAfterRemovingTildePrefix = sourceIdentifier.substring(minLengthToCheckRelativePath);

            String fullURL;
            // The extension check looks at the whole identifier, which ends the same way as the
            // stripped path. For example, with base "B/", "~/img/a" becomes "B/img/a.png".
            if (!sourceIdentifier.substring(sourceIdentifier.length() - fileExtension.length(), sourceIdentifier.length()).equalsIgnoreCase(fileExtension)) {
                fullURL = baseOrgUrl + relativeURLAfterRemovingTildePrefix + fileExtension;
            } else {
                fullURL = baseOrgUrl + relativeURLAfterRemovingTildePrefix;
            }

            final String imageURL = fullURL;
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return imageURL;
                }
            };
        }
        // otherwise, treat the identifier as the name of a local drawable resource
        final BitmapDrawable drawable = loadDrawableBitmap(context, sourceIdentifier);
        if (drawable != null) {
            return new LocalImageDataSource(drawable);
        }
        return null;
    }
}
