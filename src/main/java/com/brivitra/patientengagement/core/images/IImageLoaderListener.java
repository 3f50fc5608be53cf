/*
 * Callback for an image load: one method receives the decoded drawable, the other reports failure,
 * and both name the source that was asked for.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

public interface IImageLoaderListener {
    void onImageLoaded(BitmapDrawable image, IImageDataSource imageDataSource);

    void onImageLoadFailed(IImageDataSource imageDataSource);
}
