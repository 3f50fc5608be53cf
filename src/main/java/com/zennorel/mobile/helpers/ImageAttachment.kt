/*
 * Wraps an image either as an existing content URI or as a temporary JPEG that the class creates
 * itself, and can produce a rotated, re-encoded copy of it. The context constructor creates the
 * temporary file and getUri turns it into a shareable URI. recompress decodes the current image,
 * applies its EXIF rotation through decodeImage and writes JPEG bytes into a new context-built
 * attachment. Only context-built instances own a file, so delete affects only those.
 */
package com.zennorel.mobile.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ImageAttachment {
    /**
     * Set directly by the URI constructor, or filled lazily by getUri with the FileProvider URI.
     */
    private var uri: Uri? = null
    /**
     * Stays null for URI-built instances, or when the directory or file could not be created.
     */
    private var file: File? = null

    fun getUri(ctx: Context): Uri? {
        uri?.let { return it }

        file?.let { file ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file)
            }
            // The authority must match a FileProvider declared for this app, and the file must lie
            // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".epic.mychart.android.library.fileprovider", file)
            return uri
        }
        return null
    }

    constructor(ctx: Context) {
        // Look for a place to store temporary images.
        val imagePath = File(ctx.getExternalFilesDir(null), "mycharttemp")
        if (!imagePath.exists()) {
            // Returning early leaves file null, so getUri returns null and delete does nothing.
            if (!imagePath.mkdirs()) {
                LogHelper.eventWithProperties("GenericWebViewActivity.Attachment.Error",
                        "ImageAttachment()",
                        hashMapOf("description" to "unable to create image dir"))
                return
            }
        }
        // Get the file.
        try {
            // createTempFile adds a unique part to the name, so attachments do not overwrite each
            // other; deleteOnExit removes the file only when the VM exits.
            file = File.createTempFile("image_attachment", ".jpg", imagePath)
            file!!.deleteOnExit()
        } catch (e: IOException) {
            LogHelper.errorWithProperties(e, hashMapOf("description" to "unable to create image file"))
            file = null
        }
    }

    constructor(uri: Uri) {
        this.uri = uri
    }

    private fun decodeImage(ctx: Context, imageUri: Uri): Bitmap? {
        // Read the EXIF orientation to know how the image is rotated
        var exif: ExifInterface? = null
        // ExifInterface(InputStream) exists only from API 24, so older devices treat every image
        // as unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val inputStream = ctx.contentResolver.openInputStream(imageUri) ?: null
                if (inputStream != null) {
                    exif = ExifInterface(inputStream)
                }
            } catch (e: IOException) {}
        }

        val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                ?: ExifInterface.ORIENTATION_NORMAL

        var bitmap: Bitmap? = null
        val matrix = Matrix()

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }

        // A second stream is opened because reading EXIF consumed the first.
        val img = BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(imageUri))
        // Any non-normal orientation goes through createBitmap; ROTATE_90 turns a 4000x3000 image
        // into 3000x4000, while flip values leave the matrix at identity and only copy the bitmap.
        if (img != null && orientation != ExifInterface.ORIENTATION_NORMAL) {
            bitmap = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        } else {
            bitmap = img
        }

        return bitmap
    }

    fun delete() {
        if (file != null) file!!.delete()
    }

    /**
     * Always returns the new attachment; on failure its file is deleted but the object is still
     * returned. quality is handed to Bitmap.compress, which takes 0 to 100.
     */
    fun recompress(ctx: Context, quality: Int): ImageAttachment {
        val uri = getUri(ctx)
        var result = false

        val outputImage = ImageAttachment(ctx)

        if (uri != null) {
            try {
                val img = decodeImage(ctx, uri)
                if (img != null) {
                    val outStream: OutputStream? = outputImage.file?.let { FileOutputStream(it) } ?: null
                    if (outStream != null) {
                        img.compress(Bitmap.CompressFormat.JPEG, quality, outStream)
                        result = true
                    }
                }
            } catch (e: IOException) {
                LogHelper.errorWithProperties(e, hashMapOf("description" to "Exception occurred while recompressing image"))
            }
        }

        if (!result) {
            LogHelper.eventWithProperties("GenericWebViewActivity.Attachment.Error",
                    "ImageAttachment.recompress()",
                    hashMapOf("description" to "Unable to recompress image"))
            outputImage.delete()
        }

        return outputImage
    }
}
