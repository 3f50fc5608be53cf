/*
 * Minimal contract for anything whose image is fetched by its URL.
 */
package com.brivitra.patientengagement.core.images;

/**
 * Something ImageLoader can load an image for.
 */
public interface IImageDataSource {
    String getImageURL();
}
