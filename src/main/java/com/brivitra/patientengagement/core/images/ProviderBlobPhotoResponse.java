/*
 * Holds a provider photo that Gson fills from either a base64 string field or a raw byte array
 * field. getProviderImage prefers a non-blank base64 string and falls back to the bytes. It
 * decodes the data with BitmapFactory and returns null when neither field is set or the data is
 * not a decodable image.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

class ProviderBlobPhotoResponse {
    @SerializedName("ProviderPhotoBase64")
    private String _providerPhotoBase64;

    @SerializedName("ProviderPhoto")
    private byte[] _providerPhoto;

    @Nullable
    BitmapDrawable getProviderImage(@NonNull final Context context) {
        final byte data[];

        if (!StringUtils.isNullOrWhiteSpace(_providerPhotoBase64)) {
            // Base64.DEFAULT accepts standard base64, including line breaks in the text.
            data = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else if (_providerPhoto != null) {
            data = _providerPhoto;
        } else {
            return null;
        }

        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // BitmapFactory returns null for bytes it cannot decode; that null is passed on so the
        // loader reports a failure.
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
