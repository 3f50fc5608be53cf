/*
 * Decodes images from a stream or a byte array into Bitmaps that are scaled down while decoding.
 * decodeBitmapStream first reads only the image bounds. It then picks a power-of-two sample size
 * from the requested size and from the device's largest GL texture side (getMaxBitmapSize),
 * rewinds the stream and decodes it. The chosen sample size comes back in a DecodedBitmap, so a
 * caller can pass it into a later call and skip the bounds pass. decodeBitmap sizes byte arrays by
 * integer division instead, using ImageDecoder on Android P and later and BitmapFactory before
 * that.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.opengl.GLES10;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Utility methods to help deal with bitmaps.
 */

public class BitmapUtil {

    /**
     * Upper cap on the largest bitmap side, applied even when the GL driver reports a larger
     * texture size.
     */
    private final static int DEVICE_MAX_BITMAP_SIZE = 4096;
    /**
     * Fallback side length used when no EGL config matches or the GL query returns 0.
     */
    private final static int DEVICE_MIN_BITMAP_SIZE = 1024;

    private BitmapUtil() {

    }

    /**
     * Returns null when the bounds pass cannot read the image size. If the stream cannot be
     * rewound after that pass, it returns a DecodedBitmap holding only the sample size and no
     * bitmap; hasBitmap() is then false, and the caller can reopen the stream and call again with
     * that result.
     */
    @Nullable
    public static DecodedBitmap decodeBitmapStream(@NonNull InputStream inputStream, int requestedHeight, int requestedWidth, @Nullable DecodedBitmap decodedBitmap) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A previous result with a sample size of at least 1 skips measuring and decodes straight
        // from the stream's current position.
        if (decodedBitmap == null || !decodedBitmap.hasSampleSize()) {
            if (inputStream.markSupported()) {
                // The mark lets reset() below rewind past the header bytes that the bounds-only
                // decode consumes.
                inputStream.mark(inputStream.available());
            }

            int sampleSize = 1;

            // In bounds-only mode only outWidth and outHeight are filled in and no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream,null,options);

            // A value of -1 means BitmapFactory could not read the image header.
            if(options.outHeight == -1 || options.outWidth == -1) {
                return null;
            }

            // With no requested size, sampleSize stays 1. Setting MAX_VALUE when only the width is
            // requested lets the Math.min below take the width-based value alone.
            if(requestedHeight > 0 || requestedWidth > 0) {
                if(requestedHeight > 0) {
                    sampleSize = getMaxSampleSize(options.outWidth,requestedHeight);
                } else {
                    sampleSize = Integer.MAX_VALUE;
                }

                if(requestedWidth > 0) {
                    sampleSize = Math.min(getMaxSampleSize(options.outHeight,requestedWidth),sampleSize);
                }
            }

            int maxBitmapSize = getMaxBitmapSize();

            // The texture cap overrides the requested size: the sample size is raised until both
            // sides fit. Example: a 10000-pixel side with a 4096 cap needs 4 (10000/2 = 5000 is
            // still over; 10000/4 = 2500 fits).
            sampleSize = Math.max(getMinSampleSize(options.outWidth,maxBitmapSize),sampleSize);
            sampleSize = Math.max(getMinSampleSize(options.outHeight,maxBitmapSize),sampleSize);

            // The bitmap is still null at this point; only the sample size is carried forward.
            decodedBitmap = new DecodedBitmap(sampleSize,null);

            try {
                // Without rewinding, the full decode would start after the header bytes and fail.
                inputStream.reset();
            } catch (IOException ex) {
                return decodedBitmap;
            }

            options.inJustDecodeBounds = false;
        }

        options.inSampleSize = decodedBitmap.getSampleSize();
        return new DecodedBitmap(decodedBitmap.getSampleSize(),BitmapFactory.decodeStream(inputStream,null,options));

    }

    /**
     * Largest power of two that still leaves the axis at or above maxSizeForAxis after sampling;
     * returns 1 when the axis already fits or the limit is 0 or less. Example: axis 3000, limit
     * 500: halfAxis is 1500; 1500 and 750 are both at least 500, so the loop doubles twice, then
     * 375 stops it; the result is 4, giving 750 pixels.
     */
    private static int getMaxSampleSize(int axis, int maxSizeForAxis) {

        int sampleSize = 1;

        if(maxSizeForAxis > 0 && axis > maxSizeForAxis) {

            int halfAxis = axis / 2;

            while (halfAxis / sampleSize >= maxSizeForAxis) {
                sampleSize *= 2;
            }
        }

        return sampleSize;

    }

    /**
     * Smallest power of two that brings the axis down to at most maxSizeForAxis. Example: axis
     * 5000, limit 4096: 5000 is over, so the loop doubles once; 2500 fits, and the result is 2.
     */
    private static int getMinSampleSize(int axis, int maxSizeForAxis) {

        int sampleSize = 1;

        if(maxSizeForAxis > 0 && axis > maxSizeForAxis) {

            while (axis / sampleSize > maxSizeForAxis) {
                sampleSize *= 2;
            }
        }

        return sampleSize;

    }

    /**
     * Creates a short-lived EGL pbuffer surface and GL context only to read GL_MAX_TEXTURE_SIZE,
     * then tears them down. Returns DEVICE_MIN_BITMAP_SIZE when the query cannot be made or
     * returns 0, and never more than DEVICE_MAX_BITMAP_SIZE. Every measuring pass of
     * decodeBitmapStream repeats this EGL setup.
     */
    private static int getMaxBitmapSize()
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();

        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];

        egl.eglInitialize(dpy, version);

        int[] configSpec = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];

        int[] numConfig = new int[1];

        egl.eglChooseConfig(dpy, configSpec, configs, 1, numConfig);

        // Returns before any surface or context is created, so nothing needs tearing down.
        if (numConfig[0] == 0) {
            return DEVICE_MIN_BITMAP_SIZE;
        }

        EGLConfig config = configs[0];

        int[] surfAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);

        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        // Asks for a client version 1 context to match the GLES10 query below.
        int[] ctxAttr = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };

        EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttr);

        // The context must be current for glGetIntegerv to write a value; otherwise maxSize stays
        // 0 and the fallback applies.
        egl.eglMakeCurrent(dpy, surf, surf, ctx);

        int[] maxSize = new int[1];

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Unbinds before destroying, because the surface and context cannot be released while they
        // are current.
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        egl.eglDestroySurface(dpy, surf);

        egl.eglDestroyContext(dpy, ctx);

        egl.eglTerminate(dpy);

        if (maxSize[0] == 0) {
            return DEVICE_MIN_BITMAP_SIZE;
        }

        if(maxSize[0] > DEVICE_MAX_BITMAP_SIZE) {
            return DEVICE_MAX_BITMAP_SIZE;
        }

        return maxSize[0];
    }

    /**
     * decode byte Arrays into bitmap with a desired size
     * @param buffer buffer bytes represents a bitmap
     * @param desiredSize the maximum width or height that we want
     * @return a decoded bitmap
     */

    @Nullable
    public static Bitmap decodeBitmap(@NonNull byte[] buffer, int desiredSize) {
        // The same limit applies to both sides, so the side that overshoots more decides the
        // scale.
        return decodeBitmap(buffer, desiredSize, desiredSize);
    }

    /**
     * The sample size is the larger of the two integer ratios of actual size to desired size.
     * Example: 4000x3000 with 1000x1000 gives max(4, 3) = 4, which decodes to about 1000x750.
     */
    @Nullable
    private static Bitmap decodeBitmap(@NonNull byte[] buffer, int desiredWidth, int desiredHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(buffer));
            final ImageDecoder.OnHeaderDecodedListener listener = new ImageDecoder.OnHeaderDecodedListener() {
                @Override
                public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo info, @NonNull ImageDecoder.Source source) {
                    final int size = Math.max(
                            info.getSize().getWidth() / desiredWidth,
                            info.getSize().getHeight() / desiredHeight);
                    // A ratio of 0, from an image smaller than the target, is raised to 1, so the
                    // image is never enlarged.
                    decoder.setTargetSampleSize(size < 1 ? 1 : size);
                }
            };
            try {
                return ImageDecoder.decodeBitmap(source, listener);
            } catch (IOException e) {
                // A decoding failure gives null, the same result a failed BitmapFactory decode
                // gives on the older path.
                return null;
            }
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
            // There is no clamp here: BitmapFactory treats 0 as 1 and rounds a value such as 3
            // down to a power of two, here 2.
            opt.inSampleSize = Math.max(opt.outWidth / desiredWidth, opt.outHeight / desiredHeight);
            opt.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
        }
    }

    /**
     * Immutable pair of a sample size and an optional bitmap. The package-private constructor and
     * getSampleSize mean only code in this package creates these and reads the size back.
     */
    public static class DecodedBitmap {

        private final int _sampleSize;
        private final Bitmap _bitmap;

        DecodedBitmap(int sampleSize, Bitmap bitmap) {
            _sampleSize = sampleSize;
            _bitmap = bitmap;
        }

        public boolean hasSampleSize() {
            // 0 or a negative size counts as unset, which makes decodeBitmapStream measure the
            // image again.
            return _sampleSize >= 1;
        }

        int getSampleSize() {
            return _sampleSize;
        }

        @Nullable
        public Bitmap getBitmap() {
            return _bitmap;
        }

        public boolean hasBitmap() {
            return _bitmap != null;
        }

    }

}
