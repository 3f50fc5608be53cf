package com.brivitra.patientengagement.core.images;

import android.util.Size;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

class ImageResponseProcessor implements IWebResponseProcessor<BitmapUtil.DecodedBitmap> {

    private static final String MIME_TYPE_IMAGE = "image/*";

    private final Size _desiredSize;
    private BitmapUtil.DecodedBitmap _partiallyDecodedBitmap;

    /**
     * The desired size is never null after construction, so getResponse can read its width and
     * height without a check.
     */
    ImageResponseProcessor(@Nullable final Size desiredSize) {
        if (desiredSize != null) {
            _desiredSize = desiredSize;
        } else {
            _desiredSize = new Size(0, 0);
        }
    }

    /**
     * Used for the second request when the first pass returned a sample size instead of a bitmap.
     */
    ImageResponseProcessor(final BitmapUtil.DecodedBitmap partiallyDecodedBitmap, @Nullable final Size desiredSize) {
        this(desiredSize);
        _partiallyDecodedBitmap = partiallyDecodedBitmap;
    }

    @Override
    public BitmapUtil.DecodedBitmap getResponse(final InputStream inputStream, final Map<String, List<String>> headerFields) throws WebServiceFailedException {
        BitmapUtil.DecodedBitmap bitmap;
        try {
            // The stream is wrapped in a 16 KB buffer (2 * 8 * 1024 = 16384 bytes).
            bitmap = BitmapUtil.decodeBitmapStream(new BufferedInputStream(inputStream, 2 * 8 * 1024), _desiredSize.getWidth(), _desiredSize.getHeight(), _partiallyDecodedBitmap);
        } catch (Exception e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
        }

        // A null decode becomes a thrown failure, so callers of this processor never get a null
        // result from it.
        if (bitmap == null) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, "Image could not be decoded");
        }

        return bitmap;
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE_IMAGE;
    }

    @Override
    public void setResponseType(final Class<BitmapUtil.DecodedBitmap> type) {
        // Ignore
    }

}
