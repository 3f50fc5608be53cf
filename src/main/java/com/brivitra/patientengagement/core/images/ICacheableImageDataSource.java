package com.brivitra.patientengagement.core.images;

/**
 * An image source whose image may be kept in ImageLoader's cache under its URL.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
}
