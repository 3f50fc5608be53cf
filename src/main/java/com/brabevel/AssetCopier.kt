/*
 * Copies a bundled asset into the app's private files folder, and logs failures instead of
 * throwing them.
 */
package com.brabevel

import android.content.Context
import com.brabevel.core.nativecore.wrappers.Plog
import java.io.File
import java.io.IOException

object AssetCopier {
    /** Copies the asset into the app's files folder under its own name; a missing asset is skipped. */
    @JvmStatic
    fun copyAsset(context: Context, name: String) {
        try {
            // Any file of the same name is overwritten, and both streams are closed by use.
            context.assets.open(name).use { input -> File(context.filesDir, name).outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            // An IOException, which includes an asset that is not there, ends here and is logged
            // at verbose level only.
            Plog.v("Asset $name not copied: ${e.message}")
        }
    }
}
