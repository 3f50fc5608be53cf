package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * An implementation of IImageDataSource that directly supplies a bitmap drawable
 * instead of a URL to fetch a BitmapDrawable from.
 */
public class LocalImageDataSource implements IImageDataSource {

    /**
     * Holds a bitmap that is already in memory; ImageLoader returns it directly without caching or
     * downloading.
     */
    private BitmapDrawable _localImage;

    /**
     * Creates a new image data source based on a supplied image.
     * @param localImage The image to store within the datasource
     */
    public LocalImageDataSource(final BitmapDrawable localImage){
        _localImage = localImage;
    }

    /**
     * Creates a new image data source from drawable resource
     * @param context the context
     * @param resourceId id of the resource
     */
    public LocalImageDataSource(final Context context,final int resourceId) {
        // The drawable may be null if the conversion yields nothing; canLoadImage then reports
        // this source as unloadable.
        _localImage = UiUtil.drawableToBitmapDrawable(context,resourceId);
    }

    /**
     * @return The image contained in this data source.
     */
    public BitmapDrawable getLocalImage()
    {
        return _localImage;
    }

    @Override
    public String getImageURL() {
        // There is no URL, since the image is held locally; ImageLoader handles this type before
        // any URL check.
        return null;
    }
}
