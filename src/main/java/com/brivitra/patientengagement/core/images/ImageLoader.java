/*
 * Loads images for an IImageDataSource from one of three places: a drawable held by a
 * LocalImageDataSource, a download from the source's URL, or a provider photo fetched from the
 * blob web service with a patient context. The public loadImage first checks the source with
 * isValidImageSource, returns local images at once, then tries the shared LruCache under the key
 * from getCacheKey. On a cache miss it calls the private loadImage, which sends the request to
 * loadProviderBlobImage or loadURLImage; both report back through an ILoadingListener. The wrapper
 * listener caches each success and records each failure in sInvalidURLs or sInvalidProviderIDs, so
 * later canLoadImage calls reject that source. All of this state is static and shared by every
 * caller; the package-private setters and resetDependenciesToDefaults replace it.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashSet;

/**
 * Simple utility to load images as bitmap drawables.
 */
public class ImageLoader {

    private static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024); // Use KB as the smallest unit
    /**
     * One eighth of the heap, in KB. For example, a 256 MB heap gives 262144 KB, so the cache gets
     * 32768. The LruCache overrides sizeOf to count each bitmap in KB, so this number is a KB limit.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;
    /**
     * Passed as the decode target only for URL downloads whose source is an
     * IProviderImageDataSource; other URL images get a null size.
     */
    private static final Size MAX_PROVIDER_IMAGE_SIZE = new Size(400, 400);

    /**
     * Default service factories; setURLServiceAPI and setBlobServiceAPI can swap them and
     * resetDependenciesToDefaults restores them.
     */
    private static URLImageWebServiceAPI sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
    private static IBlobImageWebServiceAPI sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();

    /**
     * One cache shared by all loads, keyed by getCacheKey strings, so two sources with the same
     * key share one drawable.
     */
    private static LruCache<String, BitmapDrawable> sCache = createCache();
    /**
     * URLs whose download or decode failed once. isValidImageSource rejects them from then on;
     * entries are only cleared by replacing the set.
     */
    private static HashSet<String> sInvalidURLs = new HashSet<>();
    /**
     * Provider IDs whose blob photo load failed, checked by isValidImageSource for blob sources in
     * the same way as sInvalidURLs.
     */
    private static HashSet<String> sInvalidProviderIDs = new HashSet<>();

    public static boolean canLoadImage(final IImageDataSource imageDataSource) {
        // With no patient context, every provider source that reports hasImageOnBlob is invalid,
        // because the blob check needs a non-null context.
        return canLoadImage(imageDataSource, null);
    }

    /**
     * Returns true if the ImageLoader is able to load an image from the supplied datasource; an image may still fail to load on download or decode.
     */
    public static boolean canLoadImage(final IImageDataSource imageDataSource, @Nullable final PatientContext patientContext) {
        return isValidImageSource(imageDataSource, patientContext);
    }

    public static void loadImage(final Context context,
                                 final IImageDataSource imageDataSource,
                                 final IImageLoaderListener listener) {
        // Same as the four-argument form with a null patient context, so blob provider photos fail
        // here without a request.
        loadImage(context, imageDataSource, listener, null);
    }

    /**
     * Loads an image from the specified datasource and calls the appropriate listener methods when load success/failure occurs.
     */
    public static void loadImage(final Context context,
                                 final IImageDataSource imageDataSource,
                                 final IImageLoaderListener listener,
                                 @Nullable final PatientContext patientContext) {

        // A rejected source fails synchronously, before any cache lookup or network call.
        if (!canLoadImage(imageDataSource, patientContext)) {
            listener.onImageLoadFailed(imageDataSource);
            return;
        }

        // If local image source, we don't waste time checking cache or downloading
        if(imageDataSource instanceof LocalImageDataSource) {
            // isValidImageSource has already ensured getLocalImage is non-null, and local images
            // never go into the cache.
            listener.onImageLoaded(((LocalImageDataSource)imageDataSource).getLocalImage(), imageDataSource);
            return;
        }

        if(imageDataSource instanceof ICacheableImageDataSource) {
            String cacheKey = getCacheKey((ICacheableImageDataSource)imageDataSource);
            // A blank key skips the lookup, but the load still goes ahead; the key is read again
            // from the global context on success.
            if(!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                BitmapDrawable drawable = sCache.get(cacheKey);
                if (drawable != null) {
                    listener.onImageLoaded(drawable, imageDataSource);
                    return;
                }
            }
        }

        // Wraps the caller's listener so that caching and failure bookkeeping happen before the
        // caller hears the outcome.
        loadImage(context, imageDataSource, new ILoadingListener() {
            @Override
            public void onSuccess(BitmapDrawable image) {
                // Cache the image so we don't have to download it again later
                if(imageDataSource instanceof ICacheableImageDataSource) {
                    String cacheKey = getCacheKey((ICacheableImageDataSource)imageDataSource);
                    if(!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                        // The key is recomputed at completion time, so it reflects the
                        // organization current then, not the one at request time.
                        sCache.put(cacheKey, image);
                    }
                }
                listener.onImageLoaded(image, imageDataSource);
            }

            @Override
            public void onFailure() {
                // Blob provider sources are blacklisted by provider ID, and all others by URL. For
                // example, a provider without a blob photo whose URL download fails adds that URL
                // to sInvalidURLs.
                if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)imageDataSource).hasImageOnBlob()) {
                    sInvalidProviderIDs.add(((IProviderImageDataSource)imageDataSource).getProviderID());
                } else {
                    sInvalidURLs.add(imageDataSource.getImageURL());
                }
                listener.onImageLoadFailed(imageDataSource);
            }
        }, patientContext);
    }

    /**
     * Checks run in this order: local image, cache key, blob provider, then URL. A blob provider's
     * URL is never inspected.
     */
    private static boolean isValidImageSource(final IImageDataSource imageDataSource, @Nullable final PatientContext patientContext) {

        if (imageDataSource instanceof LocalImageDataSource) {
            return ((LocalImageDataSource)imageDataSource).getLocalImage() != null;
        }

        if (imageDataSource instanceof ICacheableImageDataSource) {
            String cacheKey = getCacheKey((ICacheableImageDataSource) imageDataSource);
            // A cacheable source with no usable key is rejected. Examples are a blob provider with
            // a blank ID, or no organization ID being available from the global context or an
            // external organization.
            if (StringUtils.isNullOrWhiteSpace(cacheKey)) {
                return false;
            }
        }

        if (imageDataSource instanceof IProviderImageDataSource) {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) imageDataSource;
            if (providerImageDataSource.hasImageOnBlob()) {
                // A blob photo needs a context whose organization has PROVIDER_PHOTOS enabled,
                // plus a non-blank provider ID that has not failed before.
                return patientContext != null
                        && patientContext.getOrganization() != null
                        && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS)
                        && !StringUtils.isNullOrWhiteSpace(providerImageDataSource.getProviderID())
                        && !sInvalidProviderIDs.contains(providerImageDataSource.getProviderID());
            }
        }

        // Non-blob sources need a non-blank URL that URLUtil.isValidUrl accepts and that has not
        // failed before.
        return !StringUtils.isNullOrWhiteSpace(imageDataSource.getImageURL()) && URLUtil.isValidUrl(imageDataSource.getImageURL()) && !sInvalidURLs.contains(imageDataSource.getImageURL());
    }

    private static void loadImage(final Context context, final IImageDataSource imageDataSource, final ILoadingListener listener, @Nullable final PatientContext patientContext) {
        if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource) imageDataSource).hasImageOnBlob()) {
            // Without a context the blob request cannot be built, so the load fails; the public
            // wrapper then blacklists the provider ID.
            if (patientContext != null) {
                loadProviderBlobImage(context, (IProviderImageDataSource) imageDataSource, patientContext, listener);
            } else {
                listener.onFailure();
            }
        } else {
            loadURLImage(context, imageDataSource, listener);
        }
    }

    private static void loadURLImage(final Context context,
                                     final IImageDataSource imageDataSource,
                                     final ILoadingListener listener) {
        // Only provider images are decoded toward 400x400; a null size becomes 0x0 inside
        // ImageResponseProcessor.
        final Size desiredSize = imageDataSource instanceof IProviderImageDataSource ? MAX_PROVIDER_IMAGE_SIZE : null;
        final WebService<BitmapUtil.DecodedBitmap> imageService = sURLWebServiceAPI.getURLPhoto(imageDataSource.getImageURL(), desiredSize);
        imageService.setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
            @Override
            public void onWebServiceComplete(BitmapUtil.DecodedBitmap result) {
                // The first pass has three outcomes: a ready bitmap, a result carrying a sample
                // size that needs a second pass, or neither, which counts as failure.
                if (result == null) {
                    listener.onFailure();
                } else if (result.hasBitmap()) {
                    BitmapDrawable image = new BitmapDrawable(context.getResources(), result.getBitmap());
                    listener.onSuccess(image);
                } else if (result.hasSampleSize()) {
                    // If we got a bitmap with a sample size back, we'll either decode the full size or decode it to our desired size
                    imageService.setResponseProcessor(new ImageResponseProcessor(result, desiredSize));
                    imageService.setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
                        @Override
                        public void onWebServiceComplete(BitmapUtil.DecodedBitmap result) {

                            if (result != null && result.hasBitmap()) {
                                BitmapDrawable image = new BitmapDrawable(context.getResources(), result.getBitmap());
                                listener.onSuccess(image);
                            } else {
                                listener.onFailure();
                            }
                        }
                    });
                    // The second run keeps the error listener set below, so a network error on
                    // either pass ends in onFailure.
                    imageService.run();
                } else {
                    listener.onFailure();
                }
            }
        });
        imageService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                listener.onFailure();
            }
        });
        imageService.run();
    }

    private static void loadProviderBlobImage(final Context context,
                                              final IProviderImageDataSource imageDataSource,
                                              final PatientContext patientContext,
                                              final ILoadingListener listener) {
        // A null organization on the source sends a null organization ID and isExternal false.
        final IWebService<ProviderBlobPhotoResponse> imageService =
            sBlobWebServiceAPI.getProviderBlobPhoto(
                patientContext,
                imageDataSource.getProviderID(),
                imageDataSource.getOrganization() == null ? null : imageDataSource.getOrganization().getOrganizationID(),
                imageDataSource.getOrganization() != null && imageDataSource.getOrganization().isExternal(),
                imageDataSource.isProviderIdEncrypted());
        imageService
            .setCompleteListener(new OnWebServiceCompleteListener<ProviderBlobPhotoResponse>() {
                @Override
                public void onWebServiceComplete(ProviderBlobPhotoResponse result) {
                    // A null response or a response whose photo cannot be decoded both count as
                    // failure, so the provider ID is blacklisted.
                    if (result != null) {
                        BitmapDrawable image = result.getProviderImage(context);
                        if (image != null) {
                            listener.onSuccess(image);
                        } else {
                            listener.onFailure();
                        }
                    } else {
                        listener.onFailure();
                    }
                }
            })
            .setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    listener.onFailure();
                }
            })
            .run();
    }

    /**
     * Gets the key used to cache/lookup an image, based on its URL or, for blob provider photos, its provider ID.
     *
     * @return The key associated with the image
     */
    static String getCacheKey(final ICacheableImageDataSource imageDataSource) {
        // The default organization comes from the global ContextProvider, not from any patient
        // context passed to loadImage.
        String organizationID = (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null)
            ? ContextProvider.get().getContext().getOrganization().getIdentifier()
            : null;

        if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource) imageDataSource).hasImageOnBlob()) {
            if (StringUtils.isNullOrWhiteSpace(((IProviderImageDataSource) imageDataSource).getProviderID())) {
                return null;
            }
            // An external organization on the provider source replaces the global organization in
            // the key.
            if (((IProviderImageDataSource) imageDataSource).getOrganization() != null && ((IProviderImageDataSource) imageDataSource).getOrganization().isExternal()) {
                organizationID = ((IProviderImageDataSource) imageDataSource).getOrganization().getOrganizationID();
            }
            if (StringUtils.isNullOrWhiteSpace(organizationID)) {
                return null;
            }
            // For example, organization A1 and provider 77 give the key ORG|A1|Provider|77.
            return getCacheKeyPrefixForOrganizationID(organizationID) + "Provider|" + ((IProviderImageDataSource) imageDataSource).getProviderID();
        } else {
            if (StringUtils.isNullOrWhiteSpace(imageDataSource.getImageURL())) {
                return null;
            }
            if (StringUtils.isNullOrWhiteSpace(organizationID)) {
                // Without an organization the key is the bare URL; with organization A1 it becomes
                // ORG|A1| followed by the URL.
                return imageDataSource.getImageURL();
            }
            return getCacheKeyPrefixForOrganizationID(organizationID) + imageDataSource.getImageURL();
        }
    }

    private static String getCacheKeyPrefixForOrganizationID(String organizationID) {
        return "ORG|" + organizationID + "|";
    }

    /**
     * The package-private setters below replace the shared static dependencies and state for every
     * caller at once.
     */
    static void setURLServiceAPI(URLImageWebServiceAPI api) {
        sURLWebServiceAPI = api;
    }

    static void setBlobServiceAPI(IBlobImageWebServiceAPI api) {
        sBlobWebServiceAPI = api;
    }

    static void setCache(LruCache<String, BitmapDrawable> cache) {
        sCache = cache;
    }

    static void setInvalidURLSet(HashSet<String> invalidURLs) {
        sInvalidURLs = invalidURLs;
    }

    static void setInvalidProvidersSet(HashSet<String> invalidProviders) {
        sInvalidProviderIDs = invalidProviders;
    }

    /**
     * Restores the default services and gives fresh, empty cache and invalid sets, which clears
     * every earlier failure.
     */
    static void resetDependenciesToDefaults() {
        sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
        sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();

        sCache = createCache();
        sInvalidURLs = new HashSet<>();
        sInvalidProviderIDs = new HashSet<>();
    }

    private static LruCache<String, BitmapDrawable> createCache() {
        // Sizes are counted in KB to match CACHE_SIZE, with a minimum of 1 per entry. For example,
        // a 400x400 ARGB_8888 bitmap is 640000 bytes, which counts as 625.
        return new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Internal two-outcome callback. The public loadImage adapts it to IImageLoaderListener.
     */
    private interface ILoadingListener {
        void onSuccess(BitmapDrawable result);
        void onFailure();
    }

}
